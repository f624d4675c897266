package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.constants.WaarnemingConstants;
import nl.albelor.floron.nova.dao.LocatieDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.GPSPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.LocationUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {
    // ============================================================
    // Velden
    // ============================================================

    private Waarneming huidigewaarneming;
    private Location lastLocUsed;
    private Activity myActivity;
    private boolean isVisibleToUser;

    // Bepaalt of er per waarneming geldige tracklog-regels mogen worden vastgelegd.
    private boolean mayDoValidTracklogEntries;

    private GPSTrack gpsTrack;
    private Location previousGpsLoc;

    private WaarnemingPrefs waarnemingPrefs;
    private FormulierPrefs formulierPrefs;

    private ArrayList<Organisme> organismeLijst;
    private ArrayList<Substraat> substraatLijst;
    private String[] habitatShortArray;
    private String[] habitatExtendedArray;

    private int lastDeterminatieChosen, lastHabitatChosen, lastOrganismChosen, lastOorsprongChosen, lastStadiumChosen, lastSubstraatChosen;
    private boolean wijzigingsActieUitgevoerd;

    private Formulier formulier;

    private View view;
    private LocationListener locationListener;
    private LocationUtil locationUtil;

    // ============================================================
    // Generieke getters en setters voor velden
    // ============================================================

    private boolean isWijzigingsActieUitgevoerd() {
        return wijzigingsActieUitgevoerd;
    }

    /**
     * The save button state is only changed while editing an existing observation and after a real
     * change. A change back to the stored value leaves the button as it was. The button is enabled
     * with no GPS error, with a lock status preference of "1", or when GPS is off and the position
     * was chosen on the map.
     */
    public void setWijzigingsActieUitgevoerd(boolean wijzigingsActieUitgevoerd) {
        this.wijzigingsActieUitgevoerd = wijzigingsActieUitgevoerd;
        // Zorg dat de knop wordt geactiveerd als de data is gewijzigd.
        // Niet activeren als er geen GPS lock is, tenzij de positie via de kaart is gekozen terwijl GPS uit staat.
        if(waarnemingPrefs.isWijzigenWaarnemingModusPref() && wijzigingsActieUitgevoerd) {
            if (gpsErrorStatus == GPSErrorStatusEnum.GEEN) {
                enableOpslaanButton(true);
            } else {
                if (getGpslockstatusPref().equals("1")) {
                    enableOpslaanButton(true);
                } else {
                    if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                        enableOpslaanButton(true);
                    } else enableOpslaanButton(false);
                }
            }
        }
    }

    public Waarneming getHuidigewaarneming() {
        return huidigewaarneming;
    }

    /**
     * The activity is cached on first use. A null result from getActivity, before attach or after
     * detach, is not cached, so a later call tries again.
     */
    public Activity getMyActivity() {
        if (myActivity == null) {
            myActivity = getActivity();
        }
        return myActivity;
    }

    private void setMyActivity(Activity myActivity) {
        this.myActivity = myActivity;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    private void setIsVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    private class DetailveldSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        String determinatie, habitatidentity;
        Organisme organisme;
        OorsprongEnum oorsprongEnum;
        StadiumEnum stadiumEnum;
        Substraat substraat;

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // Zorg dat op spinners geen listener reactie komt als isVisibleToUser==false.
            if (!isVisibleToUser())
                return;

            //  Als abundantie focus heeft en men verder gaat met de spinners, moet de focus van het abundantie veld worden gecleared.
            if (abundantieEditText.hasFocus()) {
                abundantieEditText.clearFocus();
            }

            switch (parent.getId()) {
                case R.id.determinatieSpinner:
                    determinatie = WaarnemingConstants.DETERMINATIECODES.get(pos);
                    // Choosing the stored value again counts as no change. This also covers the
                    // selection the spinner fires when it is first filled.
                    if (StringUtils.equals(huidigewaarneming.getDeterminatie(), determinatie)) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        huidigewaarneming.setDeterminatie(determinatie);
                    }

                    // Outside edit mode the position is remembered as the default for the next
                    // observation. In edit mode it is not, so editing does not change those
                    // defaults.
                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastDeterminatieChosen = pos;
                    break;

                case R.id.habitatSpinner:
                    habitatidentity = getHabitatIdentity(pos);
                    // The stored habitat is "identity|omschrijving", so only the part before the
                    // pipe is compared. "unknown" is stored without a pipe and compares as a
                    // whole.
                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getHabitat(), "|"), habitatidentity)) { // unknown bevat geen omschrijving
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);

                        if (habitatidentity.equals("unknown"))
                            huidigewaarneming.setHabitat(habitatidentity);
                        else // Vul habitatWaarneming met identity en omschrijving gescheiden door een pipe.
                            huidigewaarneming.setHabitat(habitatidentity + "|" + getHabitatOmschrijving(pos));
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastHabitatChosen = pos;

                    break;

                case R.id.oorsprongSpinner:
                    // The index is resolved per soortgroep, so the same spinner position can mean
                    // a different origin in another group.
                    oorsprongEnum = OorsprongEnum.findOorsprongEnumByIndex(huidigewaarneming.getSoortgroep(), pos);

                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getOorsprong(), "|"), oorsprongEnum.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);

                        if(!oorsprongEnum.getIdentity().equals(OorsprongEnum.onbekend.getIdentity()))
                            huidigewaarneming.setOorsprong(oorsprongEnum.getIdentity() + "|" + oorsprongEnum.getOmschrijving());
                        else // [OorsprongEnum=onbekend]
                            huidigewaarneming.setOorsprong(OorsprongEnum.onbekend.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastOorsprongChosen = pos;

                    break;

                case R.id.organismeSpinner:
                    organisme = organismeLijst.get(pos);

                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getOrganisme(), "|"), organisme.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        // Identity "0" is stored on its own without a description, like "unknown"
                        // for habitat and substrate.
                        if(!organisme.getIdentity().equals("0"))
                            huidigewaarneming.setOrganisme(organisme.getIdentity()+ "|" + organisme.getOmschrijving());
                        else
                            huidigewaarneming.setOrganisme("0");
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastOrganismChosen = pos;

                    break;

                case R.id.stadiumSpinner:
                    stadiumEnum = StadiumEnum.findStadiumEnumByIndex(huidigewaarneming.getSoortgroep(), pos);

                    // Voor deze soortgroepen wordt op de omschrijving vergeleken, voor de overige op de identity.
                    if(huidigewaarneming.getSoortgroep().equals("CEFGHMW")||huidigewaarneming.getSoortgroep().equals("S")||huidigewaarneming.getSoortgroep().equals("BL")) {
                        if (StringUtils.equals(StringUtils.substringAfter(huidigewaarneming.getStadium(), "|"), stadiumEnum.getOmschrijving())) {
                            setWijzigingsActieUitgevoerd(false);
                        } else {
                            setWijzigingsActieUitgevoerd(true);
                        }
                    } else {
                        if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getStadium(), "|"), stadiumEnum.getIdentity())) {
                            setWijzigingsActieUitgevoerd(false);
                        } else {
                            setWijzigingsActieUitgevoerd(true);
                        }
                    }

                    // Unlike the other spinners, the stadium is written only after the flag check,
                    // and both branches above set that flag.
                    if(isWijzigingsActieUitgevoerd()) {
                        if(!stadiumEnum.getIdentity().equals(StadiumEnum.onbekend.getIdentity()))
                            huidigewaarneming.setStadium(stadiumEnum.getIdentity() + "|" + stadiumEnum.getOmschrijving());
                        else // [Stadium=onbekend]
                            huidigewaarneming.setStadium(StadiumEnum.onbekend.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastStadiumChosen = pos;

                    break;
                case R.id.substraatSpinner:
                    substraat = substraatLijst.get(pos);
                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getSubstraat(), "|"), substraat.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        if(!substraat.getIdentity().equals("unknown"))
                            huidigewaarneming.setSubstraat(substraat.getIdentity() + "|" + substraat.getOmschrijving());
                        else
                            huidigewaarneming.setSubstraat(substraat.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastSubstraatChosen = pos;

                    break;

                default:
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // wordt niet gebruikt.
        }
    }

    private void showSpraakToast(int pResourceID, boolean pIndicateOK) {
        if (isSnelleInvoerModus()) {
            Toaster.showSpeechToast(view, getMyActivity(), getText(pResourceID).toString(), pIndicateOK);
        } else {
            Toaster.showSpeechToast(view, getMyActivity(), getText(pResourceID).toString(), pIndicateOK);
        }
    }

    private void showSpraakSuccesToast(String result) {
        // Laat de soort zien die uit de spraak is herkend in geval van one-click save.
        if (isSnelleInvoerModus()) {
            if(waarnemingPrefs.isOneClickSavePref())
                Toaster.showSpeechToast(view, getMyActivity(), result, true);
            else
                Toaster.showSpeechToast(view, getMyActivity(), getText(R.string.msg_soort_herkend).toString(), true);
        } else {
            Toaster.showSpeechToast(view, getMyActivity(), getText(R.string.msg_soort_herkend).toString(), true);
        }
    }

    /**
     * Restores the saved location from preferences and marks it as locked again. It counts as a
     * change so that saving becomes possible, and the error button is hidden because the lock has
     * been restored.
     */
    private void redoLocationLockInWijzigenModus() {
        // Zet de locatie weer terug naar de opgeslagen locatie.
        this.locationUtil = LocatieDAO.retrieveLocatieFromPrefs(getMyActivity());
        lastLocUsed = this.locationUtil.getLocWSG84();

        setGpslocatieLabel(lastLocUsed, "");
        setGpslocatieTextViews(this.locationUtil.getLocRD().getLongitude(), this.locationUtil.getLocRD().getLatitude(), this.locationUtil.getLocRD().getAccuracy());
        setLocatieTextViewLockStatusColor(true);
        LocatieDAO.storeLocatieInPrefs(getMyActivity(), this.locationUtil);
        setWijzigingsActieUitgevoerd(true);
        // Toon een toast
        Integer toastColor = 1;
        getErrorButton().setVisibility(View.GONE);
        Toaster.showColoredToast(getMyActivity(), toastColor, toastColor, this.getMyActivity().getResources().getString(R.string.msg_locatie_vergrendeld_reset), Toast.LENGTH_SHORT, R.drawable.background_info);
    }

    /**
     * Mode 1 persists 1 and allows valid tracklog entries. Modes 2 and 3 persist 0. Any other
     * value, including 0, persists 2. In all cases tracklog entries stay off unless the mode is 1.
     * The previous location and track are reset first, so the next fix does not continue the old
     * track.
     */
    public void setMayDoValidTracklogEntries(int pEindModusGPSTrack) {

        // Reset de vorige GPS-locatie en het gpsTrack record.
        previousGpsLoc = null;
        gpsTrack = null;

        switch (pEindModusGPSTrack) {
            case 1:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(1);
                mayDoValidTracklogEntries = true;
                break;
            case 2:
            case 3:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(0);
                mayDoValidTracklogEntries = false;
                break;
            default:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(2);
                mayDoValidTracklogEntries = false;
                break;
        }
        // Bij 0 worden de tracking schedulers niet gestart.
        if (pEindModusGPSTrack != 0) {
            startGpsTrackingScheduler();
        }
    }

    /**
     * Both executors are shut down before a new one is created. startGpsTrackingScheduler
     * overwrites the fields, so an executor still running would be lost and keep running. This
     * also opens a new monitor file each time.
     */
    private void restartGpsTrackingSchedulers() {
        gpsTrackingScheduler.shutdownNow();
        gpsTrackingMonitorScheduler.shutdownNow();
        startGpsTrackingScheduler();
    }

    /**
     * shutdown is used for the tracker so a registration already in progress can finish. The
     * monitor is interrupted and cleared at once.
     */
    public void stopGpsTrackingSchedulers() {
        shutdownMonitor = true;

        if (gpsTrackingMonitorScheduler != null) {
            gpsTrackingMonitorScheduler.shutdownNow();
            gpsTrackingMonitorScheduler = null;
        }

        if (gpsTrackingScheduler != null) {
            gpsTrackingScheduler.shutdown();
        }
    }

    BufferedWriter gpsRegistreerMonitorWriter;
    boolean shutdownMonitor;

    /**
     * The monitor file goes under external storage in /nova/debug/, and its name is stamped with
     * the current date and time. If opening fails, the writer stays null and later writes will
     * throw a NullPointerException.
     */
    private void openGPSRegistreerMonitor() {
        FileUtils.makeDebugDir();

        shutdownMonitor = false;
        String debugDirPath = "/nova/debug/";
        String gpsregistreerMonitorFileName = "registreergps-" + DatumEnTijdUtils.getTodayDateTimeAsPhotoTagString() + ".txt";
        gpsregistreerMonitorFileName = Environment.getExternalStorageDirectory().toString() + debugDirPath + gpsregistreerMonitorFileName;

        try {
            gpsRegistreerMonitorWriter = new BufferedWriter(new FileWriter(gpsregistreerMonitorFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line is flushed straight away so the file stays readable while tracking runs.
     */
    private void writeGPSRegistreerMonitor(String pGPSRegistreerMonitorLine) {
        try {
            gpsRegistreerMonitorWriter.write(pGPSRegistreerMonitorLine);
            gpsRegistreerMonitorWriter.newLine();
            gpsRegistreerMonitorWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeGPSRegistreerMonitor() {
        try {
            gpsRegistreerMonitorWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("CodeBlock2Expr")
    private void startGpsTrackingScheduler() {

        openGPSRegistreerMonitor();

        // One background thread, so registreerGPSTrack calls never overlap. With fixed delay, the
        // interval counts from the end of each run.
        gpsTrackingScheduler = Executors.newSingleThreadScheduledExecutor();
        gpsTrackingScheduler.scheduleWithFixedDelay(
                () -> {
                    // Laat de tracker in een eigen loop registreren.
                    ((MyLocationListener) locationListener).registreerGPSTrack();
                },
                1, // 1 seconde initiele vertraging.
                GPSPrefs.getGpsTrackingInterval(this.getMyActivity()),
                TimeUnit.SECONDS
        );

        // Alleen voor ontwikkelaars: bewaak de heartbeat van de tracker.
        if (FileUtils.isDeveloper(this.getMyActivity())) {

            gpsTrackingMonitorScheduler = Executors.newSingleThreadScheduledExecutor();
            gpsTrackingMonitorScheduler.scheduleWithFixedDelay(
                    () -> {
                        valideerRegistratieGPSTrack();
                    },
                    10, // 10 seconden nadat tracker gestart is.
                    60,
                    TimeUnit.SECONDS
            );
        }

    }


    /**
     * Restarts both trackers when the last heartbeat is more than 60 seconds old. This matches the
     * 60 second monitor period, so one missed beat is enough to trigger a restart. It depends on
     * gpsTrackingMonitorLastBeat being non-null, which means the tracker must have beaten at least
     * once before the first check, 10 seconds after start.
     */
    private void valideerRegistratieGPSTrack() {
        // Whole seconds since the last heartbeat. For example, a beat 61500 ms ago gives 61, which
        // leads to a restart. A beat 60999 ms ago gives 60, which still counts as ok.
        long deltaSeconds = (new DateTime().getMillis() - gpsTrackingMonitorLastBeat.getMillis()) / 1000;
        if (deltaSeconds > 60) {
            Log.d("registreerGPSTrack", "heartbeat problem");
            restartGpsTrackingSchedulers();
        } else {
            Log.d("registreerGPSTrack", "heartbeat ok");
        }
    }


    private MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Position 0 always means "unknown", whichever list is active. Habitat list preference 0
     * selects the short list and anything else the extended list. Both arrays must have entries at
     * the same positions as the spinner.
     */
    private String getHabitatIdentity(int pos) {
        if (pos == 0) return "unknown";

        String longHabitat = "";
        if (waarnemingPrefs.getHabitatlijstPref() == 0) { // short
            longHabitat = habitatShortArray[pos];
        } else {
            longHabitat = habitatExtendedArray[pos];
        }

        // For mushrooms the identity is the first two characters joined by "_", so "AB..." gives
        // "A_B". This needs at least two characters. Other groups take up to three characters, so
        // "ABCD" gives "ABC".
        if (formulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) { // Eerste twee tekens gescheiden door een underscore.
            return longHabitat.charAt(0) + "_" + longHabitat.charAt(1);
        } else { // De eerste drie tekens.
            return StringUtils.substring(longHabitat, 0, 3);
        }
    }

    private String getHabitatOmschrijving(int pos) {
        String longHabitat = "";
        if (waarnemingPrefs.getHabitatlijstPref() == 0) { // short
            longHabitat = habitatShortArray[pos];
        } else {
            longHabitat = habitatExtendedArray[pos];
        }
        return longHabitat;
    }

    private void setGpslocatienauwkeurigheidTextView(GPSNauwkeurigheidEnum pGPSAutoNauwkeurigheidEnum, String pGPSAccuracyLabel) {
        // Zet het LocatieNauwkeurigheid textveld
        if (pGPSAccuracyLabel == null) {
            pGPSAccuracyLabel = "??";
        }
        // In edit mode with lock status "1", the stored accuracy of the observation is shown.
        // gpslock is used when it is non-zero, otherwise nauwkeurigheid. For the thousand-metre
        // class the value is divided by 1000 using integer division, so 1500 shows as 1km.
        if(waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            if(getGpslockstatusPref().equals("1")) {
                // Toon de originele nauwkeurigheid van de waarneming.
                if(huidigewaarneming.getGpslock()!=0)  {
                    if(pGPSAutoNauwkeurigheidEnum==GPSNauwkeurigheidEnum.DUIZENDMETER)  // Toon in km.
                        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getGpslock() / 1000 + "km)");
                    else
                        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getGpslock() + "m)");
                } else
                    getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getNauwkeurigheid() + "m)");
            } else {
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + pGPSAccuracyLabel + "m)");
            }
        }
        else {
            if(pGPSAutoNauwkeurigheidEnum == GPSNauwkeurigheidEnum.AUTOMATISCH) {
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + String.valueOf(locationUtil.getLocRD().getAccuracy()) + "m)");
            } else if(pGPSAutoNauwkeurigheidEnum == GPSNauwkeurigheidEnum.DUIZENDMETER) // Toon in km.
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + StringUtils.strip(pGPSAutoNauwkeurigheidEnum.getOmschrijvingKort(), "000") + "km)");
            else
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + pGPSAutoNauwkeurigheidEnum.getOmschrijvingKort() + "m)");
        }
    }

    private void setGpslocatienauwkeurigheidTextViewVisibility(int pVisibility) {
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setVisibility(pVisibility);
    }

    private void setGPSLocatieViewColor(int pColor) {
        getLocatieViewControler().getGpslocatieTextView().setTextColor(pColor);
    }

    private void setGpsLocatieNauwkeurigheidTextViewColor(int pColor) {
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(pColor);
    }

    private void setGPSLocatieViewsColor(int pColor) {
        setGPSLocatieViewColor(pColor);
        setGpsLocatieNauwkeurigheidTextViewColor(pColor);
    }

    /**
     * Stopt de GPS-tracking van de LocationListener.
     */
    public void runMyLocationListenerShutdownGPSTracking() {
        ((MyLocationListener) locationListener).stopGPSTracking();
    }

    private void startGPSConnectTimer() {
    }

    private void stopGPSConnectTimer() {
    }


    public boolean isOnRestorePause() {
        return false;
    }


}
