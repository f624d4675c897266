package nl.albelor.floron.nova.ui.fragments.waarneming;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import androidx.core.content.ContextCompat;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private Location lastLocUsed;    // de laatste locatie die door de GPS werd geleverd

    // de vergrendelde nauwkeurigheid; wordt gebruikt om een keuze in de spinner die niet is toegestaan
    // terug te zetten
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;

    // geeft aan of er een vaste nauwkeurigheid is ingesteld
    private boolean gpsNauwkeurigheidLock;         // standaard uitgeschakeld
    private String errorTitle;
    private Waarneming huidigewaarneming;
    private LocationManager lmGps;
    private LocationUtil locationUtil;
    private View view;
    private WaarnemingPrefs waarnemingPrefs;

    private class GpsnauwkeurigheidSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // bij een kaartpositie is een automatische nauwkeurigheid niet mogelijk: zet de vergrendelde
            // nauwkeurigheid terug
            if ((getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) && (GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByIndex(position) == GPSNauwkeurigheidEnum.AUTOMATISCH)) {
                // Picking automatic accuracy with a map position is undone by reselecting the
                // locked value. The setSelection call fires this listener again with the locked
                // index, which then returns at the equality check below.
                gpsnauwkeurigheidSpinner.setSelection(gpsvergrendeldenauwkeurigheid.getIndex());
                return;
            }

            final GPSNauwkeurigheidEnum geklikteGpsnauwkeurigheidEnum = GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByIndex(position);
            if (geklikteGpsnauwkeurigheidEnum == gpsvergrendeldenauwkeurigheid) {
                return;  // niets doen als dezelfde nauwkeurigheid opnieuw wordt gekozen
            }

            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                // getOmschrijvingKort() must be a plain integer string for every selectable value
                // except AUTOMATISCH, or parseInt throws NumberFormatException. AUTOMATISCH cannot
                // reach this point for a map position, because it is rejected above.
                huidigewaarneming.setGpslock(Integer.parseInt(geklikteGpsnauwkeurigheidEnum.getOmschrijvingKort()));

                gpsNauwkeurigheidLock = true;
                setGpslocatienauwkeurigheidTextView(geklikteGpsnauwkeurigheidEnum, null);
                setWijzigingsActieUitgevoerd(true);
                // For a map position the current error status is passed with false, unlike the GPS
                // branches, which pass true.
                updateAllTheLocationFields(getGpsErrorStatus(), false);  // opslaanbutton updaten

            } else {  // als we GEEN kaartindicatie voor de locatie gebruiken

                if (geklikteGpsnauwkeurigheidEnum == GPSNauwkeurigheidEnum.AUTOMATISCH) {  // dan kun je hem ten alle tijde ontgrendelen (terwijl je wijzigt)

                    gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                    // A gpslock of 0 stores "no fixed accuracy" on the observation.
                    huidigewaarneming.setGpslock(0);

                    gpsNauwkeurigheidLock = false;
                    setGpslocatienauwkeurigheidTextView(GPSNauwkeurigheidEnum.AUTOMATISCH, null);
                    setWijzigingsActieUitgevoerd(true);
                    updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                    return;
                }

                // toevoegen nieuwe waarneming
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                    // van een vaste naar een andere vaste nauwkeurigheid: direct wisselen zonder waarschuwing
                    if (gpsvergrendeldenauwkeurigheid != GPSNauwkeurigheidEnum.AUTOMATISCH) {
                        gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                        gpsNauwkeurigheidLock = true;
                        setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                        if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                            // A fixed accuracy clears the "inaccurate" error, because the fix is
                            // no longer judged against automatic accuracy.
                            updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                        }

                        updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                        setWijzigingsActieUitgevoerd(true);
                        return;
                    }


                    // van automatische naar vaste nauwkeurigheid: eerst om bevestiging vragen
                    final GPSNauwkeurigheidEnum vorigeGpsnauwkeurigheidEnum = gpsvergrendeldenauwkeurigheid;
                    String gpsokdialogmessage = null;
                    Drawable icon = ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_warning_black_24dp);
                    // setColorFilter tints the shared drawable instance. Other users of the same
                    // drawable may also appear red.
                    icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

                    // The accuracy shown comes from locationUtil.getLocRD(), while the null check
                    // only guards lastLocUsed. Both must be set together for this branch to be
                    // reached without a null value.
                    if (lastLocUsed != null) {
                        gpsokdialogmessage = String.format(getResources().getString(R.string.msg_nauwkeurigheid_wijzigen_message), geklikteGpsnauwkeurigheidEnum.getOmscrhijvingLang(), String.valueOf(locationUtil.getLocRD().getAccuracy()));
                    } else {
                        gpsokdialogmessage = String.format(getResources().getString(R.string.msg_nauwkeurigheid_wijzigen_message), geklikteGpsnauwkeurigheidEnum.getOmscrhijvingLang(), " nog niet te bepalen");
                    }

                    new AlertDialog.Builder(getMyActivity()).setTitle(R.string.msg_nauwkeurigheid_wijzigen_title).setMessage(gpsokdialogmessage).setPositiveButton(R.string.btn_ja, (dialogInterface, whichButton) -> {

                        // Unlike the edit branch, confirming here does not write a gpslock value
                        // to the observation. Only the fragment fields and the label change.
                        gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                        gpsNauwkeurigheidLock = true;
                        setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                        if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                            updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                        }
                        setWijzigingsActieUitgevoerd(true);
                        updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten

                    }).setNegativeButton(R.string.btn_nee, (dialog, which) -> {
                        // Restoring the previous selection fires onItemSelected again with the
                        // locked value, which returns without any effect.
                        gpsnauwkeurigheidSpinner.setSelection(vorigeGpsnauwkeurigheidEnum.getIndex());  // vorige nauwkeurigheid terugzetten
                    }).setIcon(icon).show();


                } else {  // wijzigsituatie: zonder dialoog de nieuwe nauwkeurigheid vastzetten
                    gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                    huidigewaarneming.setGpslock(Integer.parseInt(geklikteGpsnauwkeurigheidEnum.getOmschrijvingKort()));
                    gpsNauwkeurigheidLock = true;
                    setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                    setWijzigingsActieUitgevoerd(true);
                    updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                    return;
                }
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * Vergrendelt of ontgrendelt de locatie bij lang indrukken
     */
    private class GpslockOnLongClickListener implements View.OnLongClickListener {

        private void handleUnlockNoGPSErrors() {
            setGpslockstatusPref("0");
            // The in-memory value is set first and then persisted under "LocatiePrefs". Both must
            // change together so the long-press toggle reads a consistent state.
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);
            getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);

            // Unlocking without errors resets the error status to GEEN. The resulting status is
            // then used to refresh the fields and the save button.
            GPSErrorStatusEnum gpsese = updateGpsErrorStatus(GPSErrorStatusEnum.GEEN);
            updateAllTheLocationFields(gpsese, true);  // opslaanbutton updaten

            resetGpsPositionMarkerInfoHolderStatusToGPS();
            // After unlocking, the accuracy spinner is reset, which discards any fixed accuracy
            // chosen while locked.
            resetNauwkeurigheidsSpinner();
            Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_ontgrendeld), 0, R.drawable.background_info);
        }

        private void handleLockNoGPSErrors() {

            setGpslockstatusPref("1");
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_action_lock_gps_position_active_light_theme);
            GPSErrorStatusEnum gpsese = updateGpsErrorStatus(GPSErrorStatusEnum.GEEN);

            updateAllTheLocationFields(gpsese, true);  // opslaanbutton updaten
            getLocatieViewControler().getGpslocatieLockIcon().setVisibility(View.VISIBLE);

            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                // In edit mode the lock is re-applied to the existing observation instead of
                // showing the "locked" toast.
                redoLocationLockInWijzigenModus();
            } else {
                adjustSavebuttonColorGpslockstatus();
                Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_vergrendeld), 0, R.drawable.background_info);
            }
        }

        private void handleUnlockWithGPSErrors() {
            setGpslockstatusPref("0");
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);

            // in wijzigmodus het positietype terugzetten naar GPS
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
            }

            setGPSLocatieViewsColor(Color.RED);
            // The label is rebuilt from the last GPS fix, which may be null if no fix has arrived
            // yet.
            setGpslocatieLabel(lastLocUsed, "");
            resetGpsPositionMarkerInfoHolderStatusToGPS();
            resetNauwkeurigheidsSpinner();
            Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_ontgrendeld), 0, R.drawable.background_info);
            // With GPS off there is no fix to validate, so the save status is left as it is.
            if (gpsErrorStatus != GPSErrorStatusEnum.GPSUIT) {
                checkLocStatusAndSetOpslaanStatus(lastLocUsed);
            }
            // The spinner is re-enabled, so accuracy can be chosen again once the location is
            // unlocked.
            gpsnauwkeurigheidSpinner.setEnabled(true);
        }

        private void handleLockWithGPSErrors() {
            // In edit mode a lock is allowed despite GPS errors; for a new observation it is
            // refused with a reason matching the error status.
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                setGpslockstatusPref("1");
                PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());

                redoLocationLockInWijzigenModus();

            } else {  // als immers NIET waarneming wijzigen gebruiker probeert een locatie vast te zetten

                if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT) {
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_gps_uit), 0, R.drawable.background_error);
                } else if (gpsErrorStatus == GPSErrorStatusEnum.BUITENKMHOK) {

                    if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                        Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_buitenkmhok_gpspositie), 0, R.drawable.background_error);
                    } else {
                        Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_buitenkmhok_kaartpositie), 0, R.drawable.background_error);
                    }

                } else if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_onnauwkeurig), 0, R.drawable.background_error);
                } else {
                    // Any other error status, including unknown ones, is reported as a poor fix.
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_slechte_fix), 0, R.drawable.background_error);
                }
            }

            // locatielabel bijwerken
            setGpslocatieLabel(lastLocUsed, "");
        }

        @Override
        public boolean onLongClick(View v) {

            // The lock state is kept as the string "0" (unlocked) or "1" (locked).
            // getGpslockstatusPref() must not be null here, because equals is called on it
            // directly.
            boolean pressedItemIsOntgrendelen = getGpslockstatusPref().equals("0");

            // als nog op zoek naar locatie, schakel de lock NIET in
            if (pressedItemIsOntgrendelen
                    && StringUtils.contains(getLocatieViewControler().getGpslocatieTextView().getText().toString(), "bezig met zoeken"))
            {
                Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_slechte_fix), 0, R.drawable.background_error);
                return true;
            }

            // Unlocking hands the position back to the satellite GPS, so with the GPS provider off
            // it is refused. This applies only when the position type is GPS; a map position can
            // still be unlocked.
            if (StringUtils.equals(getGpslockstatusPref(), "1") && !lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER) && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                // 1) als de GPS-locatie is uitgeschakeld
                Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_je_satelliet_gps_uit_kan_niet_ontgrendelen), 0, R.drawable.background_error);
                return true;
            } else {

                // The save button is disabled before each branch. The handlers below re-enable it
                // through updateAllTheLocationFields or checkLocStatusAndSetOpslaanStatus when the
                // state allows.
                enableOpslaanButton(false);
                // A null errorTitle counts as an error state, so the "with GPS errors" branches
                // are taken.
                if ((errorTitle != null) && errorTitle.equals(GPSErrorStatusEnum.GEEN.getTitel())) {
                    if (StringUtils.equals(getGpslockstatusPref(), "1")) {
                        handleUnlockNoGPSErrors();
                    } else {
                        handleLockNoGPSErrors();
                    }
                    // Returning true consumes the long press, so no click or context menu follows
                    // it.
                    return true; // event consumed. don't listen to other listeners
                } else {   // als er GPS-fouten zijn
                    if (getGpslockstatusPref().equals("1")) {
                        handleUnlockWithGPSErrors();
                        return true;  // event consumed. don't listen to other listeners
                    } else {
                        // een nog niet-vergrendelde locatie vergrendelen terwijl er GPS-fouten zijn
                        handleLockWithGPSErrors();
                        return true;  // event consumed. don't listen to other listeners
                    }
                }
            }
        }
    }
}
