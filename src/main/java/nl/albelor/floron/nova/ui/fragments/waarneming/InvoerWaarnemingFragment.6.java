package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.gps.GpsNauwkeurigheidsLockTypeEnum;
import nl.albelor.floron.nova.model.common.preferences.GPSPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.ManagingPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Weeks;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {
    private static boolean ISGPSDEBUG;
    private final SimpleDateFormat SIMPLEDATEFORMAT;
    private final SimpleDateFormat SIMPLETIMEFORMAT;
    private final SimpleDateFormat DATETIMESTAMPFORMAT;
    NotificationManager notificationManager;

    private WaarnemingPrefs waarnemingPrefs;
    private MainPrefs mainPrefs;
    private KaartPrefs mapPrefs;
    private ManagingPrefs managingPrefs;
    private FilterWithSpaceAdapter<String> adapter;

    private Location lastGpsLoc, lastKaartGpsLoc, lastLocUsed;

    private Formulier formulier;

    private float minGPSTrackingDistance, maxGPSTrackingSpeed, lmLocationMinimalAccuracy;
    private LocationManager lmGps, lmNetwork;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private WaarnemingDetailveldenHandler wdh;
    private boolean hasnotShownGPSActivationDialog, invoerbewakingKmhok,
            satelliteStatusGPSPref, locatieProviderManagementPref, locatieProviderInAchtergrondPref;
    private String locatieProviderPref, streeplijstPrimaireSoortnaamPref;
    private Waarneming huidigewaarneming;
    private LocationUtil locationUtil;
    private LocationListener locationListener;
    private LocationProvider gpsProvider;

    private Activity myActivity;

    /**
     * Registreer de nodige luisteraars op de locatieproviders
     */
    @SuppressWarnings({"ConstantConditions", "MissingPermission"})
    private void registerLocationProviders() {
        // Preference "0" is GPS-only. Every other value also registers the network provider below
        // and checks it before showing the dialog.
        if (StringUtils.equals(locatieProviderPref, "0")) {
            // A missing activity is handled like GPS being off: no updates are registered.
            if (getMainActivity() == null || !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    // The GPS-off dialog is shown at most once per hasnotShownGPSActivationDialog
                    // cycle. It only appears when provider management is on and the fragment is
                    // visible, and never in edit mode.
                    if (locatieProviderManagementPref && isVisible() && hasnotShownGPSActivationDialog && !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                        AlertDialog.Builder gpsOffDialog = new AlertDialog.Builder(getActivity());
                        gpsOffDialog.setTitle(getMyActivity().getResources().getString(R.string.msg_gps_staat_uit));
                        gpsOffDialog.setMessage(getMyActivity().getResources().getString(R.string.err_gps_geactiveer));
                        // The positive button only opens the system location settings. Updates are
                        // registered on a later call once GPS is on.
                        gpsOffDialog.setPositiveButton("JA", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                                .setNegativeButton("NEE", (dialog, which) -> {
                                    // Declining clears the last fix and marks the GPS views red as
                                    // "off", so no stale position can be saved.
                                    lastGpsLoc = null;
                                    setGPSLocatieViewsColor(Color.RED);
                                    setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                    getLocatieViewControler().getGpslocatieTextView().setText(R.string.msg_gps_staat_uit);
                                    updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);
                                });
                        Dialog gpsDialog = gpsOffDialog.create();
                        // The dialog can only be closed with one of its buttons.
                        gpsDialog.setCanceledOnTouchOutside(false);
                        gpsDialog.show();
                        hasnotShownGPSActivationDialog = false;
                    }
                }
                if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            } else {
                // From API 23 the permissions are checked at runtime. If neither fine nor coarse
                // location is granted, a request is made and the method returns without
                // registering. The activity flag marks that a permission result is pending.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getMainActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        getMainActivity().setMyGPSPermissionResult(true);
                        return;
                    }
                }
                gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
                // Updates are requested every 1000 ms with a minimum distance of 0, so each fix is
                // delivered whatever the movement.
                lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);

                if (lastLocUsed != null && LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            }
        } else {
            if (getActivity() == null || !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    // In combined mode, either provider being off triggers the dialog, but only a
                    // disabled GPS provider leads into this branch.
                    if (locatieProviderManagementPref && isVisible() && hasnotShownGPSActivationDialog && (!(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) || !(lmNetwork.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))) {
                        AlertDialog.Builder gpsOffDialog = new AlertDialog.Builder(getActivity());
                        gpsOffDialog.setTitle(getMyActivity().getResources().getString(R.string.msg_gps_staat_uit));
                        gpsOffDialog.setMessage(getMyActivity().getResources().getString(R.string.err_gps_geactiveer));
                        gpsOffDialog.setPositiveButton("OK", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                                .setNegativeButton("NEGEREN", (dialog, which) -> lastGpsLoc = null);
                        Dialog gpsDialog = gpsOffDialog.create();
                        gpsDialog.setCanceledOnTouchOutside(false);
                        gpsDialog.show();
                        hasnotShownGPSActivationDialog = false;
                    }
                }
                if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getMainActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        getMainActivity().setMyGPSPermissionResult(true);
                        return;
                    }
                }
                gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
                LocationProvider locNetProvider = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
                // Either provider may be missing on a device, so each is registered only when
                // present.
                if (gpsProvider != null) {
                    lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);
                }
                if (locNetProvider != null) {
                    lmNetwork.requestLocationUpdates(locNetProvider.getName(), 1000, 0, locationListener);
                }
                if (lastLocUsed != null && LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interruption filter is restored to allow all notifications when the fragment is
        // destroyed. The call exists from API 23.
        if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }
    }

    private void setToolbarTitle(String title) {
        // The title is only set when the fragment is visible to the user, so a hidden page does
        // not overwrite the toolbar. This assumes the activity is MainActivity.
        if (getUserVisibleHint()) {
            ((MainActivity) getActivity()).getToobar().setTitle(title);
        }
    }

    private void initMapPrefs() {
        mapPrefs = new KaartPrefs(getActivity());
    }

    public KaartPrefs getMapPrefs() {
        return mapPrefs;
    }

    private void initManagingPrefs() {
        managingPrefs = new ManagingPrefs(getActivity());
    }

    private void initGlobalPrefs() {
        mainPrefs = getMainActivity().getMainPrefs();
        streeplijstPrimaireSoortnaamPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "streeplijstPrimaireSoortnaamPref", "0");
        cameraModusPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "cameraModusPref", "0");
        updateGPSPrefs();
    }

    public void updateGPSPrefs() {
        minGPSTrackingDistance = GPSPrefs.getMinGPSTrackingDistanceFromPrefs(getMyActivity());
        maxGPSTrackingSpeed = GPSPrefs.getGPSTrackingMaxSpeedFromPrefs(getMyActivity());
    }

    private void initWaarnemingFragmentPrefs() {
        WaarnemingPrefs oldWaarnemingPrefs = waarnemingPrefs;
        waarnemingPrefs = new WaarnemingPrefs(getMyActivity());
        // Views are updated only when prefs changed since the previous load. On the first call
        // oldWaarnemingPrefs is null and nothing here runs.
        if (oldWaarnemingPrefs != null && !oldWaarnemingPrefs.equals(waarnemingPrefs)) {
            if (wdh != null && oldWaarnemingPrefs.getHabitatlijstPref() != waarnemingPrefs.getHabitatlijstPref()) {
                habitatSpinner.setAdapter(wdh.getHabitatSpinnerAdapter());
            }
            if (spraakButton != null && !waarnemingPrefs.isSpraakInvoerPref()) {
                spraakButton.setVisibility(View.INVISIBLE);
            } else if (spraakButton != null && waarnemingPrefs.isSpraakInvoerPref()) {
                spraakButton.setVisibility(View.VISIBLE);
            }
            if (oldWaarnemingPrefs.isKleurZeldzameSoortPref() != waarnemingPrefs.isKleurZeldzameSoortPref()) {
                adapter.setWaarnemingPrefs(waarnemingPrefs);
            }
            setDisplayControlingPrefs();
        }
    }

    private void initLocationManagerPrefs() {
        // With km-square type "geen", input checking on the km square is always off, whatever the
        // preference says.
        invoerbewakingKmhok = StringUtils.equals(formulier.getKmhoktype(), "geen") ? false : PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "invoerbewakingKmhok", true);
        satelliteStatusGPSPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "satelliteStatusGPSPref", false);

        // The preference is stored as text. An empty value falls back to 25 m below, while
        // non-numeric text makes parseFloat throw.
        String maximaleAfwijkingString = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "maximaleafwijkingInMetersEditTextPref", String.valueOf(25f));

        // Edit mode always forces lock status "1". The else branch tests edit mode again, so it
        // never sets "0".
        if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            setGpslockstatusPref("1");
        } else {
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref() && getLocatieViewControler().getGpspositieType() != GpsPositieTypeEnum.GPS) {
                setGpslockstatusPref("0");
            }
        }
        // The lock status is written to the LocatiePrefs store on every call, whether it changed
        // or not.
        PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());

        locatieProviderManagementPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderManagementPref", false);
        locatieProviderPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderPref", "0");
        locatieProviderInAchtergrondPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderInAchtergrondPref", false);

        if (maximaleAfwijkingString.isEmpty()) {
            lmLocationMinimalAccuracy = 25;
        } else {
            lmLocationMinimalAccuracy = Float.parseFloat(maximaleAfwijkingString);
        }
    }

    private void removePhotosLostAndFound() {
        // Photos are removed only when the observation has a positive photo count.
        if (huidigewaarneming.getFotobewijs() > 0) {
            PhotoHandler photoHandler = new PhotoHandler(myActivity);
            photoHandler.verwijderAlleFotosBijWaarneming(formulier, huidigewaarneming);
        }
    }

    /*
     * Zoekt de nauwkeurigste laatst bekende locatie van de ingestelde providers en bewaart die in lastLocUsed.
     */
    private boolean canDisplayLastGpsLoc() {
        boolean lastLocIsSufficientAccuracy = false;
        // Reset first, so a failed search never leaves an older fix in lastLocUsed for the save
        // code to use.
        lastLocUsed = null;
        if (ISGPSDEBUG) {
            Log.d("NOVA", "GPSDEBUG:============================");
            Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): START");
        }
        LocationManager locationManager = (LocationManager) getMyActivity().getSystemService(Context.LOCATION_SERVICE);

        List<String> locationProviders = locationManager.getProviders(true);
        // Accuracy values of 10000 m or more can never become lastLocUsed. lastLocUsed holds the
        // best fix found even when it is worse than lmLocationMinimalAccuracy; the return value
        // alone says whether it meets that limit.
        float lowestAccuracy = 10000f;
        // Providers are walked from the last to the first. On equal accuracy the one seen first
        // keeps the slot, because the comparison below is strict.
        for (int i = locationProviders.size() - 1; i >= 0; i--) {
            // Preference "0" accepts only the GPS provider, "1" only the network provider, and "2"
            // accepts both.
            if ((locationProviders.get(i).equals(LocationManager.GPS_PROVIDER) &&
                    (StringUtils.equals(locatieProviderPref, "0") || StringUtils.equals(locatieProviderPref, "2")))
                    || (locationProviders.get(i).equals(LocationManager.NETWORK_PROVIDER) &&
                    (StringUtils.equals(locatieProviderPref, "1") || StringUtils.equals(locatieProviderPref, "2")))) {
                @SuppressLint("MissingPermission") Location loc = null;
                try {
                    // A missing location permission throws SecurityException. It is swallowed
                    // here, leaving loc null so that provider is skipped.
                    loc = locationManager.getLastKnownLocation(locationProviders.get(i));
                } catch (SecurityException se) {

                }
                if (loc != null) {
                    if (loc.getAccuracy() < lowestAccuracy) {
                        lastLocUsed = loc;
                        lowestAccuracy = loc.getAccuracy();
                        if (lowestAccuracy <= lmLocationMinimalAccuracy) {
                            lastLocIsSufficientAccuracy = true;
                        }
                    }
                }
            }
        }

        if (ISGPSDEBUG) {
            if (lastLocIsSufficientAccuracy) {
                // This runs only when an accurate fix was found, so lastLocUsed is not null here.
                Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): Best provider: " + lastLocUsed.getProvider().toUpperCase() + " (accuracy=" + lastLocUsed.getAccuracy() + ")");
            } else {
                Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): Best provider: NONE");
            }
        }
        return lastLocIsSufficientAccuracy;
    }

    /**
     * Requires lastLocUsed to be non-null, because its fix time is read at once. Callers reach
     * this only in GPS mode after that check.
     */
    private Boolean kloktijdDeviceIsOk(long currentDevicetime) {
        Boolean kloktijdIsOK = true;
        String waarnemingDate = StringUtils.remove(DatumEnTijdUtils.getDateFromEpoch(lastLocUsed.getTime()), "-");
        String deviceDate = StringUtils.remove(SIMPLEDATEFORMAT.format(new Date(currentDevicetime)), "-");

        LocalDate startdate = new LocalDate(lastLocUsed.getTime());
        LocalDate enddate = new LocalDate(currentDevicetime);
        Weeks weeks = Weeks.weeksBetween(startdate, enddate);

        // A span of 1023 to 1025 weeks between the fix time and the device date is accepted as a
        // GPS week-number rollover, since 1024 weeks is the rollover period. Any other gap falls
        // through to the plain date comparison.
        if (weeks.getWeeks() >= 1023 && weeks.getWeeks() <= 1025) {
            // accept a difference of about 1024 weeks (GPS week number rollover)
        } else {
            // The dates are compared as digit strings with the dashes removed, e.g. 2021-03-04
            // becomes 20210304. If either string is not all digits, the check is skipped and the
            // clock counts as OK.
            if (StringUtils.isNumeric(waarnemingDate) && StringUtils.isNumeric(deviceDate)) {
                // Only the calendar day is compared, so a fix taken before midnight and a save
                // just after it is rejected with the error toast.
                if (!StringUtils.equals(waarnemingDate, deviceDate)) {
                    Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER, getResources().getString(R.string.msg_waarneming_niet_opgeslagen_datumtijd_fout), 1, R.drawable.background_error);
                    kloktijdIsOK = false;
                }
            }
        }
        return kloktijdIsOK;
    }

    /**
     * Sla de locatie en tijd op
     *
     * @param setLocationParam wijs true als je de locatie wilt opslaan
     * @param setTimeParam     wijs true als je de tijd wilt opslaan
     * @return true als het gelukt is anders false
     */
    @SuppressWarnings("MissingPermission")
    private boolean waarnemingSetLocationAndTime(boolean setLocationParam, boolean setTimeParam) {
        if (setLocationParam) {
            // Saving a location needs either a known fix, or a position type other than GPS, which
            // takes its coordinates from lastKaartGpsLoc. A GPS-mode save with no fix returns
            // false.
            if (lastLocUsed != null || getLocatieViewControler().getGpspositieType() != GpsPositieTypeEnum.GPS) {

                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {

                    // In GPS mode a fix from another day than the device clock aborts the save
                    // before any field of huidigewaarneming is written.
                    if (kloktijdDeviceIsOk(new Date().getTime()) == false) {
                        return false;
                    }
                    // WGS84 coordinates are rounded to 6 decimals, about 0.1 m. The RD values and
                    // accuracy come from locationUtil, not from lastLocUsed directly.
                    huidigewaarneming.setLatitude(LocationUtil.round(lastLocUsed.getLatitude(), 6));
                    huidigewaarneming.setLongitude(LocationUtil.round(lastLocUsed.getLongitude(), 6));
                    huidigewaarneming.setRdx(locationUtil.getLocRD().getLongitude());
                    huidigewaarneming.setRdy(locationUtil.getLocRD().getLatitude());
                    huidigewaarneming.setNauwkeurigheid(locationUtil.getLocRD().getAccuracy());
                } else {
                    huidigewaarneming.setLatitude(LocationUtil.round(lastKaartGpsLoc.getLatitude(), 6));
                    huidigewaarneming.setLongitude(LocationUtil.round(lastKaartGpsLoc.getLongitude(), 6));
                    huidigewaarneming.setRdx(LocationUtil.convertWSG84toDutchGridStatic(lastKaartGpsLoc).getX());
                    huidigewaarneming.setRdy(LocationUtil.convertWSG84toDutchGridStatic(lastKaartGpsLoc).getY());

                    // Accuracy is cast from float to long, which drops the fraction, e.g. 7.9
                    // becomes 7.
                    huidigewaarneming.setNauwkeurigheid((long) lastKaartGpsLoc.getAccuracy());
                }

                if (gpsvergrendeldenauwkeurigheid == GPSNauwkeurigheidEnum.AUTOMATISCH) {
                    huidigewaarneming.setGpslock(GpsNauwkeurigheidsLockTypeEnum.GEEN.getNiveau());
                } else {
                    // For a manual lock the short description must parse as an integer, or
                    // NumberFormatException is thrown.
                    huidigewaarneming.setGpslock(Integer.parseInt(gpsvergrendeldenauwkeurigheid.getOmschrijvingKort()));
                }

            } else {
                return false;
            }
        }

        if (setTimeParam) {
            Date aanmaakDateTime;
            // In GPS mode the creation time is always now. Otherwise a manually set date and time
            // are used, and each part falls back to now when it was not set.
            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                aanmaakDateTime = new Date();
            } else {
                LocalDate entryDate;
                LocalTime entryTime;
                if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                    entryDate = getGpsPositionMarkerInfoHolder().getLastManualLocalDate();
                } else {
                    entryDate = new LocalDate();
                }
                if (getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                    entryTime = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime();
                } else {
                    entryTime = new LocalTime();
                }
                // The deprecated Date constructor takes years since 1900 and a 0-based month,
                // while Joda uses the full year and 1 to 12. For example, 2023-05-07 becomes (123,
                // 4, 7). The result is in the default time zone.
                aanmaakDateTime = new Date(entryDate.getYear() - 1900, entryDate.getMonthOfYear() - 1, entryDate.getDayOfMonth(), entryTime.getHourOfDay(), entryTime.getMinuteOfHour(), entryTime.getSecondOfMinute());
            }

            huidigewaarneming.setAanmaakdatum(SIMPLEDATEFORMAT.format(aanmaakDateTime));
            huidigewaarneming.setAanmaaktijd(SIMPLETIMEFORMAT.format(aanmaakDateTime));
            huidigewaarneming.setAanmaaktimestamp(DATETIMESTAMPFORMAT.format(aanmaakDateTime));
        }

        // The last-change timestamp is always reset to this fixed value on every call, including
        // calls with both flags false.
        huidigewaarneming.setLaatstewijzigingtimestamp("2000-01-01 00:00:00");

        return true;
    }

    private boolean hasFieldLocks() {
        // wdh is only null-checked for the first lock. If wdh is null and that term is false, the
        // following calls dereference it.
        if (!isGpsUnlocked() || (wdh != null && wdh.isDeterminatieSpinnerLock()) || wdh.isOrganismeSpinnerLock() || wdh.isOrganismeSpinnerLock() || wdh.isStadiumSpinnerLock() || wdh.isHabitatSpinnerLock() ||
                wdh.isOorsprongSpinnerLock() || wdh.isSubstraatSpinnerLock() || waarnemingPrefs.isStandaardOpmerkingenPref()) {
            return true;
        }
        return false;
    }
}
