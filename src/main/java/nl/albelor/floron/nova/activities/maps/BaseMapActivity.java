/*
 * Abstract base for the map screens, handling the observation form and the location the user picks
 * on the map. loadBundleParameters takes a MapBundle from the launching Intent and keeps a deep
 * copy as the state at start. The menu's date and time pickers then write manual values into the
 * working bundle, and setReturnIntentAndFinish sends back either that bundle with the current
 * observation location (RESULT_OK) or the untouched snapshot. Subclasses draw the map and call the
 * init methods: initKaartPrefs must run before the options menu is built, and initMainPrefs before
 * initSensorService, because both read those prefs without a null check.
 */
package nl.albelor.floron.nova.activities.maps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.maps.interfaces.BaseMapInterface;
import nl.albelor.floron.nova.constants.MapConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.Kmhok;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.services.MapService;
import nl.albelor.floron.nova.services.SensorService;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SDCardStorageUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Concrete map screens supply the abstract hooks below. This class itself calls only
 * updateMapLocationAdvancedPositioningItems, after a manual date or time is accepted.
 */
public abstract class BaseMapActivity extends AppCompatActivity implements BaseMapInterface {

    /**
     * Shared formatters in the device's default locale. simpleShortTimeFormat builds the "HH:mm"
     * labels, and the fixed "HH:mm:ss" layout of simpleTimeFormat lets the time picker read hour
     * and minute by character position.
     */
    protected static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    static final SimpleDateFormat simpleShortTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    protected static final SimpleDateFormat datetimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Track data with the same shape that tekenTracklogs and centreerOpDagTrack take: one inner
     * list per track. Nothing in this class assigns it.
     */
    List<List<GPSTracklog>> gpsTrackloglijstenVanBezoekdag;
    List<GPSTrack> gpsFormulierTrackLijst;
    /**
     * Working bundle. The picker listeners change it in place, and it is returned to the caller on
     * RESULT_OK or sent out by getCurrentMapBundle.
     */
    MapBundle gpsPositionMarkerInfoHolder;
    /**
     * Deep copy made when the bundle is loaded, before any edits. It is returned for every result
     * code other than RESULT_OK.
     */
    MapBundle gpsPositionMarkerInfoHolderAtStart;
    /**
     * Sent back as the observation location for any result other than RESULT_OK. Nothing in this
     * class assigns it.
     */
    Location lastPositionedWaarnemingLocationAtStart;
    /**
     * Info windows of the three map implementations. Only the one matching the bundle's map type
     * is used.
     */
    OsmdroidMapActivity.MarkerInfoWindow osmdroidMarkerInfoWindow;
    OpenstreetMapActivity.MarkerInfoWindow openstreetMarkerInfoWindow;
    GoogleMapActivity.MarkerInfoWindow googleMarkerInfoWindow;
    /**
     * Set to this in onCreate. Prefs, drawables and toasts are resolved through it.
     */
    Activity myActivity;
    /**
     * Created by initKaartPrefs. onCreateOptionsMenu and initMapLocationAdvancedPositioningItems
     * dereference it directly.
     */
    KaartPrefs mapPrefs;
    Button buttonToggleTracks;
    Button textButtonLocationInfo;
    Button textButtonTrackInfo;
    TextView textCopyrightMap;
    Button textButtonLocatiewaardenTitel;
    Button textButtonLocatiewaardenLocatie;
    Button textButtonLocatiewaardenDatum;
    Button textButtonLocatiewaardenTijdstip;
    Button buttonToggleKaart;
    Button buttonMapCenter;
    Button buttonCentreerKmhok;
    LocationUtil locationUtil;
    /**
     * Null until initLocationPositionWaarneming runs. Until then, RESULT_OK bundles and
     * getCurrentMapBundle carry a null location.
     */
    private Location lastPositionedWaarnemingLocation;
    MapService mapService;
    Bezoekdag vandaag;
    Kmhok kmhok;
    /**
     * A single final instance. setInitialDisplayedMapcenter overwrites its coordinates in place,
     * so anyone holding the result of the getter sees later changes.
     */
    private final Location initialDisplayedMapcenter = new Location("initialdisplayedmapcenter");
    private SensorService sensorService;
    /**
     * Root view captured in onCreate. Its context is the base for the themed picker dialogs.
     */
    private View baseView;
    /**
     * Set in onCreateOptionsMenu. The validation code reopens a picker through these items and
     * listeners, so they must exist before a rejection can happen.
     */
    private MenuItem datePickerItem;
    private MenuItem timePickerItem;
    private DatumOnClickListener datumOnClickListener;
    private TijdOnClickListener tijdOnClickListener;
    private MainPrefs mainPrefs;

    Location getInitialDisplayedMapcenter() {
        return initialDisplayedMapcenter;
    }

