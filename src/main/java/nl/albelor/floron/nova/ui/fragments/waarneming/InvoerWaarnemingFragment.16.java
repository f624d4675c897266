package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.core.content.ContextCompat;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.util.GPSTrackUtil;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel  {

    // ************************************************************************************************
    // ******************************************* DEBUG INFO *****************************************
    // ************************************************************************************************
    private static boolean ISGPSDEBUG = false;
    // ************************************************************************************************

    private WaarnemingPrefs waarnemingPrefs;
    private FormulierPrefs formulierPrefs;
    private LocationUtil locationUtil;
    private Activity myActivity;
    private GPSTrack gpsTrack;
    private View view;
    private Context context;
    private boolean satelliteStatusGPSPref;
    private Formulier formulier;
    private Bezoekdag bezoekdag;
    private String locatieProviderPref;
    private LocationManager lmGps;
    private Location previousGpsLoc;
    private Location lastLocUsed;
    private boolean mayDoValidTracklogEntries;
    private int waarnemingenteller;

    private static int gpsProviderCheckCounter = 1;

    private class PhotoOnClickListener implements View.OnClickListener {
        public void onClick(View view) {

            if (view.getId() == R.id.fotocamera) {
                // Huidige waarneming van het scherm in prefs bewaren voordat de camera wordt gestart
                WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), getHuidigewaarneming());

                // Bewaartype in prefs leegmaken
                PreferencesUtil.setStringPrefValue(null, getMyActivity(), "waarnemingbewaartype", "");

                //
                // Start camera
                startPhotoApp();
            }

        }
    }

    private class PhotoViewerOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            launchPhotoViewer();
        }
    }

    /**
     * Wisselt tussen het tonen van het aantal waarnemingen en het aantal soorten op het formulier.
     */
    private class AantalWaarnemingenOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (aantalwaarnemingeTextView != null) {
                // The label text itself holds the toggle state. Any text other than "Waarnemingen"
                // switches back to the observation count.
                if (StringUtils.equals(aantalwaarnemingenLabel.getText(), "Waarnemingen")) {
                    aantalwaarnemingenLabel.setText("Aantal soorten");
                    // The species count is fetched again on every tap. The observation count uses
                    // the held counter.
                    aantalwaarnemingeTextView.setText("  " + String.valueOf(WaarnemingDAO.getAantalSoortenOpFormulier(getMyActivity(), formulier)) + "  ");
                } else {
                    aantalwaarnemingenLabel.setText("Waarnemingen");
                    aantalwaarnemingeTextView.setText("  " + String.valueOf(waarnemingenteller) + "  ");
                }
            }
        }
    }

    private class MyLocationListener implements LocationListener {

        /**
         * A one-element array holds the distance in metres between the last used and the previous
         * location. The dialog reads it for the log line.
         */
        float[] dist = new float[1];

        // Aantal achtereenvolgende snelheidsoverschrijdingen; wordt na een keuze in de dialoog op nul gezet
        int achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

        /*
          Laat de gebruiker kiezen of de huidige track wordt vervolgd, een nieuwe track wordt aangemaakt,
          of het GPS-tracken wordt gestopt.
        */
        private void handleManualTrackRestart(GPSTrack track, final float trackDif) {
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_map_polyline_24);
            // The track difference is shown as a whole number; the fraction is dropped.
            String s = String.format(getResources().getString(R.string.msg_update_track), (int) trackDif);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_update_track_title)
                    .setMessage(s)
                    .setNegativeButton(R.string.msg_update_track_btn_vervolgen, (di,i)->
                    {
                        // Tracklog entries are allowed again after the user chooses to continue
                        // the current track.
                        mayDoValidTracklogEntries = true;

                        //
                        // Snelheid uit afgelegde afstand en tijdsverschil (in hele seconden) tussen de opnames
                        double snelheid = dist[0] / ((lastLocUsed.getTime()-previousGpsLoc.getTime()) / 1000L);
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), track, locationUtil, lastLocUsed, dist[0], snelheid);

                        //
                        // Reset teller snelheidsoverschrijdingen
                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    })
                    .setPositiveButton(R.string.msg_update_track_btn_aanmaken, (di, i)->
                    {
                        // Tracklog entries are also allowed again when the user chooses to start a
                        // new track.
                        mayDoValidTracklogEntries = true;

                        //
                        // Nieuwe track aanmaken vanaf de laatste locatie
                        gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier, bezoekdag = initBezoekdag(), lastLocUsed);
                        // The new track is stored as the last active track, and the prefs returned
                        // replace the held formulierPrefs.
                        formulierPrefs = GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);

                        // The first log line of a new track has distance 0 and speed 0, because
                        // there is no previous point in that track yet.
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil, lastLocUsed, 0, 0);

                        //
                        // Reset teller snelheidsoverschrijdingen
                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    })
                    .setNeutralButton(R.string.msg_update_track_btn_annuleren, (di, i)-> stopGPSTracking())
                    .setIcon(icon)
                    .show();
        }

        boolean isLocationEnabled(Context context) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:isLocationEnabled ENTER");
            int locationMode = 0;
            String locationProviders;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                // If the setting cannot be read, locationMode stays 0. That equals
                // LOCATION_MODE_OFF, so location is then reported as disabled.
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            }else{
                // Before KitKat there is no location mode. An empty or null list of allowed
                // providers counts as location being off.
                locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }

        }

        @Override
        public void onProviderDisabled(String s) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:onProviderDisabled ENTER");

            // The last used location is cleared before the error button and the fields are
            // updated, so they no longer show a stale position.
            lastLocUsed = null;

            // Locatie in de instellingen uit: GPSUIT, anders: GEENGPSSIGNAAL
            if (!isLocationEnabled(context)) {
                updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);

            }else{
                updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);

            }

            // Alle locatievelden opnieuw zetten
            updateAllTheLocationFields(getGpsErrorStatus(), true);
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onProviderDisabled EXIT");
        }

        @Override
        public void onProviderEnabled(String s) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:onProviderEnabled ENTER");
            updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);

            // GPS is set up again whenever the provider comes back, after the error button has
            // been set to no signal.
            initGPS();
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onProviderEnabled EXIT");
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onStatusChanged ENTER");

            //
            // In wijzigmodus de GPS-status niet verwerken
            if(waarnemingPrefs.isWijzigenWaarnemingModusPref()){
                return;
            }

            // Provider status changes only update the error button and fields when the GPS lock
            // preference is "0". The save status below is checked in every case.
            if (getGpslockstatusPref().equals("0")) {
                switch (i) {
                    case LocationProvider.OUT_OF_SERVICE:
                        if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS UIT:" + s);
                        updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);
                        setGpslocatieTextViews(0, 0, 0);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS GEPAUZEERD:" + s);
                        break;
                    case LocationProvider.AVAILABLE:
                        // This falls through to default, which does nothing further.
                        updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                    default:
                        break;
                }
            }

            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS STATUS GEWIJZIGD:" + s + " (status: " + i + ")");
            // This runs on every status change outside edit mode, including when the lock
            // preference is not "0".
            checkLocStatusAndSetOpslaanStatus(lastLocUsed);
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onStatusChanged EXIT");
        }
    }

    private class MyGPSStatusListener implements GpsStatus.Listener {

        public void onGpsStatusChanged(int event) {

            //
            // Eerst de status ophalen
            GpsStatus gpsStatus = null;

            try {
                // Events that arrive without a location manager are ignored.
                if (lmGps == null) {
                    return;
                }
                // If permission is missing, the SecurityException leaves gpsStatus null, and the
                // event is then ignored.
                gpsStatus = lmGps.getGpsStatus(null);
            }catch(SecurityException se){
                // negeren
            }
            if (gpsStatus == null) {
                return;
            }

            //
            // Check de updates
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                int used = 0;
                int total = 0;

                for (GpsSatellite g : gpsStatus.getSatellites()) {
                    g.getSnr();
                    if (g.usedInFix()) {
                        used++;
                    }
                    total++;
                }

                // The accuracy field is shown again as soon as at least one satellite is used in
                // the fix.
                if (used > 0 && getLocatieViewControler().getGpslocatienauwkeurigheidTextView().getVisibility() == View.INVISIBLE) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }

                //
                // Satellietstatus alleen tonen als de voorkeur aan staat en er satellieten zichtbaar zijn
                if (satelliteStatusGPSPref && total != 0) {

                    // Zeros are shown only while there is no location, no satellite in the fix and
                    // no first fix yet.
                    if (lastLocUsed == null && used == 0 && gpsStatus.getTimeToFirstFix() == 0) {

                        setGpslocatieTextViews(0, 0, 0);

                    }else {

                        //
                        // Aantal satellieten in de fix ten opzichte van het aantal zichtbare, geschaald naar 0..10
                        int waardeAantalSatellieten = (used * 10) / total;

                        // Om de 5 keer zonder satellieten in de fix de GPS-provider opnieuw instellen
                        if (lmGps != null && used == 0 && gpsProviderCheckCounter % 5 == 0) {
                            // In edit mode with lock preference "0", the location text is set back
                            // to searching before the provider is reset.
                            if(waarnemingPrefs.isWijzigenWaarnemingModusPref() && StringUtils.equals(getGpslockstatusPref(), "0")) {
                                getLocatieViewControler().getGpslocatieTextView().setText(R.string.invoersoort_gpslocatie_zoeken);
                                setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                setGpslocatieLabel(lastLocUsed, "");
                            }

                            fixGPSProvider();

                            gpsProviderCheckCounter = 1;
                        }
                        // This runs on every satellite status event that reaches this point,
                        // whether or not the provider was just reset.
                        gpsProviderCheckCounter++;

                        //
                        // Aantal satellietsymbolen in het label tonen
                        if(total>0) {
                            if (waardeAantalSatellieten >= 5) {
                                // The label is rewritten only when its symbol count differs from
                                // the new value. This avoids setting the same text on every status
                                // event.
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 5) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 4) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 4) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 3) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 3) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 2) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 2) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 1) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 1) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0");
                                }
                            } else {
                                // The red searching state is shown only when the location provider
                                // preference is "0".
                                if (StringUtils.equals(locatieProviderPref, "0")) {
                                    setGPSLocatieViewsColor(Color.RED);
                                    getLocatieViewControler().getGpslocatieTextView().setText(R.string.invoersoort_gpslocatie_zoeken);
                                    setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                    setGpslocatieLabel(lastLocUsed, "");
                                }
                            }
                        }
                    }

                }else if (used > 0 && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS && !StringUtils.equals(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "Locatie")) {

                    //
                    // Label zonder satellietsymbolen
                    setGpslocatieLabel(lastLocUsed,"");

                }
            }
        }



    }

}
