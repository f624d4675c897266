package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.InvoerInfoStatusEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.MediaPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.ui.helper.ZeldzameSoortHelper;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.StorageWrapper;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

	private WaarnemingPrefs	waarnemingPrefs;
	private FormulierPrefs	formulierPrefs;

	private Activity		myActivity;
	private View			view;

	private LocationUtil	locationUtil;

	private Location		lastKaartGpsLoc;
	private Location		lastLocUsed; // Voor beide: GPS en Kaart

	private Formulier		formulier;

	private String			speechRecognitionResult;
	private ArrayList<String> speechRecognitionResultList;
	private List<String>	soortnamenLijst;
	private ArrayList<String> gevondensoortenLijstNL;
	private ArrayList<String> gevondensoortenLijstWT;
	private ArrayList<String> alGestreepteSoortenLijst;

	private SpraakInvoerHelper speechHelper;

	private Vibrator		vibrator;

	private StreeplijstRecyclerViewFragment streeplijstRecyclerViewFragment;

	private FilterWithSpaceAdapter<String> adapter;

	private ArrayList<String> currentWaarnemingImagesList;

	private Soort			autoCompletSelectedSoort;

	private Waarneming		huidigewaarneming;

	private boolean			mayDoValidTracklogEntries;

	private boolean			resumingfromPhoto		= false;
	private boolean			resumingFromMap			= false;
	private boolean			resumingfromSpeech		= false;
	private boolean			resumingfromSoortinfo	= false;

	private boolean			autoCompleteSelected;

	private int				defaultTextColorThemePref;

	private boolean			oneClickAcknowledgePrefSaveIsRunning;
	private boolean			oneClickWasSavedActionDone;

	private boolean			geldigFormulier;

	/**
	 * Makes a resized copy of a just-taken JPEG, names it after the current observation and
	 * updates the observation and form. Returns false when the path is null, the file is missing
	 * or not a JPEG, or any step throws; exceptions are swallowed here.
	 */
	private boolean storeThePictureTaken(final String imagePath) {
		try {
			if ((imagePath != null) && (new File(imagePath).exists()) && (FileUtils.isJPEG(imagePath))) {
				// Maak de verkleinde kopie:
				String resizedImageName = getHuidigewaarneming().getAppid() + "-" + getHuidigewaarneming().getUuid() + "#" + (getHuidigewaarneming().getFotobewijs() + 1) + ".jpg";

				PhotoHandler.resizeImage(imagePath, resizedImageName, null);

				// Sla verkleinde kopie op de juiste folder op met de juiste bestandsnaam:
				StorageWrapper.moveResizedImage(getMyActivity(), formulier, resizedImageName);

				// This runs only after the resized copy has been moved, so the photo data refers
				// to a file already in its folder.
				updateWaarnemingEnFormulierWithPhotodata(outImageRootUri);


				// Kept in a field so the background task below can still reach the original after
				// this method returns.
				infileImageTaken = new File(imagePath);

				// Bewaar het origineel bij cameramodus "0", verwijder het anders:
				if (StringUtils.equalsIgnoreCase(cameraModusPref, "0")) {
					AsyncTask.execute(() ->
					{
						try {
							StorageWrapper.storeOriginalImage(getMyActivity(), infileImageTaken);
						} catch (final IOException e) {
							Log.e("NOVA", "Originele foto is niet opgeslagen.");
						}
					});
				}
				else {
					infileImageTaken.delete();
				}
				return true;
			}
		} catch (final Exception e) {
		}
		return false;
	}

	/**
	 * Each dialog is nulled after dismissal, so a second call does nothing.
	 */
	private void dismissProgressDialogs() {
		if (gpsPositieKaartProgressDialog != null) {
			gpsPositieKaartProgressDialog.dismiss();
			gpsPositieKaartProgressDialog = null;
		}
		if (cameraProgressDialog != null) {
			cameraProgressDialog.dismiss();
			cameraProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Dialogs are closed first, whatever the request or result, so none stays open after
		// returning from the camera or map.
		dismissProgressDialogs();

		if (waarnemingPrefs.isSnelleInvoerModusPref() || waarnemingPrefs.isKeyboardUpPref()) {
			showKeyboardHandler();
		}

		// Request codes: 2 photo, 9 map, 10 speech, 3 photo overview, 8 species info, 12 restart
		// speech input.
		if (requestCode == 2) { // foto
			resumingfromPhoto = true;

			if (resultCode == Activity.RESULT_OK) {
				// Foto opgeslagen:
				final String imagePath = MediaPrefs.retrieveOutputImagePath(getMyActivity());

				// When the image file is not there yet, the loop only posts empty runnables; it
				// neither waits nor rechecks, so the code below runs at once.
				if (!(new File(imagePath)).isFile()) {
					for (int seconde = 1; seconde <= 2; seconde++) {

						final Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(() ->
						{}, seconde * 1000);
					}
				}

				if (imagePath != null) {
					if (storeThePictureTaken(imagePath)) {
						fototellerTextView.setText(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs()));

						Snackbar.make(view, R.string.picturegridviewer_msg_foto_opgeslagen, Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
					}
					else {
						Toaster.showCenterTopToast(getMyActivity(), R.string.picturegridviewer_msg_foto_niet_opgeslagen, 1);
					}
				}
				else {
					Toaster.showCenterTopToast(getMyActivity(), R.string.picturegridviewer_msg_foto_niet_opgeslagen, 1);
				}
				if (waarnemingPrefs.isSnelleInvoerModusPref()) {
					showKeyboardHandler();
				}
			}
		}
		else if (requestCode == 9) { // kaart
			// If the map returns no intent, no extras or no location, the change is marked as not
			// done and nothing about the location is touched.
			if (intent == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			final Bundle extras = intent.getExtras();
			if (extras == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			// The marker info is stored before the location check, so it is updated even when the
			// method then returns early.
			setGpsPositionMarkerInfoHolder((MapBundle) extras.getParcelable("gpspositionmarkerinfoholder"));
			final Location waarnemingLocation = (Location) extras.getParcelable("waarneminglocation");
			if (waarnemingLocation == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			// The position type changes to map only for a manually placed marker; other positions
			// keep their type.
			if (getGpsPositionMarkerInfoHolder().isHasManualLocation()) {
				getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.KAART);
			}

			if (gpsPositionMarkerInfoHolder.isHasManualDate()) {
				getLocatieViewControler().getGpslocatieKalenderIcon().setVisibility(View.VISIBLE);
			}
			else {
				getLocatieViewControler().getGpslocatieKalenderIcon().setVisibility(View.GONE);
			}
			if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
				getLocatieViewControler().getGpslocatieTijdIcon().setVisibility(View.VISIBLE);
			}
			else {
				getLocatieViewControler().getGpslocatieTijdIcon().setVisibility(View.GONE);
			}

			lastKaartGpsLoc = waarnemingLocation;
			lastLocUsed = waarnemingLocation;

			// The conversion and status check use the new location, so the fields updated below
			// show the chosen point.
			locationUtil.convertWSG84toDutchGrid(waarnemingLocation);
			checkLocStatusAndSetOpslaanStatus(lastLocUsed);

			// Passes the name of this method, found through an anonymous class, as the label text.
			setPreviousGpsLabelExtraText(new Object()
			{}.getClass().getEnclosingMethod().getName());

			updateAllTheLocationFields(getGpsErrorStatus(), true);

			updateGPSErrorButton(getGpsErrorStatus());

			// Only an OK result with a manual location counts as a change and sets the accuracy
			// spinner; anything else counts as no change.
			if ((resultCode == Activity.RESULT_OK) && (gpsPositionMarkerInfoHolder.isHasManualLocation())) {
				gpsnauwkeurigheidSpinner.setSelection(getGpsPositionMarkerInfoHolder().getNauwkeurigheidsIndex());

				setWijzigingsActieUitgevoerd(true);
			}
			else {
				setWijzigingsActieUitgevoerd(false);
			}


			resumingFromMap = true;
		}
		else if (requestCode == 10) { // spraak
			if ((resultCode == Activity.RESULT_OK) && (null != intent)) {
				enableSpraakButton(false);
				adapter.clear();
				autoComplete.clearFocus();
				speechRecognitionResultList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first, most likely, recognition result is used, lowercased and then
				// capitalised. An empty result list would throw here.
				speechRecognitionResult = StringUtils.capitalize(StringUtils.lowerCase(speechRecognitionResultList.get(0)));
				speechRecognitionResult = speechHelper.prepareSpeechResult(soortnamenLijst, adapter, speechRecognitionResult,
						waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref(), waarnemingPrefs.isSpraakInvoerBruteforceZoekenPref());
				autoComplete.setText(speechRecognitionResult);
				autoComplete.setSelection(autoComplete.getText().length());
				// Simulates a click on the first suggestion so a spoken name is handled like a
				// chosen one.
				autoComplete.getOnItemClickListener().onItemClick(null, view, 0, 0);
				resumingfromSpeech = true;
			}
			else {
				// When the speech input is cancelled, the keyboard is hidden unless a preference
				// keeps it up.
				if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
					hideKeyboardHandler();
				}
			}
		}
		else if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 3) {
				// Formulier en waarneming overnemen uit de extras:
				final Bundle extras = intent.getExtras();

				// Without extras the current form and observation stay, and the photo count shows
				// the old value.
				if (extras != null) {
					formulier = ((Formulier) extras.getSerializable("formulier"));
					huidigewaarneming = ((Waarneming) extras.getSerializable("waarneming"));
				}

				fototellerTextView.setText(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs()));

				resumingfromPhoto = true;
			}
		}
		else if (requestCode == 8) { // soortinfo
			resumingfromSoortinfo = true;
		}
		else if (requestCode == 12) {
			promptSpraakInvoer();
		}
	}

	/**
	 * In edit mode, or for an index of 0 or less, the lists start empty. Otherwise they are loaded
	 * for the form, 0 giving the Dutch names and 1 the scientific names.
	 */
	private void initNaamlijstenAlGestreepteSoortenOpFormulier(final int index) {

		if (waarnemingPrefs.isWijzigenWaarnemingModusPref() || (index <= 0)) {
			gevondensoortenLijstNL = new ArrayList<>();
			gevondensoortenLijstWT = new ArrayList<>();
		}
		else {
			gevondensoortenLijstNL = WaarnemingDAO.getAlleSoortNamenOpFormulier(getActivity(), formulier, 0);
			gevondensoortenLijstWT = WaarnemingDAO.getAlleSoortNamenOpFormulier(getActivity(), formulier, 1);
		}

		// Language choice 0 selects the Dutch list, any other value the scientific list. The field
		// holds the same list object, not a copy, so later additions show in it.
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
		}
		else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}
	}

	private void updateNaamlijstenAlGestreepteSoortenOpFormulier(final String action) {

		// Names are added in lowercase and only with action "add"; other actions only reselect the
		// list. An observation with a Dutch name but no scientific name would throw here.
		if (huidigewaarneming.getNlnaam() != null) {
			if (StringUtils.equals(action, "add")) {
				gevondensoortenLijstNL.add(huidigewaarneming.getNlnaam().toLowerCase());
				gevondensoortenLijstWT.add(huidigewaarneming.getWtnaam().toLowerCase());
			}
			if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
				alGestreepteSoortenLijst = gevondensoortenLijstNL;
			}
			else {
				alGestreepteSoortenLijst = gevondensoortenLijstWT;
			}

			if (adapter != null) {
				adapter.setSoortenOpStreeplijst(alGestreepteSoortenLijst);
			}
		}
	}

	private void wisselNaamlijstenAlGestreepteSoortenOpFormulier() {
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
		}
		else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}
	}

	/**
	 * The flag is never reset in this method, so after the first call every later call returns at
	 * once until something else clears it.
	 */
	private void handleOneClickSave() {
		if (oneClickAcknowledgePrefSaveIsRunning) {
			return;
		}
		oneClickAcknowledgePrefSaveIsRunning = true;

		if ((autoCompletSelectedSoort != null) && (huidigewaarneming != null)) {

			// Species with checklist status "a" or "d", rare species and double entries each skip
			// the one-click save when their exclude preference is on.
			if (waarnemingPrefs.isOneClickExcludeSpecialPref() && (StringUtils.equals("a", autoCompletSelectedSoort.getStreeplijststatus())
					|| StringUtils.equals("d", autoCompletSelectedSoort.getStreeplijststatus()))) {
				adjustOneClickSaveScreen(0);
			}
			else if (ZeldzameSoortHelper.isZeldzameSoort(autoComplete, autoCompletSelectedSoort) && waarnemingPrefs.isOneClickExcludeRarePref()) {
				adjustOneClickSaveScreen(0);
				setStatusInfoButton(InvoerInfoStatusEnum.ZELDZAMESOORT.getId());
			}
			else if (huidigewaarneming.isDubbelgestreept() && waarnemingPrefs.isOneClickExcludeDoublesPref()) {
				adjustOneClickSaveScreen(0);
			}
			else {
				// Save is disabled before saving, so a second tap cannot save the same observation
				// twice.
				autoCompleteSelected = false;
				opslaanButton.setEnabled(false);
				adjustOneClickSaveScreen(8);

				doOneClickSave();
			}
		}
	}

	private void doOneClickSave() {
		// voorkom problemen bij leeg abu-veld bij OneClick-save:
		if (StringUtils.isEmpty(abundantieEditText.getText().toString())) {
			abundantieEditText.setText("1");
		}

		if (opslaanWaarneming()) {
			giveNotificationSignal(true);
			huidigewaarneming = getNieuweWaarneming();
			currentWaarnemingImagesList.clear();

			if (streeplijstRecyclerViewFragment != null) {
				streeplijstRecyclerViewFragment.laatstePositieBijWijzigen = 0;
			}

			// With track start mode 2, the first saved observation starts valid track entries and
			// shows a message once.
			if ((formulierPrefs.getStartmodusGPSTrack() == 2) && !mayDoValidTracklogEntries) {
				mayDoValidTracklogEntries = true;
				getMyActivity().runOnUiThread(() ->

				Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_formulier_start_track_bij_waarneming), 0,
						R.drawable.background_info)

						);
			}

			// The reset is posted 100 ms later rather than run directly after saving.
			new Handler().postDelayed(() -> reset(), 100);
		}

		// Set even when the save failed.
		oneClickWasSavedActionDone = true;
	}

	private void setNotificatieSignaal()

	{
		if (waarnemingPrefs.getNotificatieSignaal().isGeluid()) {
			final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The ringtone that is fetched is not kept.
			RingtoneManager.getRingtone(getMyActivity(), notification);
		}
		else if (waarnemingPrefs.getNotificatieSignaal().isTrillen()) {
			vibrator = (Vibrator) getMyActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * Vibration takes precedence over sound when both are enabled. The sound plays 500 ms later,
	 * and its errors are only printed.
	 */
	private void giveNotificationSignal(final boolean oksound) {
		if (waarnemingPrefs.getNotificatieSignaal().isTrillen()) {
			// The vibrator is fetched on first use.
			if (vibrator == null) {
				setNotificatieSignaal();
			}

			vibrator.vibrate(500);
		}
		else if (waarnemingPrefs.getNotificatieSignaal().isGeluid()) {
			final Handler handlerGeluid = new Handler();
			handlerGeluid.postDelayed(() ->
			{
				try {
					playNotificatieGeluid(oksound);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}, 500);
		}
	}

	private void setLocatieTextViewLockStatusColor(final boolean lockStatusKind) {
		// A map position with the lock on turns the location views blue. The accuracy field keeps
		// the default colour while the spinner is at index 0.
		if ((getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) && (lockStatusKind == true)) {
			getLocatieViewControler().getGpslocatieTextView().setTextColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark)); // blue
			if (gpsnauwkeurigheidSpinner.getSelectedItemPosition() == 0) {
				getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(defaultTextColorThemePref);
			}
			else {
				getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark)); // blue

			}

			setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
		}
		else {
			if (lockStatusKind == false) {
				// Without a lock, any GPS error turns the views red.
				if (gpsErrorStatus == GPSErrorStatusEnum.GEEN) {
					setGPSLocatieViewsColor(defaultTextColorThemePref);
				}
				else {
					setGPSLocatieViewsColor(Color.RED);
				}
			}
			else {
				setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
			}
		}
	}

	private void setGpslockStatusImageView() {
		// With lock preference "0", a null status or no GPS signal also counts as no error and
		// keeps the default colour.
		if (getGpslockstatusPref().equals("0")) {
			gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);
			if ((gpsErrorStatus == null) || (gpsErrorStatus == GPSErrorStatusEnum.GEEN) || (gpsErrorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL)) {
				setGPSLocatieViewsColor(defaultTextColorThemePref);
			}
			else {
				setGPSLocatieViewsColor(Color.RED);
			}
		}
		else {
			gpsPositieKaartImageView.setImageResource(R.drawable.ic_action_lock_gps_position_active_light_theme);
		}
	}

	public ScheduledExecutorService getGpsTrackingScheduler() {
		return gpsTrackingScheduler;
	}

	public void setGpsTrackingScheduler(final ScheduledExecutorService gpsTrackingScheduler) {
		this.gpsTrackingScheduler = gpsTrackingScheduler;
	}

	private Formulier getHuidigeFormulier() {
		return formulier;
	}

	/**
	 * Geeft aan of het formulier geldig is.
	 */
	private boolean isGeldigFormulier() {
		return geldigFormulier;
	}

	private void setGeldigFormulier(final boolean geldigFormulier) {
		this.geldigFormulier = geldigFormulier;
	}

	public WaarnemingPrefs getWaarnemingPrefs() {
		return waarnemingPrefs;
	}

	/**
	 * The form starts out invalid and every branch, including the final one, marks it valid. A
	 * kilometre square with x or y equal to 0 falls through to "Nieuwe Strepen".
	 */
	private void setFormuliertypeTextView() {
		setGeldigFormulier(false);

		if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			if (DatumEnTijdUtils.isVandaagString(formulier.getDatumaangemaakt())) {
				getFormulierTextView().setText("Daglijst (vandaag)");
			}
			else {
				// The first two characters of the creation date are left out; "2024-05-01" shows
				// as "24-05-01".
				getFormulierTextView().setText("Daglijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2));
			}
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Gebiedslijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()) {
			getFormulierTextLabel().setText("Formulier (BLWG)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if ((formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType())
				|| (formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType())) {
			getFormulierTextLabel().setText("Formulier (ANEMOON)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if ((formulier.getKmhokx() != 0) && (formulier.getKmhoky() != 0) && (formulier.getType() == FormulierTypeEnum.KILOMETERHOKNMV.getType())) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if ((formulier.getKmhokx() != 0) && (formulier.getKmhoky() != 0) && (formulier.getType() == FormulierTypeEnum.KILOMETERHOK.getType())) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Bos " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Moeras " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Zeereep " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Nieuwe Strepen " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
	}

}
