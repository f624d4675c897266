/*
 * Prompts the user to rate the app on every third call of tryRating. Progress lives in one int
 * preference: each call reads it plus one, shows the dialog when the result is a multiple of 3,
 * and otherwise stores it back. Accepting stores -1, after which every later call returns at once.
 * Both button choices are logged as Answers custom events, initialising Fabric first if needed.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;

public class RateAppUtil {
	
	private static final int REPEAT_FREQUENCY = 3;
	private static final int HASDONERATING = -1;
	private static final String BEOORDELINGSTELLER = "beoordelingsteller";
	
	/**
	 * Kept as a field so the dialog lambdas, which run after tryRating returns, see this call's
	 * value.
	 */
	private int counter;
	
	public void tryRating(Activity activity) {
		
		try {
			// Traced from a stored 0: the calls read 1, then 2, storing each, and the third reads
			// 3 and opens the dialog.
			counter = getUploadCounter(activity);
			
			if (counter == HASDONERATING) {
				return;
			}
			
			if ((counter % REPEAT_FREQUENCY) == 0) {

				LayoutInflater inflater = activity.getLayoutInflater();
		        View view = inflater.inflate(R.layout.dialog_beoordeling_nova, null);

		        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setTitle(R.string.msg_beoordelen_NOVA_title);
		        builder.setIcon(R.drawable.nova_transparant_green_posteri);
		        
		        // The button labelled "Niet nu" declines. It stores the shown value, for example
		        // 3, so the next call reads 4 and the dialog returns at 6. Dismissing without a
		        // button stores nothing, so the next call reads 3 again and shows the dialog
		        // again.
		        builder.setPositiveButton("Niet nu", (dialog, id) -> {        			
		        	logDeclinedRatingToCrashlytics(activity, counter);
		        	updateUploadCounter(activity, counter);        			
		        });		        

		        builder.setView(view)  
		                .setNegativeButton("Ja Graag", (dialog, id) -> {
		                	
		        			String packageName = activity.getApplicationContext().getPackageName();
		        			// The -1 marker is stored before the store is opened, so the prompt
		        			// stops even if launching fails.
		        			updateUploadCounter(activity, HASDONERATING);        			
		        			logAcceptedRatingtToCrashlytics(activity);                	
		        			
		        			try {
		        				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		        			} catch (ActivityNotFoundException anfe) {
		        				// Opens the store's web page when no installed app handles the
		        				// market scheme.
		        				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		        			}
		        		});
		        
		        AlertDialog alert = builder.create();
		        alert.show();  
		        
			} else {			
				updateUploadCounter(activity, counter);        			
			}			        
			
		} catch (Exception ex) {	  
			// Any exception, for example while inflating or showing the dialog, ends the attempt
			// silently without storing the counter.
			return;
		}	          
	}		
	
	private void logAcceptedRatingtToCrashlytics(Activity activity) {
		
		if(!Fabric.isInitialized()) {
			Fabric.with(activity, new Crashlytics());
		}
		Answers.getInstance().logCustom(new CustomEvent("Beoordeling Play Store")
			.putCustomAttribute("Waarnemer",
					CrashlyticsUtil.getWaaarnemerNaam(activity) + " (" + CrashlyticsUtil.getEmailadres(activity) + ")"));   		
	}
	
	private void logDeclinedRatingToCrashlytics(Activity activity, int counter) {

		if(!Fabric.isInitialized()) {
			Fabric.with(activity, new Crashlytics());
		}
		Answers.getInstance().logCustom(new CustomEvent("Beoordeling Play Store (Declined)")
			.putCustomAttribute("Waarnemer",
					CrashlyticsUtil.getWaaarnemerNaam(activity) + " (" + CrashlyticsUtil.getEmailadres(activity) + ") (declined: " +  counter / REPEAT_FREQUENCY + " times"));   		
	}
	
	private void updateUploadCounter(Activity activity, int counter) {
		
		PreferencesUtil.setIntPrefValue(AppConstants.DEFAULTPREFS, activity, BEOORDELINGSTELLER, counter);    	
    }	
	
	private int getUploadCounter(Activity activity) {
		
		int counter = PreferencesUtil.getIntPrefValue(AppConstants.DEFAULTPREFS, activity, BEOORDELINGSTELLER, 0);
 	
		// The marker is returned without incrementing, so it stays -1 and tryRating stops.
		if (counter == HASDONERATING) {
			return counter;
		}
		
    	counter++;
    	
    	return counter;    	
    }	
}