    /**
     * Reads the "gpspositionmarkerinfoholder" extra. It is the only place the working bundle and
     * its start snapshot are set.
     */
    @Override
    public void loadBundleParameters() {

        // haal de startwaarden uit de activity-parameters
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            gpsPositionMarkerInfoHolder = bundle.getParcelable("gpspositionmarkerinfoholder");
            // The copy is taken before the form is filled in from prefs. The snapshot therefore
            // keeps a missing form as missing, and a cancelled return gives back exactly what came
            // in.
            gpsPositionMarkerInfoHolderAtStart = SerializationUtils.clone(gpsPositionMarkerInfoHolder);
            // sanity check voor formuliergegevens : als deze ontbreken dan volgen die uit prefs
            if (getGpsPositionMarkerInfoHolder() != null && getGpsPositionMarkerInfoHolder().getFormulier() == null) {
                // Falls back to the form stored in prefs when the caller sent a bundle without
                // one.
                getGpsPositionMarkerInfoHolder().setFormulier(FormulierDAO.retrieveFormulierFromPrefs(this));
            }
        } else {
            // zonder parameters direct terugspringen naar vorig scherm
            finish();
        }
    }

    /**
     * Both branches use the same two keys, so the caller reads one layout whatever the result.
     */
    private void setReturnIntent(int resultCode) {
        Bundle bundle = new Bundle();
        // RESULT_CANCELED or any other code takes the else branch and restores the original form
        // and location.
        if (resultCode == Activity.RESULT_OK) {
            // stuur het gewijzigde formulier en de GPS-locatie terug naar Activity
            bundle.putParcelable("gpspositionmarkerinfoholder", getGpsPositionMarkerInfoHolder());
            bundle.putParcelable("waarneminglocation", getCurrentLocationPositionWaarneming());
        } else {
            // indien geen OK, stuur dan de originele formulier+locatiegegevens terug
            bundle.putParcelable("gpspositionmarkerinfoholder", gpsPositionMarkerInfoHolderAtStart);
            bundle.putParcelable("waarneminglocation", lastPositionedWaarnemingLocationAtStart);
        }
        Intent returnIntent = new Intent().putExtras(bundle);
        setResult(resultCode, returnIntent);
    }

    /**
     * Verzamel de resultaten, zet deze in de Intent en ga terug naar de caller-activity.
     */
    void setReturnIntentAndFinish(int resultCode) {
        // The result has to be set before finish(), or the caller would not receive it.
        setReturnIntent(resultCode);
        finish();
    }

    void setInitialDisplayedMapcenter(double latitude, double longitude) {
        initialDisplayedMapcenter.setLatitude(latitude);
        initialDisplayedMapcenter.setLongitude(longitude);
    }

    /**
     * Haal - indien beschikbaar - de adresgegevens op (straat + huisnr, postcode, plaats) bij de locatie.
     *
     * @return de adresgegevens - indien beschikbaar - anders een "geen gegevens beschikbaar"-string
     */
    String getAdresgegevens(double latitude, double longitude) {
        // Without a Geocoder backend the method returns the fallback text straight away.
        if (Geocoder.isPresent()) {

            // Each part that is present is added after a newline, so a non-empty result always
            // starts with "\n". For example, street "Dorpsstraat", number "12", postcode "1234 AB"
            // and place "Utrecht" give "\nDorpsstraat 12\n1234 AB\nUtrecht".
            StringBuilder adresgegevens = new StringBuilder();
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            try {
                // At most one address is asked for, and only the first entry is read.
                List<Address> addressList = geocoder.getFromLocation(
                        latitude, longitude, 1);
                if (addressList != null && addressList.size() != 0) {
                    // A house number is only added together with a street name. A number without a
                    // street is dropped.
                    if (addressList.get(0).getThoroughfare() != null) {
                        if (addressList.get(0).getSubThoroughfare() != null) {
                            adresgegevens.append("\n");
                            adresgegevens.append(addressList.get(0).getThoroughfare());
                            adresgegevens.append(" ");
                            adresgegevens.append(addressList.get(0).getSubThoroughfare());
                        } else {
                            adresgegevens.append("\n");
                            adresgegevens.append(addressList.get(0).getThoroughfare());
                        }
                    }

                    if (addressList.get(0).getPostalCode() != null) {
                        adresgegevens.append("\n" + addressList.get(0).getPostalCode());
                    }
                    if (addressList.get(0).getLocality() != null) {
                        adresgegevens.append("\n" + addressList.get(0).getLocality());
                    }
                } else {
                    // Appending the empty string leaves the builder empty, so the fallback text
                    // below is returned.
                    adresgegevens.append("");
                }
            } catch (IOException e) {
                // A failed lookup is only printed. The builder stays empty and the method still
                // returns the fallback text.
                e.printStackTrace();
            }

            // Nothing found, or a lookup error, leads to the "geen gegevens beschikbaar" string.
            if (!StringUtils.isEmpty(adresgegevens.toString())) {
                return adresgegevens.toString();
            }
        }

        return "geen gegevens beschikbaar";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        // Wire up de crashhandling
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this,
                MainActivity.class));
        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);
        // Stored so the pickers can later build dialogs from this view's context.
        baseView = getWindow().getDecorView().getRootView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. It only has an effect once initSensorService has created the
        // sensor service.
        registerSensorService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_topomaps_activity, menu);

        MenuItem waarneminglocationMenuitem = (MenuItem) menu.findItem(R.id.menuitem_map__waarneminglocation);
        MenuItem droplocationMenuItem = (MenuItem) menu.findItem(R.id.menuitem_map__droplocation);
        datePickerItem = (MenuItem) menu.findItem(R.id.menuitem_map__calendar);
        timePickerItem = (MenuItem) menu.findItem(R.id.menuitem_map__clock);

        // Needs loadBundleParameters to have set the bundle. With a null bundle this line throws.
        // There are three cases: new observation, edited observation, and every other start
        // environment.
        if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {
            // in het nieuwe waarneming-scherm wordt het waarneminglocation-item verborgen
            waarneminglocationMenuitem.setVisible(false);
            if (mapPrefs.isAdvancedLocationPositioning()) {
                // voor een daglijst geen datumpicker
                //noinspection ConstantConditions
                if (gpsPositionMarkerInfoHolder.getFormulier().getType() == FormulierTypeEnum.DAGLIJST.getType()) {
                    datePickerItem.setVisible(false);
                } else {
                    datePickerItem.setVisible(true);
                    // The listener is kept in a field because the date and time checks reopen a
                    // picker through these fields after rejecting a value.
                    datePickerItem.setOnMenuItemClickListener(datumOnClickListener = new DatumOnClickListener());
                    datumOnClickListener.setManualDateIcon(getGpsPositionMarkerInfoHolder().isHasManualDate());
                }
                timePickerItem.setVisible(true);
                getTimePickerItem().setOnMenuItemClickListener(tijdOnClickListener = new TijdOnClickListener());
                tijdOnClickListener.setManualTimeIcon(getGpsPositionMarkerInfoHolder().isHasManualTime());
                // Tints the calendar, clock and marker drawables from the bundle's three manual
                // flags.
                initAdvancedLocationMenuItems();
            } else {
                removeAdvancedLocationMenuItems(menu);
            }
        } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {
            // in het wijzigings-scherm hangt het droplocation-item af van de geavanceerde positionering
            droplocationMenuItem.setVisible(mapPrefs.isAdvancedLocationPositioning());
            waarneminglocationMenuitem.setVisible(false);
            datePickerItem.setVisible(false);
            timePickerItem.setVisible(false);
        } else {
            // standaard biedt dit scherm geen functionaliteit om een locatie te kiezen
            removeAdvancedLocationMenuItems(menu);
            // In every other environment the map only shows data, so the save item is hidden as
            // well.
            menu.findItem(R.id.menuitem_map__savelocation).setVisible(false);
            // vanuit het waarnemingdetails-scherm waarneming verplaatsen
            if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_DETAILSCHERM) {
                // This item was hidden by removeAdvancedLocationMenuItems just above and is shown
                // again only for the details screen, with an icon for the observation's species
                // group.
                waarneminglocationMenuitem.setVisible(true);
                waarneminglocationMenuitem.setIcon(selectWaarnemingMenuIcon());
            }
        }

        return true;
    }

    private Drawable selectWaarnemingMenuIcon() {
        SoortgroepEnum soortgroepEnum = SoortgroepEnum.findSoortgroepEnumBySoortgroepid(getGpsPositionMarkerInfoHolder().getWaarneming().getSoortgroep());
        Drawable drawable;

        // Lichens, mosses and all-mosses share the moss icon. Any group not listed falls back to
        // the plant icon.
        switch (soortgroepEnum) {
            case PLANTEN:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_icons8_plant_24);
                break;

            case KORSTMOSSEN:
            case MOSSEN:
            case ALLEMOSSEN:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_icons8_moss_24);
                break;

            case PADDENSTOELEN:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_icons8_mushroom_24);
                break;

            case WEEKDIEREN:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_icons8_snail_24);
                break;

            default:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_icons8_plant_24);
                break;
        }
        return drawable;
    }

    /**
     * Hides the five location items without removing them, so they can be shown again the next
     * time the menu is built.
     */
    private void removeAdvancedLocationMenuItems(Menu menu) {
        menu.findItem(R.id.menuitem_map__clear_location).setVisible(false);
        menu.findItem(R.id.menuitem_map__calendar).setVisible(false);
        menu.findItem(R.id.menuitem_map__clock).setVisible(false);
        menu.findItem(R.id.menuitem_map__droplocation).setVisible(false);
        menu.findItem(R.id.menuitem_map__waarneminglocation).setVisible(false);
    }


    /**
     * Needs initMainPrefs first, because mainPrefs is read without a null check. The sensor
     * service is only created when both the dim-sensor pref and the standby pref are true.
     */
    void initSensorService() {
        if (mainPrefs.isAppHasDimSensorsPrefs()) {
            // check voor automatische standby-modus op basis van een setting
            if (mainPrefs.isStandbyModusPref()) {
                sensorService = new SensorService(getMyActivity());
                sensorService.initScreenRotationSensors();
            }

        }
    }

    /**
     * Checks the same two prefs as initSensorService, and also does nothing if the prefs or the
     * service have not been created yet.
     */
    private void registerSensorService() {
        // registreer de schermrotatiesensoren
        if (mainPrefs != null) {
            if (mainPrefs.isAppHasDimSensorsPrefs()) {
                // check voor automatische standby-modus op basis van een setting
                if (mainPrefs.isStandbyModusPref()) {
                    if (sensorService != null) {
                        sensorService.registerScreenRotationSensors();
                    }
                }
            }
        }
    }

    /**
     * Stel het gekozen formulier centraal en zet de bijbehorende bezoekdag van vandaag (Bezoekdag).
     */
    void setGeselekteerdFormulierEnBezoekdagIsVandaag() {
        // Replaces the bundle's form with the one from prefs, whatever the caller sent.
        gpsPositionMarkerInfoHolder.setFormulier(FormulierDAO.retrieveFormulierFromPrefs(this));
        String todayDateAsString = DatumEnTijdUtils.getTodayDateAsString();
        // Looks up today's visit day (Bezoekdag) for that form by date string.
        vandaag = BezoekdagDAO.getBezoekdagOpDatum(this, getGpsPositionMarkerInfoHolder().getFormulier(), todayDateAsString);
        // als Bezoekdag (vandaag) ontbreekt, zoek de bezoekdag op 2000-01-01 en zet die op vandaag
        if (vandaag == null) {
            // If there is no visit day for today, the one stored under "2000-01-01" is used
            // instead. Its date is changed to today only in memory, and nothing here saves it.
            vandaag = BezoekdagDAO.getBezoekdagOpDatum(this, getGpsPositionMarkerInfoHolder().getFormulier(), "2000-01-01");
            if (vandaag != null) {
                vandaag.setDatum(todayDateAsString);
            }
        }
    }

    /**
     * Bouw de array met keuzes voor de dialoog waarin de medewerker voor een kaart/positiebron kan kiezen
     */
    String[] getKaartDialogItems() {

        List<String> mapItems = new ArrayList<>();

        KaartTypeEnum[] kte = KaartTypeEnum.values();

        for (KaartTypeEnum kaartTypeEnum : kte) {
            String bestandsnaam = kaartTypeEnum.getBestandsnaam();
            // kaarten zonder bestand (behalve LAATSTGEKOZEN) zijn altijd beschikbaar
            boolean gpsOfTrackPtSelected = (bestandsnaam == null) & (!kaartTypeEnum.equals(KaartTypeEnum.LAATSTGEKOZEN));
            if (gpsOfTrackPtSelected) {
                mapItems.add(kaartTypeEnum.getKaartnaam());
            } else {
                if (KaartPrefs.retrieveOfflineMapAvailabilityPref(getMyActivity(), kaartTypeEnum.name())) {
                    mapItems.add(kaartTypeEnum.getKaartnaam());
                }
            }
        }

        String[] mapItemStringArray = new String[mapItems.size()];

        mapItems.toArray(mapItemStringArray);

        return mapItemStringArray;
    }

    /**
     * Bepaal het default-zoomniveau voor een kaart op basis van de default-zoominstelling in de prefs
     *
     * @return float met het te gebruiken zoomniveau voor de kaart
     */
    float getDefaultZoomLevel(KaartTypeEnum kaarttype) {

        float zoomLevel;

        String kaartzoomlevelpref = KaartPrefs.getKaartzoomlevelPref(this);

        switch (kaartzoomlevelpref) {
            case "0":
                zoomLevel = Float.parseFloat(kaarttype.getZoomlevellow());
                break;
            case "2":
                zoomLevel = Float.parseFloat(kaarttype.getZoommlevelhigh());
                break;
            default:
                zoomLevel = Float.parseFloat(kaarttype.getZoomlevelmedium());
                break;
        }
        return zoomLevel;
    }

    /**
     * The pref defaults to true, so the SD card root is used unless the user turned it off. The
     * path ends with a slash, so a file name can be appended directly.
     */
    String getMapdirAsString() {
        String mapdir;
        boolean useSdcard = PreferencesUtil.getBooleanPrefValue("appModusPrefs", this,
                "useSdcardPref", true);
        if (useSdcard) {
            mapdir = SDCardStorageUtil.getSdCardRootdir() + "/nova/maps/";
        } else {
            mapdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nova/maps/";
        }
        return mapdir;
    }

    private void initAdvancedLocationMenuItems() {
        redrawLocationMenuIcon(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_calendar_24), getGpsPositionMarkerInfoHolder().isHasManualDate());
        redrawLocationMenuIcon(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_clock_24), getGpsPositionMarkerInfoHolder().isHasManualTime());
        redrawLocationMenuIcon(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_place_marker_24), getGpsPositionMarkerInfoHolder().isHasManualLocation());
    }

    /**
     * A null drawable is ignored. SRC_ATOP keeps the icon's shape and replaces its colour: blue
     * when a manual value is set, white otherwise.
     */
    void redrawLocationMenuIcon(Drawable iconCanvas, boolean selected) {
        if (iconCanvas != null) {
            if (selected) {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP);
            } else {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Maak een nieuwe waarnemingslocatie aan met coordinaten afgerond op 6 decimalen.
     *
     * @param latitude
     * @param longitude
     * @param providerName
     */
    Location initLocationPositionWaarneming(double latitude, double longitude, float accuracy, String providerName) {
        setLastPositionedWaarnemingLocation(new Location(providerName));
        getCurrentLocationPositionWaarneming().setLatitude(LocationUtil.round(latitude, 6));
        getCurrentLocationPositionWaarneming().setLongitude(LocationUtil.round(longitude, 6));
        getCurrentLocationPositionWaarneming().setAccuracy(accuracy);
        return getCurrentLocationPositionWaarneming();
    }

    // load all relevant parameters into a Bundle
    Bundle getCurrentMapBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("gpspositionmarkerinfoholder", getGpsPositionMarkerInfoHolder());
        bundle.putParcelable("waarneminglocation", getCurrentLocationPositionWaarneming());
        return bundle;
    }

    /**
     * Must run before initSensorService, which reads mainPrefs without a null check.
     */
    void initMainPrefs(Activity activity) {
        mainPrefs = new MainPrefs(activity);
        mainPrefs.initMainPreferences();
    }

    public MainPrefs getMainPrefs() {
        return mainPrefs;
    }

    Activity getMyActivity() {
        return myActivity;
    }

    /**
     * Must run before the options menu is built and before
     * initMapLocationAdvancedPositioningItems, both of which read mapPrefs directly.
     */
    void initKaartPrefs() {
        mapPrefs = new KaartPrefs(getMyActivity());
    }

    /**
     * Fixed fallback centre with accuracy 1 m. The provider string is only a label.
     */
    Location getLocationLievevrouwetoren() {
        Location mapCenterLocation = new Location("Onze Lieve Vrouwetoren");
        mapCenterLocation.setLatitude(MapConstants.LIEVEVROUWETOREN_LATITUDE);
        mapCenterLocation.setLongitude(MapConstants.LIEVEVROUWETOREN_LONGITUDE);
        mapCenterLocation.setAccuracy(1.0F);
        return mapCenterLocation;
    }

    /**
     * Bij geavanceerde locatiebepaling vanuit een nieuwe of gewijzigde waarneming tonen we de knoppen
     * met titel, locatie, datum en tijdstip.
     */
    void initMapLocationAdvancedPositioningItems() {
        if (mapPrefs.isAdvancedLocationPositioning()) {
            if ((getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) | (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING)) {
                textButtonLocatiewaardenTitel.setVisibility(View.VISIBLE);
                textButtonLocatiewaardenLocatie.setVisibility(View.VISIBLE);
                textButtonLocatiewaardenDatum.setVisibility(View.VISIBLE);
                textButtonLocatiewaardenTijdstip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * daysdiff is days from the date to today. 0 gives "vandaag", 1 gives "gisteren", and any
     * other value gives the date, with " (N dagen geleden)" added in the long form (for 3: " (3
     * dagen geleden)"). A negative value also takes the last branch.
     */
    private String formatDiffDays(LocalDate datum, int daysdiff, boolean useShortform) {
        if (daysdiff == 0) {
            if (useShortform) {
                return "vandaag";
            } else {
                return datum.toString("d MMMM yyyy") + " (vandaag)";
            }
        } else {
            // daysdiff is positief voor een datum in het verleden
            if (daysdiff == 1) {
                if (useShortform) {
                    return "gisteren";
                } else {
                    return datum.toString("d MMMM yyyy") + " (gisteren)";
                }
            } else {
                if (useShortform) {
                    return datum.toString("d MMMM yyyy");
                } else {
                    return datum.toString("d MMMM yyyy") + " (" + daysdiff + " dagen geleden)";
                }
            }
        }
    }

    /**
     * A manual date always wins. Otherwise, for an edited observation, a GPS lock status of "0"
     * means today, and any other status means the observation's creation date. New observations
     * and all other environments show today.
     */
    String getNewNiceFormattedDatumAdvancedPositioning(boolean useShortform) {
        LocalDate today = new LocalDate();
        //noinspection ConstantConditions
        if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
            LocalDate datum = getGpsPositionMarkerInfoHolder().getLastManualLocalDate();
            // Days.daysBetween(datum, today) is positive for a past date, which matches what
            // formatDiffDays expects.
            return formatDiffDays(datum, Days.daysBetween(datum, today).getDays(), useShortform);
        } else {
            //noinspection ConstantConditions
            if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {
                return useShortform ? "vandaag" : DatumEnTijdUtils.getTodayDateAsNiceFormatString() + " (vandaag)";
            } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {
                //noinspection ConstantConditions
                if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                    return useShortform ? "vandaag" : DatumEnTijdUtils.getTodayDateAsNiceFormatString() + " (vandaag)";
                } else {
                    // gebruik de aanmaakdatum van de waarneming
                    LocalDate datum = DatumEnTijdUtils.getLocalDateFromString(getGpsPositionMarkerInfoHolder().getWaarneming().getAanmaakdatum());
                    return formatDiffDays(datum, Days.daysBetween(datum, today).getDays(), useShortform);
                }
            } else {
                return useShortform ? "vandaag" : DatumEnTijdUtils.getTodayDateAsNiceFormatString() + " (vandaag)";
            }
        }
    }

    String getNewNiceFormattedDatum(boolean useShortform) {
        return useShortform ? "vandaag" : DatumEnTijdUtils.getTodayDateAsNiceFormatString();
    }

    /**
     * Follows the same order as the date version. A manual time is shown zero-padded, so 9:05
     * becomes "09:05 uur". An edited observation without lock status "0" shows its creation time.
     */
    String getNewNiceFormattedTimeAdvancedPositioning() {
        //noinspection ConstantConditions
        if (getGpsPositionMarkerInfoHolder().isHasManualTime()) {
            //noinspection ConstantConditions
            return String.format("%02d", getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay()) + ":" + String.format("%02d", getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour()) + " uur";
        } else {
            //noinspection ConstantConditions
            if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {
                return simpleShortTimeFormat.format(new Date()) + " uur (nu)";
            } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {
                //noinspection ConstantConditions
                if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                    return simpleShortTimeFormat.format(new Date()) + " uur (nu)";
                } else {
                    // gebruik de aanmaaktijd van de waarneming zonder seconden
                    String tijdstip = StringUtils.substringBeforeLast(getGpsPositionMarkerInfoHolder().getWaarneming().getAanmaaktijd(), ":") + " uur";
                    return tijdstip;
                }
            } else {
                return simpleShortTimeFormat.format(new Date()) + " uur (nu)";
            }
        }
    }

    /**
     * Plain current time without the "(nu)" suffix, for screens without advanced positioning.
     */
    String getNewNiceFormattedTime() {
        return simpleShortTimeFormat.format(new Date()) + " uur";
    }


    MapBundle getGpsPositionMarkerInfoHolder() {
        return gpsPositionMarkerInfoHolder;
    }

    Location getCurrentLocationPositionWaarneming() {
        return lastPositionedWaarnemingLocation;
    }

    private void setLastPositionedWaarnemingLocation(Location lastPositionedWaarnemingLocation) {
        this.lastPositionedWaarnemingLocation = lastPositionedWaarnemingLocation;
    }

    private MenuItem getTimePickerItem() {
        return timePickerItem;
    }

    protected abstract void centreerKmhok();

    protected abstract void centreerOpDagTrack(List<List<GPSTracklog>> trackloglijsten);

    protected abstract void handleKmhokView();

    protected abstract void initMapCenter();

    protected abstract MapService initializeTracklogs();

    protected abstract void setCrossHairColor();

    protected abstract void showMapLayerDialog(View view);

    protected abstract void tekenTracklogs(List<List<GPSTracklog>> trackloglijsten);

    protected abstract void updateMapLocationAdvancedPositioningItems();

    protected abstract void updateWaarnemingLocationPositionOnly();

    protected abstract void updateWaarnemingLocationWithDateAndTime();

    protected abstract boolean validateManualPositioning();

    /**
     * override the onTimeSet() callback to check that the selected time doesn't lie in the future
     * (test happens in checkLastPositionedWaarnemingLocationTime)
     */
    private class TijdOnClickListener implements MenuItem.OnMenuItemClickListener {

        private int hour = 0;
        private int minute = 0;

        /**
         * Stores the picked time, then validates it. An accepted time becomes the bundle's manual
         * time. On rejection, an existing manual time is kept, and the check has already reopened
         * the picker.
         */
        TimePickerDialog.OnTimeSetListener mTimeSetListener =
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        BaseMapActivity.TijdOnClickListener.this.hour = hour;
                        BaseMapActivity.TijdOnClickListener.this.minute = minute;
                        if (checkLastPositionedWaarnemingLocationTime()) {
                            getGpsPositionMarkerInfoHolder().setLastmanualLocalTime(new LocalTime(TijdOnClickListener.this.hour, TijdOnClickListener.this.minute));
                            getGpsPositionMarkerInfoHolder().setHasManualTime(true);
                            setManualTimeIcon(true);
                        } else {
                            if (!getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                                // als voorgaande niet bestond, dan geen manuele tijd instellen
                                getGpsPositionMarkerInfoHolder().setHasManualTime(false);
                                setManualTimeIcon(false);
                            }
                        }
                        // Runs whether the time was accepted or not, so the labels are refreshed
                        // either way.
                        updateMapLocationAdvancedPositioningItems();
                    }
                };

        /**
         * Combines the picked hour and minute with the manual date, or with today's date in
         * Europe/Amsterdam. The result is rejected if it lies after now. For example, 15:00 picked
         * at 14:20 with no manual date is rejected, while the same time on a manual date of
         * yesterday is accepted.
         */
        private boolean checkLastPositionedWaarnemingLocationTime() {
            DateTime thisMoment = new DateTime().withZone(DateTimeZone.forID("Europe/Amsterdam"));
            // combineer de gekozen tijd met de manuele datum, of anders met vandaag
            DateTime waarnemingTimestamp;
            if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                waarnemingTimestamp = new DateTime(getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getYear(), getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getMonthOfYear(), getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getDayOfMonth(), hour, minute);
            } else {
                waarnemingTimestamp = new DateTime(thisMoment.getYear(), thisMoment.getMonthOfYear(), thisMoment.getDayOfMonth(), hour, minute);
            }
            boolean futureTimeSelected = waarnemingTimestamp.isAfter(thisMoment);
            if (futureTimeSelected) {
                Toaster.showColoredToast(getMyActivity(), Gravity.BOTTOM, Toast.LENGTH_LONG, getMyActivity().getResources().getString(R.string.dialog_title_instellen_waarnemingstijdstip_nietintoekomst), Toast.LENGTH_LONG, R.drawable.background_error);
                // Reopening through onMenuItemClick reseeds hour and minute from the manual time,
                // or from now, so the rejected value is not shown again.
                tijdOnClickListener.onMenuItemClick(timePickerItem);
                return false;
            }
            return true;
        }

        private void setManualTimeIcon(boolean selected) {
            Drawable iconCanvas = ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_clock_24);
            if (selected) {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP);
            } else {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

        }

        /**
         * If there is no manual time, the seed is the current time when the effective date is
         * today, and 12:00 on any other date. Returning false lets the menu's default handling run
         * as well.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Bepaal de startwaarden
            if (!getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                // op vandaag start de picker op de huidige tijd, op een andere dag om 12:00

                String manualDateString;

                if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                    manualDateString = DatumEnTijdUtils.getLocalDateAsString(getGpsPositionMarkerInfoHolder().getLastManualLocalDate());
                } else {
                    manualDateString = DatumEnTijdUtils.getTodayDateAsString();
                }

                // Both sides come from the same date-string helper, so equal strings mean the same
                // day.
                boolean isVandaag = StringUtils.equals(manualDateString, DatumEnTijdUtils.getTodayDateAsString());

                if (isVandaag) {
                    long now = new Date().getTime();
                    String lastSelectedTimeAsString = simpleTimeFormat.format(new Date(now));
                    // Reads by character position from "HH:mm:ss". For example, "09:47:12" gives
                    // hour 9 and minute 47.
                    hour = Integer.parseInt(lastSelectedTimeAsString.substring(0, 2));
                    minute = Integer.parseInt(lastSelectedTimeAsString.substring(3, 5));
                } else {
                    hour = 12;
                    minute = 0;
                }
            } else {
                hour = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay();
                minute = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour();
            }

            Context context = baseView.getContext();
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            // The last argument true selects the 24-hour view.
            TimePickerDialog timePickerDialog = new TimePickerDialog(ctw, mTimeSetListener, hour, minute, true);
            timePickerDialog.setTitle(getResources().getString(R.string.dialog_title_instellen_waarnemingstijdstip));
            timePickerDialog.show();
            return false;
        }
    }

    /**
     * override the onDateSet() callback to check that the selected date doesn't lie in the future
     * (test happens in checkLastPositionedWaarnemingLocationDate)
     */
    private class DatumOnClickListener implements MenuItem.OnMenuItemClickListener {

        private int year = 0;
        private int month = 0;
        private int date = 0;
        /**
         * The picker reports a 0-based month, so 2 (March) is stored as 3. Unlike the time
         * listener, the labels are only refreshed when the date is accepted.
         */
        private DatePickerDialog.OnDateSetListener myDateListener = (view, mYear, mMonth, mDay) -> {
            BaseMapActivity.DatumOnClickListener.this.year = mYear;
            BaseMapActivity.DatumOnClickListener.this.month = mMonth + 1;
            BaseMapActivity.DatumOnClickListener.this.date = mDay;
            LocalDate selectedDate = new LocalDate(mYear, month, mDay);
            if (checkLastPositionedWaarnemingLocationDate(selectedDate)) {
                getGpsPositionMarkerInfoHolder().setLastManualLocalDate(selectedDate);
                getGpsPositionMarkerInfoHolder().setHasManualDate(true);
                setManualDateIcon(true);
                updateMapLocationAdvancedPositioningItems();
            } else {
                if (!getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                    // als voorgaande niet bestond, dan geen manuele datum instellen
                    getGpsPositionMarkerInfoHolder().setHasManualDate(false);
                    setManualDateIcon(false);
                }
            }
        };

        private void updateMarkerWindow() {
            if (((getGpsPositionMarkerInfoHolder().getKaarttype() == KaartTypeEnum.OPENTOPO) || (getGpsPositionMarkerInfoHolder().getKaarttype() == KaartTypeEnum.TOP25RASTER))
                    && osmdroidMarkerInfoWindow != null && osmdroidMarkerInfoWindow.isOpen()) {
                osmdroidMarkerInfoWindow.updateWindow(getCurrentLocationPositionWaarneming().getLatitude(), getCurrentLocationPositionWaarneming().getLongitude());
            } else if ((getGpsPositionMarkerInfoHolder().getKaarttype() == KaartTypeEnum.OPENSTREET) && openstreetMarkerInfoWindow != null) {
                openstreetMarkerInfoWindow.updateWindow();
            } else if (googleMarkerInfoWindow != null) {
                googleMarkerInfoWindow.updateWindow();
            }

        }

        /**
         * Checks run in this order: the date is not in the future, it is not before the form's
         * creation date, and, if a manual time exists, the date combined with that time is not
         * after now. The first two rejections reopen the date picker. The third reopens the time
         * picker, because it is the time that must change.
         */
        private boolean checkLastPositionedWaarnemingLocationDate(LocalDate selectedDate) {
            LocalDate thisMoment = new LocalDate();
            boolean futureDateSelected = selectedDate.isAfter(thisMoment);

            if (futureDateSelected) {
                Toaster.showColoredToast(getMyActivity(), Gravity.BOTTOM, Toast.LENGTH_LONG, getMyActivity().getResources().getString(R.string.dialog_title_instellen_waarnemingsdatum_nietintoekomst), Toast.LENGTH_LONG, R.drawable.background_error);
                datumOnClickListener.onMenuItemClick(datePickerItem);
                return false;
            }

            LocalDate formulierTimestamp = DatumEnTijdUtils.getLocalDateFromString(getGpsPositionMarkerInfoHolder().getFormulier().getDatumaangemaakt());
            boolean waarnemingVoorFormulier = selectedDate.isBefore(formulierTimestamp);

            if (waarnemingVoorFormulier) {
                Toaster.showColoredToast(getMyActivity(), Gravity.BOTTOM, Toast.LENGTH_LONG, getMyActivity().getResources().getString(R.string.dialog_title_instellen_waarnemingsdatum_ouderdanformulier), Toast.LENGTH_LONG, R.drawable.background_error);
                datumOnClickListener.onMenuItemClick(datePickerItem);
                return false;
            }

            DateTime nu = new DateTime().withZone(DateTimeZone.forID("Europe/Amsterdam"));
            // Without a manual time the moment stays equal to now, so the last check cannot fail.
            DateTime waarnemingsTijdstip = nu;
            if (getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                waarnemingsTijdstip = new DateTime(selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth(), gpsPositionMarkerInfoHolder.getLastmanualLocalTime().getHourOfDay(), gpsPositionMarkerInfoHolder.getLastmanualLocalTime().getMinuteOfHour());
            }

            if (waarnemingsTijdstip.isAfter(nu)) {
                Toaster.showColoredToast(getMyActivity(), Gravity.BOTTOM, Toast.LENGTH_LONG, getMyActivity().getResources().getString(R.string.dialog_title_instellen_waarnemingstijdstip_nietintoekomst), Toast.LENGTH_LONG, R.drawable.background_error);
                tijdOnClickListener.onMenuItemClick(timePickerItem);
                return false;
            }

            return true;
        }

        /**
         * Kleur het icoon van de datepicker blauw (manuele datum) of wit.
         *
         * @param selected flag die aangeeft of de iconview geselecteerd is
         */
        void setManualDateIcon(boolean selected) {
            Drawable iconCanvas = ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_calendar_24);
            if (selected) {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP);
            } else {
                iconCanvas.setColorFilter(ContextCompat.getColor(getMyActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }

        /**
         * If there is no manual date, the seed is today when the form's last visit day has no
         * observations, otherwise that visit day's date. With no visit day at all, the form's
         * creation date is used. Dates are read as "yyyy-MM-dd" by position: year 0-4, month 5-7,
         * day 8-10.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (!getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                // startdatum: vandaag, de laatste bezoekdag van het formulier of de aanmaakdatum van het formulier
                Bezoekdag laatsteBezoekdagVanFormulier = BezoekdagDAO.getLaatsteBezoekdagVanFormulier(getMyActivity(), getGpsPositionMarkerInfoHolder().getFormulier());
                if (laatsteBezoekdagVanFormulier != null) {
                    if (laatsteBezoekdagVanFormulier.getAantalwaarnemingen() == 0) {
                        // vandaag
                        LocalDate today = new LocalDate();
                        year = today.getYear();
                        month = today.getMonthOfYear();
                        date = today.getDayOfMonth();
                    } else {
                        // datum van de laatste bezoekdag
                        year = Integer.parseInt(laatsteBezoekdagVanFormulier.getDatum().substring(0, 4));
                        month = Integer.parseInt(laatsteBezoekdagVanFormulier.getDatum().substring(5, 7));
                        date = Integer.parseInt((laatsteBezoekdagVanFormulier.getDatum().substring(8, 10)));
                    }
                } else {
                    // formulierdatum
                    year = Integer.parseInt(getGpsPositionMarkerInfoHolder().getFormulier().getDatumaangemaakt().substring(0, 4));
                    month = Integer.parseInt(getGpsPositionMarkerInfoHolder().getFormulier().getDatumaangemaakt().substring(5, 7));
                    date = Integer.parseInt((getGpsPositionMarkerInfoHolder().getFormulier().getDatumaangemaakt().substring(8, 10)));
                }
            } else {
                year = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getYear();
                month = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getMonthOfYear();
                date = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getDayOfMonth();
            }

            Context context = baseView.getContext();
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            DatePickerDialog datePickerDialog = new DatePickerDialog(ctw, myDateListener, year, month - 1, date); // month is nulgebaseerd
            datePickerDialog.setTitle(getResources().getString(R.string.dialog_title_instellen_waarnemingsdatum));
            datePickerDialog.show();
            // Returning false lets the menu's default handling run as well.
            return false;
        }
    }



}
