package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.GPSPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.GPSTrackUtil;
import nl.albelor.floron.nova.util.LocationUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    /**
     * Formulier
     */
    private Formulier formulier;

    /**
     * Formulier prefs
     */
    private FormulierPrefs formulierPrefs;

    /**
     * Settings
     */
    private static boolean ISGPSDEBUG;
    private float lmLocationMinimalAccuracy;
    private float minGPSTrackingDistance;
    private float maxGPSTrackingSpeed;

    /**
     * De gps locaties
     */
    private Location previousGpsLoc;
    private Location lastLocUsed;

    /**
     * De bezoekdag
     */
    private Bezoekdag bezoekdag;

    /**
     * De gpstrack
     */
    private GPSTrack gpsTrack;

    /**
     * Util class voor locaties
     */
    private LocationUtil locationUtil;

    /** Het context */
    private Context context;

    /** De activity */
    private Activity myActivity;

    /* Mag er een tracklogregel worden weggeschreven */
    private boolean mayDoValidTracklogEntries;

    /** Is in kmh hok */
    private boolean isInKmhhok;

    private boolean isHandlingManualGPSTrackingRestart = false;

    /** Moet de GPS registratiemonitor worden gesloten */
    boolean shutdownMonitor;

    /**
     * Luisteraar voor locatiewijzigingen. Bepaalt of een GPS track wordt gestart, voortgezet, herstart of gestopt.
     * Een punt wordt alleen aan een track toegevoegd als de accuracy binnen lmLocationMinimalAccuracy valt, de
     * afstand tot het vorige punt minimaal minGPSTrackingDistance is en de snelheid onder maxGPSTrackingSpeed ligt.
     */
    private class MyLocationListener implements LocationListener {

        /**
         * Aantal opeenvolgende metingen met een te hoge snelheid. Boven de 3 wordt de GPS tracking gestopt.
         */
        int achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

        /**
         * Hergebruikte array voor de afstandsberekening
         */
        float[] dist = new float[1];

        /**
         * Registreer een GPS track
         */
        void registreerGPSTrack() {

            Log.d("NOVA:", "HERESTART");

            // Zonder eerste punt en met een te onnauwkeurige locatie kan er niet worden gestart
            if ((previousGpsLoc == null) && (lastLocUsed != null) &&
                    (lastLocUsed.getAccuracy() > lmLocationMinimalAccuracy)) {
                final String message = String.format(getResources().getString(R.string.msg_tracklog_startfout_oonnauwkeurig), lastLocUsed.getAccuracy());
                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                        Toast.LENGTH_LONG, 16, message, Toast.LENGTH_SHORT,
                        R.drawable.background_warning));

                // Is niet OK dus exit
                return;
            }

            /** Sluiten van de GPS monitor, indien nodig */
            if (shutdownMonitor) {
                closeGPSRegistreerMonitor();
            }

            writeGPSRegistreerMonitor("Registreer gpstrack: STRART");
            Log.d("NOVA", "Registreer gpstrack: STRART");
            gpsTrackingMonitorLastBeat = DateTime.now();


            /**
             * Alleen locaties die door GPS worden geleverd worden gebruikt
             */
            if ((lastLocUsed != null) && !org.apache.commons.lang3.StringUtils.equals(LocationManager.GPS_PROVIDER, lastLocUsed.getProvider())) {
                return;
            }

            /**
             * Er is al een vorige locatie: bepaal of het huidige punt wordt opgeslagen
             */
            if (previousGpsLoc != null && previousGpsLoc.getLatitude() != 0.0) {

                /** Tracklog variant binnen kmhok */
                if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                    // In mode 3 the write permission is recomputed on every fix from the RD
                    // position held by locationUtil, not from lastLocUsed directly, so
                    // locationUtil must already hold the current fix.
                    mayDoValidTracklogEntries = isRdLocationValid(1, locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude());

                    if (mayDoValidTracklogEntries) {

                        // Binnenkomst kmhok -> begin met opnemen
                        if (!isInKmhhok) {
                            // Entering the km-hok always creates a new track and a fresh
                            // bezoekdag. isInKmhhok makes sure this happens only once per entry
                            // and not on every fix inside.
                            gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                    bezoekdag = initBezoekdag(),
                                    lastLocUsed);
                            // The result of persistEndmodusGPSTrack replaces formulierPrefs, so
                            // later reads of the end mode see the stored value.
                            formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(1);
                            GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                    lastLocUsed, 0.0, 0.0);
                            achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                            isInKmhhok = true;
                        }

                    } else {

                        // Sluit track af indien in kmhok
                        if (isInKmhhok) {
                            // On leaving the km-hok, the exit point is stored only if it passes
                            // the same distance, accuracy and speed rules as a normal point. The
                            // track is marked as left either way.
                            Location.distanceBetween(previousGpsLoc.getLatitude(), previousGpsLoc.getLongitude(),
                                    lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), dist);

                            if (dist[0] >= minGPSTrackingDistance &&
                                    lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {

                                // Snelheid in km/u op basis van hele seconden
                                long timediffinsec = (lastLocUsed.getTime() - previousGpsLoc.getTime()) / 1000L;
                                // Speed in km/h from whole seconds: 50 m over 20 s gives 50/20*3.6
                                // = 9 km/h. Fixes under one second apart give timediffinsec 0, so
                                // the float division yields Infinity (or NaN for 0 m), which never
                                // passes the speed check.
                                double kmhdissing = dist[0] / timediffinsec * 3.6;

                                if (kmhdissing < maxGPSTrackingSpeed) {
                                    GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                            lastLocUsed, dist[0], kmhdissing);
                                    achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                                }
                            }

                            // Meldt exit uit kmhok
                            isInKmhhok = false;
                        }

                    }

                    /** Tracklog variant 2 */
                } else if (formulierPrefs.getStartmodusGPSTrack() == 2 && mayDoValidTracklogEntries) {

                    // Indien er nog geen track loopt, dan start track
                    if (formulierPrefs.getEndmodusGPSTrack() == 0) {
                        gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                bezoekdag = initBezoekdag(),
                                lastLocUsed);
                        GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);
                        // Unlike mode 3, the return value is dropped here and reload() refreshes
                        // the prefs instead, so the next fix sees end mode 1 and inserts no second
                        // track.
                        formulierPrefs.persistEndmodusGPSTrack(1);
                        formulierPrefs.reload();
                    }

                    // In mode 2 every fix that gets here is written with distance and speed 0.
                    // When the distance and speed checks below also pass, the same fix is written
                    // a second time with real values.
                    GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                            lastLocUsed, 0.0, 0.0);
                    achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

                }

                Log.d("NOVA", "Registreer gpstrack: VOOR BESLISSING");
                writeGPSRegistreerMonitor("Registreer gpstrack: VOOR BESLISSING");

                // Afstand tussen vorige locatie en huidige locatie
                Location.distanceBetween(previousGpsLoc.getLatitude(), previousGpsLoc.getLongitude(),
                        lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), dist);

                writeGPSRegistreerMonitor("Registreer gpstrack: Distance:" + dist[0] + " (last accuracy: " + lastLocUsed.getAccuracy() + ")");

                // Afstand en accuracy moeten binnen de grenzen vallen
                if (dist[0] >= minGPSTrackingDistance &&
                        lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {

                    Log.d("NOVA", "Registreer gpstrack: PASSED distance and accuray check");

                    // Snelheid in km/u op basis van hele seconden
                    long timediffinsec = (lastLocUsed.getTime() - previousGpsLoc.getTime()) / 1000L;
                    // Same km/h formula as the km-hok exit branch: 50 m in 20 s gives 3.6 * 2.5 =
                    // 9 km/h. A gap under one second divides by zero, and the Infinity result
                    // counts as a speed overrun while a track exists.
                    double kmhdissing = 3.6 * (dist[0] / timediffinsec);

                    if (kmhdissing < maxGPSTrackingSpeed) {

                        Log.d("NOVA", "Registreer gpstrack: PASSED speed check:" + "(speed:" + kmhdissing + ")");

                        /** Log dit punt alleen als tracklogregels mogen worden weggeschreven */
                        if (mayDoValidTracklogEntries) {
                            Log.d("NOVA", "Registreer gpstrack: PASSED may do tracklog entries");
                            GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                    lastLocUsed, dist[0], kmhdissing);
                            writeGPSRegistreerMonitor("Registreer gpstrack: Wrote: " + locationUtil.getLocRD().getLongitude() + "/" + locationUtil.getLocRD().getLatitude());
                        }

                    } else {
                        Log.d("NOVA", "Registreer gpstrack: NOT PASSED speed check:" + "(speed:" + kmhdissing + ")");

                        // Overruns are counted only while a track object exists, so speed spikes
                        // before the first track is created never stop tracking.
                        if (gpsTrack != null) {
                            achtereenvolgendaantalsnelheidsoverschrijdingen++;
                            // Only the fourth consecutive overrun stops tracking. Every accepted
                            // point, track start or km-hok entry resets the counter, so one slow
                            // fix in between restarts the count.
                            if (achtereenvolgendaantalsnelheidsoverschrijdingen > 3) {
                                stopGPSTracking();
                            }
                        }
                    }

                } else {
                    Log.d("NOVA", "Registreer gpstrack: NOT PASSED distance and accuray check");
                }

                // Debug
                if (ISGPSDEBUG) {
                    Log.d("NOVA", "GPSDEBUG:LOCATION: distance changed2=" + dist[0]);
                    Log.d("NOVA", "GPSDEBUG:LOCATION: previous:" + previousGpsLoc.getLatitude() + " " + previousGpsLoc.getLongitude());
                    Log.d("NOVA", "GPSDEBUG:LOCATION: current :" + lastLocUsed.getLatitude() + " " + lastLocUsed.getLongitude());
                }

                /**
                 * Eerste locatie: start een nieuwe track of zet de laatst actieve track van vandaag voort
                 */
            } else {

                Log.d("NOVA:", "HERE FIRST START");
                isHandlingManualGPSTrackingRestart = false;

                // Zorg dat vorige locatie van deze klasse is gezet en staat geregistreerd. We halen ook de
                // huidige GPS track op
                if (lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {
                    // previousGpsLoc is set only here and is never moved forward in this method.
                    // Distance and speed are therefore always measured from the first accepted
                    // fix.
                    previousGpsLoc = lastLocUsed;
                    gpsTrack = GPSTrackDAO.getLaatstActieveTrackVanFormulierVanVandaag(getMyActivity(), formulier);

                    boolean shouldInsertNewTrack = true;

                    /** Indien er een track actief is met een laatste logregel van vandaag, dan wordt bepaald
                     * of de bestaande track wordt voortgezet (dichtbij of na een reboot) of dat de gebruiker
                     * moet kiezen (ver weg)
                     */
                    if (gpsTrack != null) {
                        Log.d("NOVA:", "HERE3");
                        GPSTracklog laatstegpstracklog = GPSTrackDAO.getLaatsteTracklogregel(getMyActivity(), gpsTrack);

                        if (laatstegpstracklog != null) {

                            // Bepaal afstand tot laatste tracklog
                            Location.distanceBetween(lastLocUsed.getLatitude(), lastLocUsed.getLongitude(),
                                    laatstegpstracklog.getLatitude(), laatstegpstracklog.getLongitude(), dist);

                            // Alleen een tracklogregel van vandaag komt in aanmerking om voort te zetten
                            if (org.apache.commons.lang3.StringUtils.equals(laatstegpstracklog.getDatum(), DatumEnTijdUtils.getDate())) {

                                if (ISGPSDEBUG) {
                                    Log.d("NOVA", "Did we reboot:" + MainPrefs.isAndroidRebooted(context));
                                }

                                // A track is continued when the user is within the minimal
                                // new-track distance of the last logged point, or after a reboot
                                // regardless of distance. When far away, without a reboot, the
                                // user has to decide.
                                if (!(dist[0] <= GPSPrefs.getMinimalNewTrackDistance(getMyActivity())) &&
                                        !MainPrefs.isAndroidRebooted(context)) {

                                    // Ver van de laatste tracklog: de gebruiker kiest tussen herstarten en een nieuwe track
                                    if (formulierPrefs.getStartmodusGPSTrack() != 3) {
                                        mayDoValidTracklogEntries = false;
                                        // This flag stops the generic start-error toast below from
                                        // showing while the manual restart dialog is open.
                                        isHandlingManualGPSTrackingRestart = true;

                                        // dist is read later on the UI thread, so a following fix
                                        // that reuses this array could change the distance the
                                        // dialog shows.
                                        getMyActivity().runOnUiThread(() -> handleManualTrackRestart(gpsTrack, dist[0]));
                                    } else {
                                        isInKmhhok = isRdLocationValid(1, locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude());
                                        mayDoValidTracklogEntries = false;
                                        // In mode 3, when far from the last point, the old track
                                        // is kept and nothing is written until the km-hok branch
                                        // creates a new track on entry.
                                        shouldInsertNewTrack = false;
                                    }

                                } else {

                                    if (MainPrefs.isAndroidRebooted(context)) {
                                        // The reboot flag is cleared after it has been used once,
                                        // so only the first start after a reboot skips the
                                        // distance test.
                                        MainPrefs.setAndroidRebooted(getMyActivity(), false);
                                    }

                                    if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                                        isInKmhhok = isRdLocationValid(1, locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude());
                                        mayDoValidTracklogEntries = false;

                                    } else if (formulierPrefs.getStartmodusGPSTrack() == 2) {
                                        mayDoValidTracklogEntries = false;
                                    } else
                                        mayDoValidTracklogEntries = true;

                                    // Voeg niet toe, de bestaande track wordt voortgezet
                                    shouldInsertNewTrack = false;

                                }

                            }

                        }
                    }

                    // In modes 2 and 3 this is false when a track is continued, so the first point
                    // waits for the mode-specific branches.
                    if (mayDoValidTracklogEntries) {

                        if (ISGPSDEBUG) {
                            Log.d("NOVA", "GPSDEBUG:LOCATION: STARTUP registreerGPSTrack");
                        }

                        // Nieuwe track invoegen (tenzij wij hem wilden voortzetten)
                        if ((gpsTrack == null) || shouldInsertNewTrack) {
                            gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                    bezoekdag = initBezoekdag(),
                                    lastLocUsed);
                            formulierPrefs = GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);
                        }

                        // Eerste punt toevoegen aan tracklog
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                lastLocUsed, 0.0, 0.0);

                        // Controleer of de track is opgestart
                        GPSTracklog laatstegpstracklog = GPSTrackDAO.getLaatsteTracklogregel(getMyActivity(), gpsTrack);

                        // De toast notificatie
                        if ((gpsTrack == null) || ((laatstegpstracklog == null) && (formulierPrefs.getStartmodusGPSTrack() == 1))) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    null, null,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_startfout_onbekend),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_error));
                        } else {
                            // shouldInsertNewTrack stays true when no track from today was found,
                            // so this reports a new start. When it is false, the existing track
                            // was continued.
                            if (shouldInsertNewTrack) {
                                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                        Toast.LENGTH_LONG, 16,
                                        getMyActivity().getResources().getString(R.string.msg_tracklog_start_succesvol),
                                        Toast.LENGTH_LONG,
                                        R.drawable.background_info));
                            } else {
                                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                        Toast.LENGTH_LONG, 16,
                                        getMyActivity().getResources().getString(R.string.msg_tracklog_herstart_succesvol),
                                        Toast.LENGTH_LONG,
                                        R.drawable.background_info));
                            }
                        }

                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    } else {

                        // Foutmelding dat de track niet kon worden gestart
                        if ((formulierPrefs.getStartmodusGPSTrack() == 1) &&
                                !isHandlingManualGPSTrackingRestart) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_startfout_onbekend),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_error));


                            // Melding dat de track bij de eerste waarneming start
                        } else if (formulierPrefs.getStartmodusGPSTrack() == 2) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_start_bijeerstewaarneming),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_info));


                            // In KMHOK message
                        } else if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_start_binnenkmhok),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_info));
                        }
                    }

                }

            }

        }

    }

}
