package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.WebActivity;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.AndroidPermissionUtil;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.MapUtil;
import nl.albelor.floron.nova.util.MyStringUtils;
import nl.albelor.floron.nova.util.NetworkUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private static boolean ISGPSDEBUG = false;

    // variables
    private FormulierPrefs formulierPrefs;
    private GpslockOnClickListener gpslockOnClickListener;
    private Waarneming huidigewaarneming;
    private String infoMessage;
    private String infoTitle;
    private Location lastGpsLoc;
    private Location lastKaartGpsLoc;
    private Location lastLocUsed;
    private LocationUtil locationUtil;
    private boolean mayDoValidTracklogEntries;
    private Activity myActivity;
    private boolean oneClickWasSavedActionDone;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private View view;
    private String streeplijstPrimaireSoortnaamPref;
    private StreeplijstRecyclerViewFragment streeplijstRecyclerViewFragment;
    private WaarnemingPrefs waarnemingPrefs;
    private long mLastGpslockOnClickListenerClickTime;
    private ArrayList<String> currentWaarnemingImagesList;

    // Classes
    private class InfoSoortOnClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // Species information is an online page, so nothing happens without internet access.
            if (!NetworkUtil.heeftInternetToegang(getMyActivity())) return;

                if ((huidigewaarneming != null)
                        && StringUtils.isNotEmpty(huidigewaarneming.getNlnaam())) {

                        Intent intent = new Intent(getMyActivity(), WebActivity.class);
                        String url;

                        // samenstellen en aparte behandeling paddenstoelen en weekdieren

                        if (StringUtils.equals(huidigewaarneming.getSoortgroep(),
                                SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                            // Paddenstoelen numbers are padded to four digits and the first digit
                            // is dropped. Example: slnummer 42 gives "0042", then "042". A number
                            // of 10000 or more stays longer than four digits, so the cut then
                            // drops a real digit.
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=" +
                                    String.format("%04d", huidigewaarneming.getSlnummer()).substring(1);
                        } else if (StringUtils.equals(huidigewaarneming.getSoortgroep(),
                                SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) {
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=S" +
                                    String.format("%04d", huidigewaarneming.getSlnummer()).substring(2);
                        } else {
                            // Other groups use the number padded to four digits unchanged.
                            // Example: 7 gives "0007".
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=" + String.format("%04d", huidigewaarneming.getSlnummer());
                        }

                        intent.putExtra("url", url);
                        // A preference value of "0" shows the Dutch name as title. Any other value
                        // shows the formatted scientific name.
                        if (StringUtils.equals(streeplijstPrimaireSoortnaamPref,"0")) {
                            intent.putExtra("title", huidigewaarneming.getNlnaam());
                        } else {
                            intent.putExtra("title", MyStringUtils.getformattedSpeciesname(huidigewaarneming.getWtnaam()));
                        }
                        startActivityForResult(intent, 8);


                    }
        }
    }

    private class GpslockOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The map is started 100 ms later, after the current click has been handled.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent startMapActivity = null;
                    // From API 23 location access is a runtime permission. Without it permission
                    // is requested with code 101 and the map is not opened in this pass.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!AndroidPermissionUtil.canAccessLocation(getMainActivity())) {
                            requestPermissions(AndroidPermissionUtil.LOCATION_PERMS, 101);
                        } else {
                            startMapActivity = getMapIntentWithBundle();
                            startActivityForResult(startMapActivity, 9);
                        }
                    } else {
                        startMapActivity = getMapIntentWithBundle();
                        startActivityForResult(startMapActivity, 9);
                    }
                }
            }, 100);
        }

        /**
         * Chooses the centre and accuracy passed to the map. Where no GPS position is available,
         * it passes 0.0 for latitude, longitude and accuracy.
         */
        private Intent getMapIntentWithBundle() {

            Bundle bundle;

            // request for a new waarneming
            if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                // For a new waarneming with GPS shown, the last used fix is passed, but only when
                // GPS is not switched off and a fix exists.
                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) { // GPS position is visible

                    if ((gpsErrorStatus != GPSErrorStatusEnum.GPSUIT) && (getLastLocUsed() != null)) {

                        // determine current latlon of gps
                        bundle = (getLastLocUsed() != null) ? MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING) : MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);

                    } else {
                        bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);
                    }
                } else {
                    // When the map position is shown, lastKaartGpsLoc gives the coordinates but
                    // the accuracy still comes from lastLocUsed. Both must be set here.
                    bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastKaartGpsLoc.getLatitude(), lastKaartGpsLoc.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);
                }
            } else {
                // request from wijzigenwaarnemingfragment

                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                    bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastKaartGpsLoc.getLatitude(), lastKaartGpsLoc.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                } else {

                    // When editing with unlocked GPS the live fix is used. When GPS is locked, the
                    // stored coordinates and accuracy of the waarneming are used.
                    if (isGpsUnlocked()) {
                        bundle = (getLastLocUsed() != null) ? MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) : MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                    } else {
                        bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(),
                                huidigewaarneming.getLatitude(),
                                huidigewaarneming.getLongitude(),
                                huidigewaarneming.getNauwkeurigheid(), getGpslockstatusPref(),
                                StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                    }
                }
            }

            return MapUtil.getMapIntent(getMainActivity(), bundle);
        }


    }

    private class InfoOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
            builder.setMessage(infoMessage).setCancelable(
                    false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            builder.setTitle(infoTitle);
            AlertDialog alert = builder.create();
            alert.show();

            // The message TextView exists only after show(), so its text size is set after the
            // dialog is displayed.
            final TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextSize(16);

        }

    }

    private class InvoerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.errorButton) {
                toonAlertErrorDialogInvoer();
            } else if (id == R.id.opslaanButton) {

                    // The first save click after oneClickWasSavedActionDone was set only clears
                    // the flag and saves nothing.
                    if (oneClickWasSavedActionDone) {
                        // button already pushed
                        oneClickWasSavedActionDone = false;
                    } else if (autoComplete.getText().toString().isEmpty()) {

                        if (opslaanButton.getColor() == view.getResources().getColor(R.color.orange)){
                            Toaster.showColoredToast(getMyActivity(),
                                    Toast.LENGTH_LONG,
                                    Toast.LENGTH_LONG,
                                    getMyActivity().getResources().getString(R.string.msg_opslaanbutton_nog_geen_soort_gekozen_bij_fotos),
                                    0,
                                    R.drawable.background_info);
                        } else {
                            enableOpslaanButton(false);
                        }

                    } else {

                        String abundantie = abundantieEditText.getText().toString();

                        // An empty abundance is saved as 1, and the field is updated so the form
                        // shows what was stored.
                        if (StringUtils.isEmpty(abundantie)) {
                            abundantie = "1";
                            abundantieEditText.setText(abundantie);
                        }

                        boolean saveWaarnSuccess = false;
                        // een bestaande waarneming moet wel gewijzigd worden
                        if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) { // opslaan modus naar aanleiding wijzigen waarneming
                            saveWaarnSuccess = updateWaarneming();

                            if (saveWaarnSuccess) {
                                giveNotificationSignal(true);
                                // After a successful edit the fragment returns to a fresh
                                // waarneming, and its image list is emptied so photos do not carry
                                // over.
                                huidigewaarneming = getNieuweWaarneming(); // de huidige waarneming terugzetten naar een nieuwe waarneming

                                currentWaarnemingImagesList.clear();

                                if (waarnemingPrefs.isKopierenWaarnemingModusPref()) {
                                    Snackbar.make(
                                            view,
                                            R.string.msg_wijziging_kopie_opgeslagen,
                                            Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                                } else {
                                    Snackbar.make(
                                            view,
                                            R.string.msg_wijziging_opgeslagen,
                                            Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                                }

                                // The GPS accuracy setting used for new entries is restored after
                                // an edit, but only when one was stored.
                                if (getGpspvergrendeldenauwkeurigheidNieuweWaarneming() != null) {
                                    setGpsvergrendeldenauwkeurigheid(getGpspvergrendeldenauwkeurigheidNieuweWaarneming());
                                }
                                reset();
                                switchToPageViewPager(2); // switch back to waarnemingenlijst
                            } else {
                                giveNotificationSignal(false);
                            }
                        } else {
                            // opslaan modus naar aanleiding nieuwe waarneming
                            saveWaarnSuccess = opslaanWaarneming();

                            if (saveWaarnSuccess) {
                                giveNotificationSignal(true);

                                // In start mode 2 the track log begins with the first saved
                                // waarneming. The flag makes the notice appear only once.
                                if ((formulierPrefs.getStartmodusGPSTrack() == 2) && !mayDoValidTracklogEntries) {
                                    // informeer over de start van de track
                                    mayDoValidTracklogEntries = true;
                                    getMyActivity().runOnUiThread(() -> {
                                        Toaster.showColoredToast(
                                                getMyActivity(),
                                                Toast.LENGTH_LONG,
                                                Toast.LENGTH_LONG,
                                                getMyActivity().getResources().getString(R.string.msg_formulier_start_track_bij_waarneming),
                                                0,
                                                R.drawable.background_info);
                                    });
                                }

                                currentWaarnemingImagesList.clear();
                                if (streeplijstRecyclerViewFragment != null)
                                    streeplijstRecyclerViewFragment.laatstePositieBijWijzigen = 0; // reset signaalwaarde, in het geval van streeplijst

                                reset();
                            } else {
                                giveNotificationSignal(false);
                            }
                        }

                    }
            }

        }


    }

    private class DummyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // Clicks less than 3000 ms after the last accepted one are ignored, so a double tap
            // cannot open the map or the progress dialog twice.
            if (SystemClock.elapsedRealtime() - mLastGpslockOnClickListenerClickTime < 3000L) {
                Log.d("NOVA", "Dubbelklik van kaartbutton ondervangen.");
                return;
            }

            getMainActivity().runOnUiThread(() -> {
                gpsPositieKaartProgressDialog = new ProgressDialog(getMyActivity(), R.style.customProgressDialog);
                gpsPositieKaartProgressDialog.setCancelable(false);
                gpsPositieKaartProgressDialog.setMessage(getMyActivity().getResources().getString(R.string.msg_laden_kaart_title));
                gpsPositieKaartProgressDialog.show();
            });

            // The time is stored only for accepted clicks. Ignored clicks therefore do not extend
            // the 3000 ms window.
            mLastGpslockOnClickListenerClickTime = SystemClock.elapsedRealtime();
            gpslockOnClickListener.onClick(view);
        }

    }

    private class MyLocationListener implements LocationListener {

        float dist[] = new float[1];
        int achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

        @Override
        public void onLocationChanged(final Location loc) {

            if (loc == null) {
                return;
            }

            if (ISGPSDEBUG)
                Log.d("NOVA", "GPSPATH - GPSDEBUG:onLocationChanged ENTER");

            // With automatic accuracy a fix only replaces lastGpsLoc when LocationUtil judges it
            // better. With a locked accuracy every new fix is taken as is.
            boolean isBetterLocation =
                    (gpsvergrendeldenauwkeurigheid == GPSNauwkeurigheidEnum.AUTOMATISCH) ?
                            LocationUtil.isBetterLocation(loc, lastGpsLoc) : true;

            if (isBetterLocation) { // in manual accuracy case always use new location

                if (ISGPSDEBUG)
                    Log.d("NOVA", "GPSDEBUG:LOCATION CHANGED: Result isBetterLocation: using new");
                lastGpsLoc = loc;
            } else {
                if (ISGPSDEBUG)
                    Log.d("NOVA", "GPSDEBUG:LOCATION CHANGED: Result isBetterLocation: using old");
            }

			/* actually update values gui */
            locationUtil.setLocWSG84(lastGpsLoc);

            // lastLocUsed follows the position source shown on screen: the live GPS fix, or the
            // point last picked on the map.
            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                lastLocUsed = lastGpsLoc;
            } else {
                lastLocUsed = lastKaartGpsLoc;
            }

            // The text fields, the save-button state and the error button all read the same
            // lastLocUsed, so they stay consistent with each other.
            setGPSCoordinatesOnTextFields(lastLocUsed);

            checkLocStatusAndSetOpslaanStatus(lastLocUsed);

            updateGPSErrorButton(gpsErrorStatus);

            if (ISGPSDEBUG)
                Log.d("NOVA", "GPSDEBUG:onLocationChanged EXIT");

        }

        /**
         * Clears every persisted track setting, then reloads the prefs so this object does not
         * keep stale values.
         */
        public void stopGPSTracking() {

            stopGpsTrackingSchedulers();
            formulierPrefs.persistFormulierlijstLock(false);
            formulierPrefs.persistRunningGPSTrack(false);
            formulierPrefs.persistStartmodusGPSTrack(0);
            formulierPrefs.persistEndmodusGPSTrack(3);
            formulierPrefs.persistLaatstActieveTrackId(-1);
            formulierPrefs = formulierPrefs.reload(); // re-initialize the prefs object
            setMayDoValidTracklogEntries(0);

            // update formulierlijstfragment
            NovaPagerAdapter novaPagerAdapter = (NovaPagerAdapter) ((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter();
            FormulierlijstFragment formulierlijstFragment = ((FormulierlijstFragment) novaPagerAdapter.getRegisteredFragment(0));
            // The form list is refreshed only when it is visible.
            if (formulierlijstFragment.isVisible())
                formulierlijstFragment.refreshFormulierenLijst();
        }
    }

}
