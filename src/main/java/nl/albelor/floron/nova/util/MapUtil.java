/*
 * Decides which map screen to open and packs the map start data into a Bundle for it.
 * ophalenKaartkeuze reads the preferred map type from KaartPrefs and replaces LAATSTGEKOZEN with
 * the last chosen type. It then refreshes the offline-map availability flags through
 * checkInstalledOfflineMaps and falls back to GOOGLESTRAAT when a non-Google choice is not flagged
 * as available. selectMapIntent maps the resulting type to one of three map activities and
 * attaches a Bundle holding a MapBundle under "gpspositionmarkerinfoholder". The availability
 * flags in KaartPrefs are the shared state: checkInstalledOfflineMaps writes them and
 * ophalenKaartkeuze reads them immediately afterwards.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import nl.albelor.floron.nova.activities.maps.GoogleMapActivity;
import nl.albelor.floron.nova.activities.maps.OpenstreetMapActivity;
import nl.albelor.floron.nova.activities.maps.OsmdroidMapActivity;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.model.common.maps.KaartZoomlevelEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

public class MapUtil {

	/**
	 * Checken welke offline maps er geïnstalleerd zijn
	 *
	 * @param activity  -
	 */
	public static void checkInstalledOfflineMaps(Activity activity) {
		// When the SD card is in use, files are reached through the tree URI stored under
		// "sdcardRootUri" in "appModusPrefs"; otherwise through the plain maps directory that
		// StorageWrapper returns.
		if (SDCardStorageUtil.isUsingSdCard(activity)) {
			String geselecteerdeRootDirectory = PreferencesUtil.getStringPrefValue("appModusPrefs", activity, "sdcardRootUri", "");
			Uri uri = Uri.parse(geselecteerdeRootDirectory);

			for (KaartTypeEnum kaartTypeEnum : KaartTypeEnum.values()) {
				// Types without a file name are skipped and their availability flag is left as it
				// was; for every other type the flag is rewritten on each call.
				if (kaartTypeEnum.getBestandsnaam() != null) {
					// Each findFile call returns null when the entry is missing, so a missing
					// "nova" or "maps" folder counts as a missing file.
					DocumentFile novaDir = DocumentFile.fromTreeUri(activity, uri).findFile("nova");
					DocumentFile mapsDir = novaDir == null ? null : novaDir.findFile("maps");
					DocumentFile downloadFile = mapsDir == null ? null : mapsDir.findFile(kaartTypeEnum.getBestandsnaam() + ".NOVADOWNLOAD");
					DocumentFile file = mapsDir == null ? null : mapsDir.findFile(kaartTypeEnum.getBestandsnaam());

					// A file named after the map plus ".NOVADOWNLOAD" takes precedence over the
					// map file itself: the map is marked unavailable and that file is deleted, so
					// once it is gone a later call judges by the map file alone.
					if (downloadFile != null) {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), false);
						downloadFile.delete();
					} else if (file != null) {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), true);
					} else {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), false);
					}

				}
			}
		} else {
			String novaDirectory = StorageWrapper.getNovaStorageLocation(activity, "maps");

			for (KaartTypeEnum kaartTypeEnum : KaartTypeEnum.values()) {
				if (kaartTypeEnum.getBestandsnaam() != null) {
					File downloadFile = new File(novaDirectory, kaartTypeEnum.getBestandsnaam() + ".NOVADOWNLOAD");
					File file = new File(novaDirectory, kaartTypeEnum.getBestandsnaam());

					// Same order of checks as the SD card branch: the ".NOVADOWNLOAD" file first,
					// then the map file, otherwise unavailable.
					if (downloadFile.exists()) {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), false);
						downloadFile.delete();
					} else if (file.exists()) {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), true);
					} else {
						KaartPrefs.persistOfflineMapAvailabilityPref(activity, kaartTypeEnum.name(), false);
					}
				}
			}
		}
	}

	/**
	 * Bundel bouwen voor starten kaart
	 *
	 * @param activity                -
	 * @param singleGpsPositieHolder  - mogelijke meegegeven holder met gps-positie en -nauwkeurigheid
	 * @param formulier               -
	 * @param waarneming              -
	 * @param mapcenterLat            -
	 * @param mapcenterLng            -
	 * @param mapcenteraccuracy       -
	 * @param gpsLockStatus           -
	 * @param startCallEnvEnum        -
	 * @return a {@link Bundle} object
	 */
	public static Bundle buildMapBundle(Activity activity, MapBundle singleGpsPositieHolder, Formulier formulier, Waarneming waarneming, double mapcenterLat, double mapcenterLng, double mapcenteraccuracy, String gpsLockStatus, StartCallEnvEnum startCallEnvEnum) {
		Bundle parameters = new Bundle();
		MapBundle markerPositionInfoHolder = null;

		// A holder passed in by the caller is reused and changed in place, so the caller's own
		// object ends up with the new start environment, map type and centre values.
		if (singleGpsPositieHolder == null) {
			markerPositionInfoHolder = new MapBundle(startCallEnvEnum);
		} else {
			markerPositionInfoHolder = singleGpsPositieHolder;
			markerPositionInfoHolder.setStartCallEnvEnum(startCallEnvEnum);
		}

		// standaard de gekozen type kaart meegeven
		markerPositionInfoHolder.setKaarttype(ophalenKaartkeuze(activity));

		// A null formulier or waarneming leaves whatever the holder already had, unlike the other
		// overload, which sets both even when they are null.
		if (formulier != null) {
			markerPositionInfoHolder.setFormulier(formulier);
		}

		if (waarneming != null) {
			markerPositionInfoHolder.setWaarneming(waarneming);
		}

		markerPositionInfoHolder.setGpsLockStatus(gpsLockStatus);
		markerPositionInfoHolder.setMapcenterLat(mapcenterLat);
		markerPositionInfoHolder.setMapcenterLng(mapcenterLng);
		// Accuracy is narrowed to float here, so digits beyond float precision are dropped.
		markerPositionInfoHolder.setMapcenteraccuracy((float) mapcenteraccuracy);

		parameters.putParcelable("gpspositionmarkerinfoholder", markerPositionInfoHolder);

		return parameters;
	}

	/**
	 * Bundel bouwen voor starten kaart
	 *
	 * @param kaarttype        -
	 * @param formulier        -
	 * @param waarneming       -
	 * @param mapcenterLat     -
	 * @param mapcenterLng     -
	 * @param startCallEnvEnum -
	 * @return a {@link Bundle} object
	 */
	public static Bundle buildMapBundle(KaartTypeEnum kaarttype, Formulier formulier, Waarneming waarneming, double mapcenterLat, double mapcenterLng, StartCallEnvEnum startCallEnvEnum) {
		Bundle parameters = new Bundle();
		MapBundle markerPositionInfoHolder;

		if (startCallEnvEnum == null) {
			markerPositionInfoHolder = new MapBundle();
		} else {
			markerPositionInfoHolder = new MapBundle(startCallEnvEnum);
		}

		markerPositionInfoHolder.setKaarttype(kaarttype);
		// The zoom starts at the LEVELDEFAULT level looked up for this particular map type.
		markerPositionInfoHolder.setKaartZoomLevel(KaartZoomlevelEnum.getZoomLevelVanKaart(kaarttype, KaartZoomlevelEnum.LEVELDEFAULT));
		markerPositionInfoHolder.setFormulier(formulier);
		markerPositionInfoHolder.setWaarneming(waarneming);
		markerPositionInfoHolder.setMapcenterLat(mapcenterLat);
		markerPositionInfoHolder.setMapcenterLng(mapcenterLng);
		// Bundles from this overload get GPS lock status "0" on every call and no accuracy value.
		markerPositionInfoHolder.setGpsLockStatus("0");

		parameters.putParcelable("gpspositionmarkerinfoholder", markerPositionInfoHolder);

		return parameters;
	}

	/**
	 * The bundle is built from the given values; the result is null when the resolved type has no
	 * case in selectMapIntent.
	 */
	public static Intent getMapIntent(Activity activity, Formulier formulier, Waarneming waarneming, double mapcenterLat, double mapcenterLng, StartCallEnvEnum startCallEnvEnum) {
		KaartTypeEnum kaartkeuze = ophalenKaartkeuze(activity);
		return selectMapIntent(activity, kaartkeuze, formulier, waarneming, mapcenterLat, mapcenterLng, startCallEnvEnum);
	}

	/**
	 * The map type stored inside the given bundle is not read here; the activity is picked from
	 * the freshly resolved preference, so the two can differ.
	 */
	public static Intent getMapIntent(Activity activity, Bundle parameters) {
		KaartTypeEnum kaartkeuze = ophalenKaartkeuze(activity);
		return selectMapIntent(activity, parameters, kaartkeuze);
	}

	/**
	 * Starts the chosen map activity, or does nothing when no intent could be selected.
	 */
	public static void runMapIntent(Activity activity, Formulier formulier, Waarneming waarneming, double mapcenterLat, double mapcenterLng, StartCallEnvEnum startCallEnvEnum) {
		KaartTypeEnum kaartkeuze = ophalenKaartkeuze(activity);
		Intent intent = selectMapIntent(activity, kaartkeuze, formulier, waarneming, mapcenterLat, mapcenterLng, startCallEnvEnum);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Example: a default preference of OPENTOPO whose availability flag has just been written
	 * false gives GOOGLESTRAAT; GOOGLESTRAAT and GOOGLESATELLIET are returned without any
	 * availability check.
	 */
	private static KaartTypeEnum ophalenKaartkeuze(Activity activity) {
		// ophalen defaultkeuze voor kaart
		KaartTypeEnum kaartkeuze = KaartPrefs.retrieveDefaultKaartkeuzePref(activity);

		// ophalen laatst gekozen kaart behorend bij defaultkeuze
		if (kaartkeuze == KaartTypeEnum.LAATSTGEKOZEN) {
			kaartkeuze = KaartPrefs.retrieveLaatstgekozenKaartPref(activity);
		}

		KaartTypeEnum gecorrigeerdKaartType = kaartkeuze;

		// check welke kaarten er geïnstaleerd zijn
		checkInstalledOfflineMaps(activity);

		// als de kaart geen Google-kaart is, moet deze ook geïnstalleerd zijn
		// zo niet, dan terugvallen op Google
		if (kaartkeuze != KaartTypeEnum.GOOGLESTRAAT && kaartkeuze != KaartTypeEnum.GOOGLESATELLIET) {
			// This runs after checkInstalledOfflineMaps, so the flag read here reflects the files
			// present at this moment rather than an earlier state.
			if (!KaartPrefs.retrieveOfflineMapAvailabilityPref(activity, kaartkeuze.name())) {
				gecorrigeerdKaartType = KaartTypeEnum.GOOGLESTRAAT;
			}
		}

		return gecorrigeerdKaartType;
	}

	/**
	 * Builds a fresh bundle through the second buildMapBundle overload. Both Google types share
	 * GoogleMapActivity, and OPENTOPO and TOP25RASTER share OsmdroidMapActivity. LAATSTGEKOZEN and
	 * any type without a case give null.
	 */
	private static Intent selectMapIntent(Activity activity, KaartTypeEnum kaartType, Formulier formulier, Waarneming waarneming, double mapcenterLat, double mapcenterLng, StartCallEnvEnum startCallEnvEnum) {
		// This is only a request to the runtime to collect garbage; it does not affect the
		// returned intent.
		Runtime.getRuntime().gc();

		Bundle parameters = MapUtil.buildMapBundle(kaartType, formulier, waarneming, mapcenterLat, mapcenterLng, startCallEnvEnum);

		Intent intent = null;

		switch (kaartType) {
			case LAATSTGEKOZEN:
				break;
			case GOOGLESTRAAT:
			case GOOGLESATELLIET:
				intent = new Intent(activity, GoogleMapActivity.class);
				intent.putExtras(parameters);
				break;
			case OPENSTREET:
				intent = new Intent(activity, OpenstreetMapActivity.class);
				intent.putExtras(parameters);
				break;
			case OPENTOPO:
			case TOP25RASTER:
				intent = new Intent(activity, OsmdroidMapActivity.class);
				intent.putExtras(parameters);
				break;
			default:
				break;
		}

		return intent;
	}

	/**
	 * Same type-to-activity mapping as the other selectMapIntent, but the caller's bundle is
	 * attached as given; types without a case return null.
	 */
	private static Intent selectMapIntent(Activity activity, Bundle parameters, KaartTypeEnum kaartType) {
		Intent intent = null;

		switch (kaartType) {
			case GOOGLESTRAAT:
			case GOOGLESATELLIET:
				intent = new Intent(activity, GoogleMapActivity.class);
				intent.putExtras(parameters);
				break;
			case OPENSTREET:
				intent = new Intent(activity, OpenstreetMapActivity.class);
				intent.putExtras(parameters);
				break;
			case OPENTOPO:
			case TOP25RASTER:
				intent = new Intent(activity, OsmdroidMapActivity.class);
				intent.putExtras(parameters);
				break;
			default:
				break;
		}

		return intent;
	}

}
