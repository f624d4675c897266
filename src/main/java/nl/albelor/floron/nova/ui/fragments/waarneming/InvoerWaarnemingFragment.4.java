package nl.albelor.floron.nova.ui.fragments.waarneming;
import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.LocatieDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.ui.helper.ZeldzameSoortHelper;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.widget.CircleButton;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private WaarnemingPrefs waarnemingPrefs;

    private FormulierPrefs formulierPrefs;

    // Speech to text
    private SpraakInvoerHelper speechHelper;

    private Formulier formulier;
    private Soort autoCompletSelectedSoort;

    // Views
    private View view;

    // Locatie properties
    private int defaultTextColorThemePref;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private boolean hasnotShownGPSActivationDialog;
    private LocationUtil locationUtil;
    private Location lastLocUsed;
    private boolean satelliteStatusGPSPref;

    // Locatie manager
    private LocationManager lmGps;              // GPS

    private LocationManager lmNetwork;          // Network
    private LocationListener locationListener;

    // Waarneming
    private List<String> soortnamenNLLijst;
    private List<String> soortnamenWTLijst;
    private String[] soortnamenNLArray;
    private String[] soortnamenWTArray;
    private ArrayList<Organisme> organismeLijst;
    private ArrayList<Substraat> substraatLijst;
    private String[] habitatShortArray;
    private String[] habitatExtendedArray;
    private ArrayList<String> habitatShortArrayList;
    private ArrayList<String> habitatExtendedArrayList;

    private List<Soort> soortenlijstWTgesorteerd;
    private List<Soort> soortenlijstNLgesorteerd;


    // Waarneming media
    private ArrayList<String> currentWaarnemingImagesList;


    private boolean actiefFormulier, ongeldigFormulier;

    private void setActiefFormulier(boolean actiefFormulier) {
        this.actiefFormulier = actiefFormulier;
    }

    private boolean isOngeldigFormulier() {
        return ongeldigFormulier;
    }

    private void setOngeldigFormulier(boolean ongeldigFormulier) {
        this.ongeldigFormulier = ongeldigFormulier;
    }

    private void checkNotificationPolicy() {
        // Bij spraakinvoer is toegang tot het notificatiebeleid nodig
        if (waarnemingPrefs.isSpraakInvoerPref() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .isNotificationPolicyAccessGranted()) {
            // Opens the system settings screen; access is not granted here, so this check repeats
            // on each call until the user allows it.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    private void initSpraakinvoer() {
        if ( speechHelper == null ) {
            speechHelper = new SpraakInvoerHelper(getMyActivity());
        }
        // Voice input here recognises species only, not genus names.
        speechHelper.setGenusRecognition(false);
        spraakButton = (CircleButton) view.findViewById(R.id.speechButton);
        spraakButton.adjustToScreenSize(R.id.speechButton);
        if ( !waarnemingPrefs.isSpraakInvoerPref() ) {
            spraakButton.setVisibility(View.INVISIBLE);
        } else {
            spraakButton.setVisibility(View.VISIBLE);
        }
    }

    private void adjustOneClickSaveScreen(int visible) {
        if ( waarnemingPrefs.isSnelleInvoerModusPref() ) {
            if ( waarnemingPrefs.isOneClickSavePref() ) {
                // Bijzondere of zeldzame soorten kunnen van one-click opslaan worden uitgesloten
                if ( autoCompletSelectedSoort != null && (StringUtils.equals("a",
                        autoCompletSelectedSoort.getStreeplijststatus())
                        && waarnemingPrefs.isOneClickExcludeSpecialPref()
                        || ZeldzameSoortHelper.isZeldzameSoort(autoComplete, autoCompletSelectedSoort)
                        && waarnemingPrefs.isOneClickExcludeRarePref()) ) {
                    waarnemingTableRow3b.setVisibility(View.VISIBLE);
                } else {
                    waarnemingTableRow3b.setVisibility(View.GONE);
                }
                if ( waarnemingPrefs.isOneClickHideSavebuttonPref() ) {
                    // In one-click mode with a hidden save button, GONE is turned into INVISIBLE
                    // so the button keeps its layout space.
                    if ( visible == View.GONE ) {
                        opslaanButton.setVisibility(View.INVISIBLE);
                    } else {
                        opslaanButton.setVisibility(visible);
                    }
                }
            } else {
                waarnemingTableRow3b.setVisibility(View.VISIBLE);
            }
        }
    }

    private Waarneming getNieuweWaarneming() {
        // Each new observation gets a random UUID and an "appname-version" source tag, and is
        // stored at once in the preferences as the one in progress.
        Waarneming waarneming = new Waarneming(getMyActivity().getResources().getString(R.string.app_name) + "-"
                + getMyActivity().getResources().getString(R.string.app_version), formulier.getSoortgroep(),
                String.valueOf(UUID.randomUUID()));
        // Images from the previous observation are cleared so they are not attached to the new
        // one.
        currentWaarnemingImagesList.clear();
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), waarneming);
        return waarneming;
    }

    public void inlezenBundlelijsten(Bundle b) {

        // The returned list is not kept; only the read of the "ndffcodesLijst" entry happens.
        b.getParcelableArrayList("ndffcodesLijst");

        soortnamenNLLijst = b.getStringArrayList("soortnamenNLLijst");
        soortnamenWTLijst = b.getStringArrayList("soortnamenWTLijst");

        soortnamenNLArray = b.getStringArray("soortnamenNLArray");
        soortnamenWTArray = b.getStringArray("soortnamenWTArray");

        soortenlijstNLgesorteerd = b.getParcelableArrayList("soortenlijstNLgesorteerd");
        soortenlijstWTgesorteerd = b.getParcelableArrayList("soortenlijstWTgesorteerd");

        organismeLijst =  b.getParcelableArrayList("organismeLijst");
        // The list must hold at least one element: after sorting by description, index 0 is
        // relabelled "onbekend", so an empty list throws here and a null bundle entry fails on the
        // sort.
        Collections.sort(organismeLijst, Organisme::compareByOmschrijving);
        // eerste organisme krijgt de omschrijving 'onbekend'
        Organisme orgnld = organismeLijst.get(0);
        orgnld.setOmschrijving("onbekend");
        organismeLijst.set(0, orgnld);

        substraatLijst = b.getParcelableArrayList("substraatLijst");
        habitatShortArray = b.getStringArray("habitatShortArray");
        habitatExtendedArray = b.getStringArray("habitatExtendedArray");

        // Both habitat arrays must be present in the bundle; Arrays.asList on a null array throws.
        // The copies into ArrayList make the lists resizable, unlike the fixed-size view
        // Arrays.asList returns.
        habitatShortArrayList = new ArrayList<>(Arrays.asList(habitatShortArray));
        habitatExtendedArrayList = new ArrayList<>(Arrays.asList(habitatExtendedArray));
    }

    public LocationManager getLmGps() {
        return lmGps;
    }


    /**************** gps ************************/


    public void initGPS() {
        hasnotShownGPSActivationDialog = true;

        if ( locationUtil == null ) {
            locationUtil = new LocationUtil();
        }

        // Geef GPS manager vrij
        if (getMainActivity() != null && lmGps != null && this.locationListener != null) {
            // Without either location permission the method returns here, before new managers, the
            // listener and the lock state are set up, so the rest of the GPS setup is skipped for
            // this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission( getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION )
                             != PackageManager.PERMISSION_GRANTED
                    &&
                             ContextCompat.checkSelfPermission( getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION )
                                != PackageManager.PERMISSION_GRANTED) {
                return;


            } else {
                // The old listener is detached before a new MyLocationListener replaces it;
                // otherwise the previous listener would keep receiving updates and could no longer
                // be removed.
                lmGps.removeUpdates(this.locationListener);
            }
        }

        // This removal is not guarded by the permission check above, so it runs even when the GPS
        // branch was not reached.
        if (lmNetwork != null && this.locationListener != null) {
            lmNetwork.removeUpdates(this.locationListener);
        }

        // Vraag GPS manager aan
        lmGps = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        lmNetwork = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new MyLocationListener();

        // Order matters: both calls use locationListener, so it must be assigned first.
        initLocationManagerPrefs(); // needs locationListener
        registerLocationProviders(); // needs locationListener
        gpsvergrendeldenauwkeurigheid = GPSNauwkeurigheidEnum.AUTOMATISCH;
        // Lock status "0" means no locked position; the live GPS label is shown and the accuracy
        // text is hidden.
        if (StringUtils.equals(getGpslockstatusPref(),"0")) {
            setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
            setGpslocatieLabel(lastLocUsed, "");
            if (!lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);
                // Inside the branch where the status was just checked to be "0", this test for "1"
                // cannot match, so the reset and colour change below do not run from here.
                if (StringUtils.equals(getGpslockstatusPref(),"1")) {
                    setGpslockstatusPref("0");
                    PreferencesUtil.setStringPrefValue("LocatiePrefs", getMainActivity(), "gpslockstatusPref", getGpslockstatusPref());
                    setGPSLocatieViewsColor(defaultTextColorThemePref);
                }
                setGpslocatieTextViews(0, 0, 0);
            }
        } else {
            // Vergrendelde locatie uit de preferences halen
            locationUtil = LocatieDAO.retrieveLocatieFromPrefs(getMyActivity());
            lastLocUsed = locationUtil.getLocWSG84();
            setGpslocatieLabel(lastLocUsed, "");
            setLocatieTextViewLockStatusColor(true);
            setGpslocatieTextViews(locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude(), locationUtil.getLocRD().getAccuracy() );
            // The lock toast is suppressed while editing an existing observation.
            if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                Toaster.showGPSLockToast(view, getMyActivity(), getResources().getString(R.string.msg_gpslock));
            }
        }

        // A track still marked as running without a scheduler is taken as a restart of the device,
        // and the flag is stored so tracking can resume with its start mode.
        if ( formulierPrefs.isRunningGPSTrack() == true && gpsTrackingScheduler == null ) {
            updateGPSPrefs();
            MainPrefs.setAndroidRebooted(getMyActivity(), true);

            setMayDoValidTracklogEntries(formulierPrefs.getStartmodusGPSTrack());
        } else {
            MainPrefs.setAndroidRebooted(getMyActivity(), false);
        }

        // Runs in both lock states so the save button state follows the location now in use, which
        // may be null.
        checkLocStatusAndSetOpslaanStatus(lastLocUsed);

    }

    private void setGpslocatieLabel( String label ) {
        if ( label == null ) {
            getLocatieViewControler().getGpslocatieLabel().setText("Locatie");
        } else {
            getLocatieViewControler().getGpslocatieLabel().setText("Locatie " + label);
        }
    }

    private void setGpslocatieLabel(Location location, String extraLocatieInfo ) {

        // In map position mode the label text only resets when the extra info changes; icons show
        // lock, manual date and manual time.
        if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART ) {
            if (!StringUtils.equals(extraLocatieInfo,
                    getPreviousGpsLabelExtraText())) {
                getLocatieViewControler().getGpslocatieLabel()
                        .setText("Locatie");
                setPreviousGpsLabelExtraText(extraLocatieInfo);
            }
            getLocatieViewControler().getGpslocatiePositieIcon()
                    .setVisibility(View.VISIBLE);

            if (StringUtils.equals(getGpslockstatusPref(), "1")) {
                getLocatieViewControler().getGpslocatieLockIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieLockIcon()
                        .setVisibility(View.GONE);
            }

            if ( gpsPositionMarkerInfoHolder.isHasManualDate()) {
                getLocatieViewControler().getGpslocatieKalenderIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieKalenderIcon()
                        .setVisibility(View.GONE);
            }
            if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
                getLocatieViewControler().getGpslocatieTijdIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieTijdIcon()
                        .setVisibility(View.GONE);
            }
        } else {
            if (StringUtils.equals(getGpslockstatusPref(), "0")) {
                if (location == null) {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie");
                    // No location yet while unlocked starts the connection timer.
                    startGPSConnectTimer();
                } else if (StringUtils.equals(location.getProvider(), LocationManager.GPS_PROVIDER)) {
                    // A mock location is reported before satellite info, so mocked fixes are
                    // always labelled as such.
                    if (LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                        getLocatieViewControler().getGpslocatieLabel()
                                .setText("Locatie" + " (mock)");
                    } else if (satelliteStatusGPSPref) {
                        // Extra satellite text is shown only when it differs from the previous
                        // text; an empty text with an empty history gives the plain label.
                        if (StringUtils.isNotEmpty(extraLocatieInfo) &&
                                !StringUtils.equals(extraLocatieInfo, getPreviousGpsLabelExtraText())) {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie " + extraLocatieInfo);
                        } else if (StringUtils.isEmpty(extraLocatieInfo) &&
                                StringUtils.isEmpty(getPreviousGpsLabelExtraText())) {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie");
                        } else if (StringUtils.equals(
                                getLocatieViewControler().getGpslocatieLabel()
                                        .getText(),
                                "Locatie")) {
                            getLocatieViewControler().getGpslocatieLockIcon()
                                    .setVisibility(View.VISIBLE);
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie");
                        } else {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie "
                                            + getPreviousGpsLabelExtraText());
                        }
                    } else {
                        locatieViewControler.getGpslocatieLabel()
                                .setText("Locatie");
                    }
                } else if (StringUtils
                        .equals(location.getProvider(), LocationManager.NETWORK_PROVIDER)) {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie" + " (netwerk)");
                } else {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie");
                }

            } else {
                // Vergrendelde locatie: label "Locatie" met slotje
                getLocatieViewControler().getGpslocatieLabel().setText("Locatie");
                getLocatieViewControler().getGpslocatieLockIcon().setVisibility(View.VISIBLE);
            }
            // The previous extra text is only updated for non-empty info, so an empty update keeps
            // the last satellite text available for the label.
            if ( satelliteStatusGPSPref == true && StringUtils.isNotEmpty(extraLocatieInfo) ) {
                setPreviousGpsLabelExtraText(extraLocatieInfo);
            }
        }
    }




    /***********************************************/

    private void setAutocompleteActionVisibility( boolean visible ) {

        // Fast entry mode leaves these rows as they are; otherwise row 0a is always shown and the
        // other rows follow the flag.
        if ( visible == true ) {
            if ( !waarnemingPrefs.isSnelleInvoerModusPref() ) {
                waarnemingTableRow0a.setVisibility(View.VISIBLE);
                waarnemingTableRow1a.setVisibility(View.VISIBLE);
                waarnemingTableRow2a.setVisibility(View.VISIBLE);
                waarnemingTableRow1b.setVisibility(View.VISIBLE);
            }
        } else {
            if ( !waarnemingPrefs.isSnelleInvoerModusPref() ) {
                waarnemingTableRow0a.setVisibility(View.VISIBLE);
                waarnemingTableRow1a.setVisibility(View.GONE);
                waarnemingTableRow2a.setVisibility(View.GONE);
                waarnemingTableRow1b.setVisibility(View.GONE);
            }
        }
    }



    private void setWaarnemingDetailFields(int visible) {

            waarnemingTableRow1a.setVisibility(visible);

            // Rows 0b and 1b are forced visible when GONE, so hiding detail fields never hides
            // them; row 1a is set twice with the same value.
            if (waarnemingTableRow0b.getVisibility() == View.GONE) {
                waarnemingTableRow0b.setVisibility(View.VISIBLE);
            }
            if (waarnemingTableRow1b.getVisibility() == View.GONE) {
                waarnemingTableRow1b.setVisibility(View.VISIBLE);
            }

            waarnemingTableRow0a.setVisibility(visible);

            waarnemingTableRow1a.setVisibility(visible);
            waarnemingTableRow2a.setVisibility(visible);
            waarnemingTableRow3a.setVisibility(visible);
            waarnemingTableRow3b.setVisibility(visible);
            waarnemingTableRow4a.setVisibility(visible);
            waarnemingTableRow4b.setVisibility(visible);
            waarnemingTableRow5a.setVisibility(visible);
            waarnemingTableRow5b.setVisibility(visible);
            waarnemingTableRow6a.setVisibility(visible);
            waarnemingTableRow6b.setVisibility(visible);
            waarnemingTableRow7.setVisibility(visible);

            // In one-click mode with a hidden save button it stays INVISIBLE regardless of the
            // requested visibility.
            if ( waarnemingPrefs.isOneClickSavePref() && waarnemingPrefs.isOneClickHideSavebuttonPref() ) {
                opslaanButton.setVisibility(View.INVISIBLE);
            } else {
                opslaanButton.setVisibility(View.VISIBLE);
            }


            // Runs last so its substraat settings override the rows set above.
            setSpecialNMVFieldsettings(visible);
    }

    private void setSpecialNMVFieldsettings(int visible) {
        // Formuliertypes 90 t/m 110 zonder gekozen habitat
        if (formulier.getType() >= 90 && formulier.getType() <= 110 &&
                habitatSpinner.getSelectedItemPosition()==0) {
                        if (visible==View.GONE) {
                            waarnemingTableRow5a.setVisibility(View.VISIBLE);
                            waarnemingTableRow5b.setVisibility(View.VISIBLE);

                            substraatLabel.setVisibility(View.INVISIBLE);
                            substraatSpinner.setVisibility(View.INVISIBLE);
                        } else {
                            waarnemingTableRow5a.setVisibility(View.VISIBLE);
                            waarnemingTableRow5b.setVisibility(View.VISIBLE);

                            substraatLabel.setVisibility(View.VISIBLE);
                            substraatSpinner.setVisibility(View.VISIBLE);
                        }
        }
    }


    /**
     * Show options on toolbar depending on the input mode.
     *
     * @param menu the menu object
     */
    private void adjustOptionsMenuForView(Menu menu) {

        MenuItem miClearWaarnemingFields = menu.findItem(R.id.menuitem_clear_waarnemingvelden);
        MenuItem miUndoDeleteKopieObservationMode = menu.findItem(R.id.menuitem_undo_and_delete_kopie);
        MenuItem miUndoObservationMode = menu.findItem(R.id.menuitem_undo_wijziging);
        MenuItem miChangeToWaarnemingSnelModus = menu.findItem(R.id.menuitem_wissel_naar_snelle_invoermodus);
        MenuItem miChangeToWaarnemingNormalModus = menu.findItem(R.id.menuitem_wissel_naar_default_invoermodus);

        // verberg de menu items als het formulier geen appid heeft
        if( formulier.getAppid() == null ) {
            miClearWaarnemingFields.setVisible( false );
            miUndoDeleteKopieObservationMode.setVisible( false );
            miUndoObservationMode.setVisible( false );
            miChangeToWaarnemingSnelModus.setVisible( false );
            miChangeToWaarnemingNormalModus.setVisible( false );
            return;
        }

        if( !waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            if( miClearWaarnemingFields != null ) {
                miClearWaarnemingFields.setVisible( true );
            }
            if( miUndoDeleteKopieObservationMode != null ) {
                miUndoDeleteKopieObservationMode.setVisible( false );
            }
            if( miUndoObservationMode != null ) {
                miUndoObservationMode.setVisible( false );
            }
            if ( waarnemingPrefs.isSnelleInvoerModusPref() ) {
                if( miChangeToWaarnemingNormalModus != null ) {
                    miChangeToWaarnemingNormalModus.setVisible( true );
                }
                if( miChangeToWaarnemingSnelModus != null ) {
                    miChangeToWaarnemingSnelModus.setVisible( false );
                }
                // Fast entry mode hides the detail fields; one-click save then decides whether the
                // save button shows.
                setWaarnemingDetailFields( View.GONE );
                if ( waarnemingPrefs.isOneClickSavePref() == true) {
                    adjustOneClickSaveScreen( View.GONE );
                } else {
                    adjustOneClickSaveScreen( View.VISIBLE );
                }
            } else {
                if( miChangeToWaarnemingNormalModus != null ) {
                    miChangeToWaarnemingNormalModus.setVisible( false );
                }
                if( miChangeToWaarnemingSnelModus != null ) {
                    miChangeToWaarnemingSnelModus.setVisible( true );
                }
                setWaarnemingDetailFields( View.VISIBLE );
                adjustOneClickSaveScreen( View.VISIBLE );
            }
        } else {
            if( miClearWaarnemingFields != null ) {
                miClearWaarnemingFields.setVisible( false );
            }
            if ( waarnemingPrefs.isKopierenWaarnemingModusPref() ) {
                if( miUndoDeleteKopieObservationMode != null ) {
                    miUndoDeleteKopieObservationMode.setVisible( true );
                }
            } else {
                if( miUndoDeleteKopieObservationMode != null ) {
                    miUndoDeleteKopieObservationMode.setVisible( false );
                }
            }
            if( miUndoObservationMode != null ) {
                miUndoObservationMode.setVisible( true );
            }
            if( miChangeToWaarnemingNormalModus != null ) {
                miChangeToWaarnemingNormalModus.setVisible( false );
            }
            if( miChangeToWaarnemingSnelModus != null ) {
                miChangeToWaarnemingSnelModus.setVisible( false );
            }
            setWaarnemingDetailFields(View.VISIBLE);
            adjustOneClickSaveScreen( View.VISIBLE );
        }

        // The lite variant never offers switching between entry modes; this runs after the
        // branches above so it overrides them.
        if ( getMainPrefs().isNovaLite() ) {
            miChangeToWaarnemingSnelModus.setVisible( false );
            miChangeToWaarnemingNormalModus.setVisible( false );
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items from an earlier inflate are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_invoer_waarneming, menu);
        activeMenu = menu;

        // The item states follow the current preferences each time the menu is created.
        adjustOptionsMenuForView(activeMenu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setToolbarTitle();
    }

}
