package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.services.BezoekdagService;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private WaarnemingPrefs waarnemingPrefs;
    private Activity myActivity;
    private Context context;

    private boolean isVisibleToUser = false;

    private MyGPSStatusListener myGPSStatusListener;

    private boolean resumingFromMap = false;
    private boolean resumingfromPhoto = false;
    private boolean resumingfromSpeech = false;
    private boolean resumingfromSoortinfo = false;
    private boolean isReturnFromBewerken = false;

    private int defaultSoortLabelThemeTextColor;
    private int defaultTextColorThemePref;

    private Bezoekdag bezoekdag;
    private Formulier formulier;
    private Formulier oldformulier;
    private Waarneming huidigewaarneming;
    private boolean gpsNauwkeurigheidLock;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private LocationProvider gpsProvider;
    private GpslockOnLongClickListener gpslockOnLongClickListener;
    private LocationManager lmGps;
    private LocationManager lmNetwork;
    private boolean locatieProviderInAchtergrondPref;
    private LocationListener locationListener;
    private View view;
    private WaarnemingDetailveldenHandler wdh;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuitem_undo_wijziging:
                // Undo restores the accuracy that was locked for new observations, if any, before
                // resetting the fields.
                if (getGpspvergrendeldenauwkeurigheidNieuweWaarneming() != null) {
                    setGpsvergrendeldenauwkeurigheid(getGpspvergrendeldenauwkeurigheidNieuweWaarneming());
                }

                reset();
                removePhotosLostAndFound();

                // Both undo and delete return to page 2 of the view pager.
                switchToPageViewPager(2);

                return true;

            case R.id.menuitem_clear_waarnemingvelden:

                setAutocompleteActionVisibility(true);

                getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
                // Clearing the fields also releases a GPS lock when the lock status pref is "1",
                // so a new observation starts from a live GPS position.
                if (getGpslockstatusPref().equals("1")) {
                    gpslockOnLongClickListener.handleUnlockNoGPSErrors();
                }
                resetGpsPositionMarkerInfoHolderStatusToGPS();
                resetGpsNauwkeurigheidSpinner();
                checkLocStatusAndSetOpslaanStatus(lastGpsLoc);

                // The location fields are refreshed before reset(), using the GPS error status
                // recalculated just above.
                updateAllTheLocationFields(updateGpsErrorStatus(getGpsErrorStatus()), true);
                reset();
                wdh.resetDetailSpinners(true);
                // The origin spinner goes back to the "wild" entry that belongs to the form's
                // species group.
                oorsprongSpinner.setSelection(OorsprongEnum.getWildIndex(formulier.getSoortgroep()));

                // reset standaard opmerking in prefs en in view
                if (waarnemingPrefs.isStandaardOpmerkingenPref()) {
                    waarnemingPrefs.persistStandaardOpmerkingenPref(false);
                    // The pref is also written to the default prefs file under
                    // "standaardOpmerkingenPref", so the cleared standard remark stays cleared
                    // after a restart.
                    PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenPref", waarnemingPrefs.isStandaardOpmerkingenPref());
                    opmerkingenEditText.setText(R.string.ui_text_blank);
                    opmerkingenEditText.setHintTextColor(defaultSoortLabelThemeTextColor);
                    opmerkingenEditText.setHint(R.string.invoersoort_opmerkingen_hint);
                    opmerkingenLockIcon.setVisibility(View.INVISIBLE);
                }

                removePhotosLostAndFound();

                // The keyboard is hidden and the save button shown only when neither quick-entry
                // mode nor keyboard-up is set. Otherwise the keyboard is shown.
                if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                    hideKeyboardHandler();
                    opslaanButton.setVisibility(View.VISIBLE);
                } else
                    showKeyboardHandler();
                Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.invoersoort_menuitem_wis_invoervelden), Toast.LENGTH_SHORT, R.drawable.background_info);

                return true;

            case R.id.menuitem_undo_and_delete_kopie:
                checkUndoDeleteKopie();
                return true;

            case R.id.menuitem_wissel_naar_snelle_invoermodus:
                waarnemingPrefs.persistSnelleInvoerModusPref(true);
                setToolbarTitle();
                // The options menu is rebuilt so the switch item for the other mode becomes
                // visible.
                adjustOptionsMenuForView(activeMenu);

                showKeyboardHandler();

                return true;

            case R.id.menuitem_wissel_naar_default_invoermodus:
                waarnemingPrefs.persistSnelleInvoerModusPref(false);
                setToolbarTitle();
                adjustOptionsMenuForView(activeMenu);

                if (waarnemingPrefs.isKeyboardUpPref())
                    showKeyboardHandler();
                else
                    hideKeyboardHandler();
                // Moving focus to the scroll view keeps a text field from holding focus after
                // switching back to the default mode.
                waarnemingScrollView.requestFocus();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * helper method to switch to the given viewpager page
     */
    private void switchToPageViewPager(int viewPageIndex) {
        ViewPager viewPager = getActivity().findViewById(R.id.pager);
        viewPager.setCurrentItem(viewPageIndex);

        hideKeyboardHandler();
    }

    private Location lastGpsLoc = null;
    private Location lastLocUsed = null;

    private boolean undoActie = false;

    /**
     * check of undo gewenst is, en voer anders het verwijderen van de kopie uit
     */
    private void checkUndoDeleteKopie()  {
        // When the warning pref is on, deletion is deferred until the snackbar is dismissed.
        // undoActie is cleared before every showing so a previous undo cannot cancel this one.
        // Pressing the action sets it, and onDismissed then skips the delete.
        if (waarnemingPrefs.isWaarschuwBijVerwijderenKopiePref()) {
            undoActie = false;
            final String undoMsg = "Verwijderen kopie";
            Snackbar.make(view, undoMsg, Snackbar.LENGTH_SHORT)
                    .setAction("ONGED.MAKEN", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar.make(view, getResources().getString(R.string.msg_verwijderen_geannuleerd), Snackbar.LENGTH_SHORT).show();
                            undoActie = true;
                        }
                    })
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // onDismissed runs for every dismissal reason, including timeout and
                            // swipe, so anything except the undo action leads to the delete.
                            if (!undoActie) {
                                deleteWaarneming();
                                reset();
                                switchToPageViewPager(2);
                            }
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(context, R.color.orange))
                    .show();
        }
        else {
            // Without the warning pref the delete runs at once, followed by the same reset and
            // switch to page 2.
            deleteWaarneming();
            reset();
            removePhotosLostAndFound();
            switchToPageViewPager(2);
        }
    }

    /**
     * Removes the current observation and its photos, then lowers the observation count by one on
     * both the form and the visit day. The counts are updated through the DAOs before
     * BezoekdagService is called, so the service works with the new totals.
     */
    private void deleteWaarneming() {
        // verwijder waarneming
        WaarnemingDAO.deleteWaarneming(context, getHuidigewaarneming());
        // verwijder alle foto's
        PhotoHandler photoHandler = new PhotoHandler(myActivity);
        photoHandler.verwijderAlleFotosBijWaarneming(getHuidigeFormulier(), getHuidigewaarneming());
        // update aantal waarnemingen in formulier
        formulier.setTotaalaantalwaarnemingen(getHuidigeFormulier().getTotaalaantalwaarnemingen()-1);
        FormulierDAO.updateFormulier(context, formulier);
        // update aantal waarnemingen in bezoekdag
        Bezoekdag bezoekdag = BezoekdagDAO.getBezoekdagOpId(context, getHuidigewaarneming().getBezoekid());
        bezoekdag.setAantalwaarnemingen(bezoekdag.getAantalwaarnemingen()-1);
        BezoekdagDAO.updateBezoekdag(context, bezoekdag);
        BezoekdagService.updateFormulierEnBezoekdag(getActivity(), getHuidigeFormulier(), bezoekdag);

        //display confirm snackbar
        String confirmMsg = "Waarneming verwijderd";
        Snackbar.make(view, confirmMsg, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * custom method to set specific toolbar title, dependent on mode (wijzig, nieuw)
     */
    private void setToolbarTitle() {
        // The title is only changed while this page is the visible one, so a page in the
        // background does not overwrite it.
        if (getUserVisibleHint()) {
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                if (waarnemingPrefs.isKopierenWaarnemingModusPref())
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_actionbar_wijzigwaarneming_kopie);
                else
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_actionbar_wijzigwaarneming_origineel);
            } else {
                // With notification off, the title only tells whether the species is remembered,
                // in the extended variant. With notification on, it also reflects quick entry and
                // the one-click save and acknowledge options.
                if (waarnemingPrefs.isNieuweModusNotificatiePref()) {
                    if (waarnemingPrefs.isSnelleInvoerModusPref()) {
                        if (waarnemingPrefs.isOneClickSavePref())
                            if (waarnemingPrefs.isOneClickAcknowledgePref())
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_oneclick_plus);
                            else
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_oneclick);
                        else
                            if (waarnemingPrefs.isSoortOnthoudenPref())
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming_snel);
                            else
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_snel);
                    }
                    else {
                        if (waarnemingPrefs.isSoortOnthoudenPref())
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming);
                        else
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming);
                    }
                }
                else {
                    if (waarnemingPrefs.isSoortOnthoudenPref())
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming_uitgebreid);
                    else
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_uitgebreid);
                }
            }
        }
    }


    private boolean areLocationListenersEnabled() {
        // True when at least one of the two managers is present.
        return lmGps != null || lmNetwork != null;
    }

    public void handleShutdownOfLocationListeners() {
        // Listeners are only removed when the app is not set to keep location providers running in
        // the background. Afterwards both managers are null, so areLocationListenersEnabled()
        // returns false until they are set again.
        if (areLocationListenersEnabled() && locationListener != null && !locatieProviderInAchtergrondPref) {
            try {
                lmGps.removeGpsStatusListener(myGPSStatusListener);
                lmGps.removeUpdates(locationListener);
                lmNetwork.removeUpdates(locationListener);
                lmGps = null;
                lmNetwork = null;
                // The status listener is cleared so onResume builds and registers a new one.
                myGPSStatusListener = null;
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the fragment currently shown to the user saves state on pause.
        if (!isVisibleToUser()) return;

        if (!waarnemingPrefs.isWijzigenWaarnemingModusPref() && isActiefFormulier() && isGeldigFormulier()) {
            if (bezoekdag == null) {
                this.bezoekdag = initBezoekdag();
            }
            // When the form does not belong to the visit day, the method returns here, and the
            // pending observation below is not stored either.
            if (formulier == null || bezoekdag == null || formulier.getId() != bezoekdag.getFormulierid()) {
                return;
            }
            BezoekdagService.updateFormulierEnBezoekdag(getMyActivity(), formulier, bezoekdag);
        }

        // bewaar de onderhanden zijnde waarneming
        if (huidigewaarneming.getNlnaam() != null) {
            // A blank or whitespace-only remark is stored as null rather than as an empty string.
            if (StringUtils.isEmpty(opmerkingenEditText.getText().toString().trim())) {
                huidigewaarneming.setOpmerkingen(null);
            } else {
                huidigewaarneming.setOpmerkingen(opmerkingenEditText.getText().toString().trim());
            }

            WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), huidigewaarneming);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the map skips all re-initialisation, so the entered fields stay as they
        // were. Only the GPS-off state of the location fields is refreshed.
        if (checkResumeFromMap()) {
            if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT)
                handleLocationFieldsGpsUit();
        } else {
            // Prefs are read again before the visibility check, so even a hidden fragment picks up
            // changed settings.
            initWaarnemingFragmentPrefs();
            initLocationManagerPrefs();

            if (!isVisibleToUser()) {
                return;
            }

            setGpslockStatusImageView();

            setFormuliertypeTextView();

            setNotificatieSignaal();

            // Returning from speech, photo or species info ends onResume here. Location listeners
            // are not registered again and the input fields are not refilled or reset.
            if (checkResumeFromSpeech()) return;

            if (checkResumeFromPhoto()) return;

            if (checkResumeFromSoortInfo()) return;

            if (areLocationListenersEnabled()) {
                registerLocationProviders();

                // The status listener is created only when none exists, so repeated resumes do not
                // register duplicates.
                if (myGPSStatusListener == null) {
                    myGPSStatusListener = new MyGPSStatusListener();
                    try {
                        if (lmGps != null) {
                            lmGps.addGpsStatusListener(myGPSStatusListener);
                            // toon direct de huidige satellietstatus
                            myGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                        }
                    } catch (SecurityException ignored) {
                    }
                }

            }

            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                vulInvoerSchermComponentenMetWaarneming(huidigewaarneming);

                // In edit mode with the GPS lock on ("1"), the save state is checked against the
                // last location actually used, not the latest fix.
                if (getGpslockstatusPref().equals("1"))
                    checkLocStatusAndSetOpslaanStatus(lastLocUsed);
                setWijzigingsActieUitgevoerd(false);
            } else {

                setToolbarTitle();

                reinitGpsnauwkeurigheidSpinner();

                // A form that has a creation timestamp gets its input fields reset on every resume
                // in new-observation mode.
                if (formulier.getAanmaaktimestamp() != null) {
                    reset();
                }

                if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                    hideKeyboardHandler();
                } else {
                    // isReturnFromBewerken is a one-shot flag. It hides the keyboard once after
                    // returning from editing and is then cleared.
                    if (isReturnFromBewerken) {
                        hideKeyboardHandler();
                        isReturnFromBewerken = false;
                    } else {
                        showKeyboardHandler();
                    }
                }
            }

            // Remembers the form that was active at this resume.
            oldformulier = formulier;
        }
    }

    private void resetGpsNauwkeurigheidSpinner() {
        // Goes back to automatic accuracy and clears any colour left on the accuracy text.
        gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.AUTOMATISCH.getIndex());
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(defaultTextColorThemePref);
    }

    private void reinitGpsnauwkeurigheidSpinner() {
        if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            // A locked accuracy carries over to the next new observation. Without a lock, a GPS
            // position uses automatic and any other position type uses 25 meters.
            if (gpsNauwkeurigheidLock) {
                // vergrendelde nauwkeurigheid overnemen
                gpsnauwkeurigheidSpinner.setSelection(gpsvergrendeldenauwkeurigheid.getIndex());
            }
            else {
                // automatisch bij gps positie, anders 25 meter
                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS)
                    gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.AUTOMATISCH.getIndex());
                else
                    gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getIndex());
            }
            // The location fields are redrawn so they match the selected accuracy.
            updateAllTheLocationFields(gpsErrorStatus, true);
        }
    }

    private void setGpsnauwkeurigheidSpinner() {
        // The stored gpslock value is turned into a string and matched against the short
        // descriptions of the accuracy enum.
        gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByOmschrijvingKort(String.valueOf(huidigewaarneming.getGpslock())).getIndex());
    }


    /**
     * Each resume flag is cleared when it is read, so it only affects the next resume.
     */
    private boolean checkResumeFromMap() {
        if (resumingFromMap) {
            resumingFromMap = false;
            return true;
        }
        return false;
    }

    /**
     * check if the fragment resumes from speech recognition
     * @return true if resuming from speech, after resetting speech and sound
     */
    private boolean checkResumeFromSpeech() {
        if (resumingfromSpeech) {
            resumingfromSpeech = false;
            // Speech and sound are reset before the keyboard state is restored.
            resetSpeechAndSound();
            if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                hideKeyboardHandler();
            }
            return true;
        }
        return false;
    }

    /**
     * check of het fragment terugkomt van het maken van een foto
     */
    private boolean checkResumeFromPhoto() {
        if (resumingfromPhoto) {
            hideKeyboardHandler();
            resumingfromPhoto = false;
            return true;
        }
        return false;
    }

    /**
     * check of het fragment terugkomt van de soortinformatie
     */
    private boolean checkResumeFromSoortInfo() {
        if (resumingfromSoortinfo) {
            hideKeyboardHandler();
            resumingfromSoortinfo = false;
            return true;
        }
        return false;
    }

    private void fixGPSProvider() {
        // Updates are only requested when there is a main activity and the GPS provider is
        // enabled.
        if (getMainActivity() != null && lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // The permission is requested only when neither fine nor coarse location has been
            // granted. The request asks for fine location only, and the method returns without
            // requesting updates.
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getMainActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                // Marks the main activity so it can handle the outcome of the permission request.
                getMainActivity().setMyGPSPermissionResult(true);

                return;
            }
            gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
            // Asks for a GPS update about every 1000 ms, with no minimum distance between updates.
            lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);

        }
    }

}
