/*
 * Sends a form's exported CSV file through an email app. toonMailFormulierDialog builds an
 * ACTION_SEND intent with a subject, body text, the observer name and the file as a content URI.
 * It then starts a chooser that createEmailOnlyChooserIntent narrows to apps handling mailto
 * links. A missing file, or no app to handle the chooser, ends in an error toast instead.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Stack;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.ui.helper.Toaster;

public class MailIntentUtil {
	
	/**
	 * Supplies strings, preferences, the file lookup and the package manager, and starts the
	 * chooser.
	 */
	private Activity activity;
	
	public MailIntentUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Een dialoog tonen die gebruikt wordt om (een deel van) het ingevoerde formulier te versturen
	 * 
	 * @param formulier
	 */
	public void toonMailFormulierDialog(Formulier formulier) {
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Any MIME type, so the attachment's type does not restrict which apps can receive the
		// send.
		emailIntent.setType("*/*");

		final String subject = "NOVA Streeplijst " + formulier.getNaam();
		final String tekst = activity.getString(R.string.email_tekst);

		// Falls back to the given default name when no observer name is stored; the name is
		// appended directly after the body text.
		final String waarnemer = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
				activity, "waarnemerNaamPref", "Helpdesk Veldwerk");

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, tekst + waarnemer);

		// Looks for the CSV under the uploads folder, using the name CSVWriter.getCsvFilenaam
		// gives for this form.
		final File sdCard = StorageWrapper.getNovaFile(activity, "uploads", CSVWriter.getCsvFilenaam(formulier));

		if (sdCard.exists()) {
			// The file goes out as a FileProvider content URI, and the read grant lets the
			// receiving app open it.
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AppConstants.FILEPROVIDER, sdCard));
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			try {
				activity.startActivity(createEmailOnlyChooserIntent(activity, emailIntent));
			} catch (ActivityNotFoundException ex) {
				// geen mailclient geïnstalleerd
				Toaster.showColoredToast(activity, null, null,
						activity.getResources().getString(R.string.msg_mail_geen_mailclient), Toast.LENGTH_LONG, R.drawable.background_error);
			}

		} else {
			// geen bestand om mee te sturen
			Toaster.showColoredToast(activity, null, null, activity.getResources().getString(R.string.msg_mail_geen_bijlage),
					Toast.LENGTH_LONG, R.drawable.background_error);
		}

	}
	
	/**
	 * Maakt een chooser die alleen apps toont die mail kunnen versturen
	 * 
	 * @param activity
	 * @param emailIntent
	 * @return de chooser-intent
	 */
	private Intent createEmailOnlyChooserIntent(Activity activity, Intent emailIntent) {
		// Used only to ask the package manager which apps handle mailto links; this intent itself
		// is never started.
		final Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@veldwerk.example", null));
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(mailIntent, 0);

		Intent choosertIntent;
		
		if (!matches.isEmpty()) {
			// Makes one copy of the full send intent per matching app, each pinned to that app's
			// package, so the subject, text, attachment and grant flag go along with every copy.
			final List<Intent> emailIntents = new Stack<>();
			for (ResolveInfo resInfo : matches) {
				Intent intent = new Intent(emailIntent);
				intent.setPackage(resInfo.activityInfo.packageName);
				emailIntents.add(intent);
			}
			
			// The first copy becomes the chooser's main target and the rest are added as initial
			// intents, so with three mail apps the chooser shows all three.
			choosertIntent = Intent.createChooser(emailIntents.remove(0), activity.getString(R.string.ui_menu_versturen_formulier_email));
			choosertIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[] {}));
			
		} else {
			// When no mail app is found, the chooser lists every app that accepts the plain send
			// intent.
			choosertIntent = Intent.createChooser(emailIntent,  activity.getString(R.string.ui_menu_versturen_formulier_email));
		}
		
		return choosertIntent;
	}

}
