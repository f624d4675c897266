/*
 * Shows a Google map on which the position for the holder's waarneming is chosen by moving the map
 * centre under a crosshair. The same screen draws the form's kmhok square, the GPS tracklogs of
 * one visit day and the device's live position, then returns the result to the caller. onCreate
 * reads the bundle into the holder, fetches the map from its fragment, wires the buttons to one
 * shared click listener and connects the LocationClient, and onConnected then requests updates and
 * places the camera through initMapCenter. The camera target is the shared state: menu actions, a
 * 50 ms timer and the camera listener all read it, and updateWaarnemingLocationPositionOnly copies
 * it into the holder together with an accuracy derived from the zoom. Picking a non-Google map
 * type passes the current state to another map activity and finishes this one.
 */
package nl.albelor.floron.nova.activities.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.maps.interfaces.KmhokInterface;
import nl.albelor.floron.nova.constants.MapConstants;
import nl.albelor.floron.nova.model.common.Kmhok;
import nl.albelor.floron.nova.model.common.RDLocatie;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.model.common.maps.KaartZoomlevelEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.services.MapService;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.Connectivity;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.ThemeUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.mapsforge.core.model.LatLong;

/**
 * Kaartscherm op basis van Google Maps, met kmhok, tracklogs en waarnemingsmarker.
 */
public class GoogleMapActivity extends BaseMapActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, KmhokInterface<GoogleMap> {

    /**
     * Location request timing. Both intervals come to 1 × 1000 = 1000 ms, so the LocationClient is
     * asked for a fix about once per second and never faster.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int UPDATE_INTERVAL_IN_SECONDS = 1;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * Smallest movement, in metres, that must occur before onLocationChanged is called again. It
     * is passed to setSmallestDisplacement in onConnected.
     */
    private static final float METERSDISPLACEMENT = 1f;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Map centre read from the holder in loadBundleParameters. initMapCenter and onConnected check
     * it for zero coordinates to decide whether a device fix or a fallback is needed.
     */
    private LatLng mapcenterPassedByBundle;
    /**
     * Last device fix, taken once in onConnected. It becomes the fallback Location when no fix
     * exists, and it is the source for initMapCenter when the holder has no centre and for
     * getAdresgegevens.
     */
    private Location mCurrentLocation;
    private LocationClient locationclient;
    private Timer updateMapCenterInfoTimer;
    /**
     * Set only in onConnected when the fallback Location is used. centreerOpDagTrack reads it to
     * replace the reduced zoom of 7 with the default zoom.
     */
    private boolean hasDummyLocationSet = false;
    /**
     * Most recent map centre recorded by this screen. It is updated on load, in initMapCenter, by
     * the details menu item and by updateWaarnemingLocationPositionOnly, and the location labels
     * and the info window read it.
     */
    private LatLng lastMapCenterLocation;
    /**
     * Zoom used when the camera moves to a waarneming marker or an ordinary map centre. It depends
     * on the current kaarttype and is set in initKaartPrefs.
     */
    private float defaultKaartZoomlevel;
    /**
     * Zoom used when the camera centres on the kmhok. It is parsed from the kaarttype's zoom
     * string in initKaartPrefs.
     */
    private float kmhokZoomlevel;
    private GoogleMap googleMap;
    /**
     * The single "Hier sta je" marker. onLocationChanged removes it before adding a new one, so
     * only one live-position marker exists at a time.
     */
    private Marker locatieHuidigePositieMarker;
    /**
     * The marker for the waarneming position. tekenWaarnemingMarker removes it before drawing a
     * new one, so at most one is shown.
     */
    private Marker locatieWaarnemingMarker;
    /**
     * Builder shared by tekenLocatieInfoMarker and tekenWaarnemingMarker. Each call replaces it
     * with a fresh instance before use, so no options carry over between calls.
     */
    private MarkerOptions markerOptions;
    private Marker locationInfoMarker;
    private MarkerOptions locationInfoMarkerOptions;
    /**
     * One listener instance serves all map buttons and tells them apart by view id. It must exist
     * before initializeTracklogs and handleKmhokView run, because both attach it.
     */
    private MapOnClickListener theMapOnClickListener;
    /**
     * Whether a GPS track is being recorded. It is read from FormulierPrefs in initKaartPrefs and
     * decides which point centreerOpDagTrack centres on.
     */
    private boolean hasRunningGPSTrack;
    /**
     * Intent for the map activity chosen in the layer dialog. It is only created for non-Google
     * map types.
     */
    private Intent kaartIntent;
    private LatLng getMapcenterPassedByBundle() {
        return mapcenterPassedByBundle;
    }
    /**
     * Track lines currently on the map. tekenTracklogs removes them all before drawing a new set,
     * so lines from a previous visit day do not stay behind.
     */
    private ArrayList<Polyline> polylineList;
    /**
     * Start-of-track markers, one for each drawn track and in the same order as polylineList. They
     * are cleared together with the lines.
     */
    private ArrayList<Marker> startOfTrackMarkerList;
    /**
     * Converts dp to pixels using the screen density and rounds to the nearest pixel by adding 0.5
     * before truncating. For example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px, and at
     * density 2.0 it gives 22.5, which truncates to 22 px.
     */
    private static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }
    @Override
    public void loadBundleParameters() {
        // Must run before initKaartPrefs in onCreate, because that method reads the kaarttype from
        // the holder this call fills.
        super.loadBundleParameters();
        if (getGpsPositionMarkerInfoHolder() != null) {
            // The holder's centre becomes both the last known map centre and the initial
            // waarneming location, with the accuracy from the bundle. The result is kept in
            // lastPositionedWaarnemingLocationAtStart.
            mapcenterPassedByBundle = new LatLng(getGpsPositionMarkerInfoHolder().getMapcenterLat(), getGpsPositionMarkerInfoHolder().getMapcenterLng());
            setLastMapCenterLocation(mapcenterPassedByBundle);
            lastPositionedWaarnemingLocationAtStart = initLocationPositionWaarneming(mapcenterPassedByBundle.latitude, mapcenterPassedByBundle.longitude, getGpsPositionMarkerInfoHolder().getMapcenteraccuracy(), "Initiele locatie");
        } else {
            // Without a holder there is no form or position to show, so the activity is closed.
            GoogleMapActivity.this.finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myActivity is set first because later calls such as initMainPrefs(getMyActivity()) and
        // the toasts use it as their context.
        myActivity = this;

        NetworkUtil.heeftInternetToegangTotGoogleMapsViaWifi(this);

        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);
        ThemeUtil.setAppTheme(this);

        setContentView(R.layout.activity_googlemap);
        // The order matters here: loadBundleParameters fills the holder, and initKaartPrefs then
        // derives the zoom levels from the holder's kaarttype.
        loadBundleParameters();
        if (getGpsPositionMarkerInfoHolder() == null) {
            return;
        }
        initMainPrefs(getMyActivity());
        initSensorService();
        initKaartPrefs();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        locationUtil = new LocationUtil();

        // Everything that touches googleMap or the location client happens only when Play Services
        // reports SUCCESS. Otherwise only a toast is shown and the map branch is skipped.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {
            // Initialize the location client for location updates
            locationclient = new LocationClient(this, this, this);
            // connect() is asynchronous. Location updates and the first camera position are set up
            // later in onConnected, once the client is connected.
            locationclient.connect();

            try {
                // Failures here are printed. If the map stays null, the toast inside initilizeMap
                // is shown and the screen is closed.
                initilizeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (googleMap == null) {
                finish();
                return;
            }

            googleMap.setPadding(0, -50, 0, 0);

            // Must come after initilizeMap, because it ends by calling setMyLocationEnabled on
            // googleMap.
            setZoombuttonEnabled();

            this.buttonMapCenter = (Button) findViewById(R.id.buttonMapCenter);

            this.buttonToggleKaart = (Button) findViewById(R.id.buttonToggleKaart);
            this.buttonCentreerKmhok = (Button) findViewById(R.id.buttonCentreerKmhok);
            this.buttonToggleTracks = (Button) findViewById(R.id.buttonToggleTracks);
            // The track and location buttons are looked up before initializeTracklogs, which
            // writes to textButtonTrackInfo and hides buttonToggleTracks.
            this.textButtonTrackInfo = (Button) findViewById(R.id.textButtonTrackInfo);
            this.textButtonLocationInfo = (Button) findViewById(R.id.textButtonLocationInfo);

            // Only GOOGLESATELLIET keeps its type. Any other stored kaarttype, including OSM-based
            // ones, is rewritten to GOOGLESTRAAT, because this screen can only show the two Google
            // types.
            if (getGpsPositionMarkerInfoHolder().getKaarttype() == KaartTypeEnum.GOOGLESATELLIET) {
                googleMap.setMapType(4);
                getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESATELLIET);
            } else {
                googleMap.setMapType(1);
                getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESTRAAT);
            }

            // Called after the kaarttype is settled, because the crosshair colour is chosen from
            // it.
            setCrossHairColor();

            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            // Keeps the RD label under the map in step with every camera move, in addition to the
            // 50 ms timer.
            googleMap.setOnCameraChangeListener(getCameraChangeListener());

            googleMap.stopAnimation();

            theMapOnClickListener = new MapOnClickListener();

            this.buttonToggleKaart.setOnClickListener(theMapOnClickListener);

            // The title uses the form name when no waarneming is attached. Otherwise it uses
            // getNlnaam when the streeplijst name preference is "0" and getWtnaam for any other
            // value.
            setGeselekteerdFormulierEnBezoekdagIsVandaag();

            if (getGpsPositionMarkerInfoHolder().getWaarneming() == null) {
                getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getFormulier().getNaam());
            } else {
                if (mapPrefs.getStreeplijstPrimaireSoortnaamPref().equals("0")) {
                    getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getNlnaam());
                } else {
                    getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getWtnaam());
                }
            }

            // initializeTracklogs and handleKmhokView both attach theMapOnClickListener, so they
            // must run after it is created above.
            mapService = initializeTracklogs();

            handleKmhokView();

        } else {
            Toaster.showColoredToast(getApplicationContext(), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, "Google Play Service niet beschikbaar " + status, 1, R.drawable.background_error);
        }

        // Started only when the map is available.
        if (googleMap != null) {
            setUpdateMapCenterInfoTimer();
        }

        // These location-value labels are looked up before
        // initMapLocationAdvancedPositioningItems, and before onConnected calls
        // updateMapLocationAdvancedPositioningItems to fill them.
        this.textButtonLocatiewaardenTitel = (Button) findViewById(R.id.textButtonLocatiewaardenTitel);
        this.textButtonLocatiewaardenLocatie = (Button) findViewById(R.id.textButtonLocatiewaardenLocatie);
        this.textButtonLocatiewaardenDatum = (Button) findViewById(R.id.textButtonLocatiewaardenDatum);
        this.textButtonLocatiewaardenTijdstip = (Button) findViewById(R.id.textButtonLocatiewaardenTijdstip);

        // even de objecten voor advanced positioneren laten zien.
        initMapLocationAdvancedPositioningItems();
    }
    @Override
    protected void setCrossHairColor() {
        // Colours the crosshair drawable so it stands out on the current map: yellow on satellite
        // imagery and blue on the street map. It is called again whenever the Google map type is
        // switched in the layer dialog.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_large_crosshair);

        if (getGpsPositionMarkerInfoHolder().getKaarttype() == KaartTypeEnum.GOOGLESATELLIET) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_ATOP);
            buttonMapCenter.setBackground(drawable);
        } else {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_ATOP);
            buttonMapCenter.setBackground(drawable);
        }

    }
    @Override
    protected void initKaartPrefs() {
        super.initKaartPrefs();
        // Both zoom levels depend on the kaarttype, so this has to run after loadBundleParameters
        // has filled the holder.
        this.defaultKaartZoomlevel = getDefaultZoomLevel(getGpsPositionMarkerInfoHolder().getKaarttype());
        this.kmhokZoomlevel = Float.parseFloat(getGpsPositionMarkerInfoHolder().getKaarttype().getZoommlevelkmhok());
        hasRunningGPSTrack = FormulierPrefs.retrieveRunningGPSTrack(this);
    }
    @Override
    protected void handleKmhokView() {
        // Teken kmhok
        if (!StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier().getKmhoktype(), "geen")) {
            // tekenKmhok also stores the kmhok field that centreerKmhok uses later. The centre
            // button only gets a listener when the kmhok has been drawn.
            tekenKmhok(this.googleMap);
            this.buttonCentreerKmhok.setOnClickListener(theMapOnClickListener);
        } else {
            this.buttonCentreerKmhok.setVisibility(View.GONE);
        }
    }
    @Override
    protected MapService initializeTracklogs() {
        // Loads every track of the form. When there are any, it narrows them to the tracks of
        // today and draws those. When there are none, it hides the track button and the track info
        // text. The returned MapService is kept in mapService for later day switches.
        MapService mapService = new MapService();
        this.gpsFormulierTrackLijst = mapService.getTracksFormulier(this, getGpsPositionMarkerInfoHolder().getFormulier());
        if (!this.gpsFormulierTrackLijst.isEmpty()) {
            // vandaag supplies the visit day used to select the first set of tracks to show.
            this.gpsTrackloglijstenVanBezoekdag = mapService.getTracksVanVandaag(this, vandaag, this.gpsFormulierTrackLijst);
            this.textButtonTrackInfo.setText(mapService.buildTextButtonTrackInfo(this.gpsFormulierTrackLijst, this.gpsTrackloglijstenVanBezoekdag));
            this.buttonToggleTracks.setOnClickListener(theMapOnClickListener);
            tekenTracklogs(this.gpsTrackloglijstenVanBezoekdag);
        } else {
            this.textButtonTrackInfo.setVisibility(View.GONE);
            this.buttonToggleTracks.setVisibility(View.INVISIBLE);
        }
        return mapService;
    }
    @Override
    protected void tekenTracklogs(List<List<GPSTracklog>> positieLijsten) {
        if (this.gpsFormulierTrackLijst.isEmpty()) {
            this.textButtonTrackInfo.setVisibility(View.GONE);
            this.buttonToggleTracks.setVisibility(View.INVISIBLE);
        } else {
            //Is er sprake van een ander bezoekdag, verwijder dan alle start-of-track markers
            if (this.startOfTrackMarkerList != null && !this.startOfTrackMarkerList.isEmpty()) {
                for (int i = 0; i < startOfTrackMarkerList.size(); i++) {
                    if (this.startOfTrackMarkerList.get(i) != null) {
                        this.startOfTrackMarkerList.get(i).remove();
                    }
                }
            }
            // Recreated after removal so that the markers added below only belong to the current
            // drawing.
            this.startOfTrackMarkerList = new ArrayList<>();

            if (this.polylineList != null && !this.polylineList.isEmpty()) {
                for (Polyline line : this.polylineList) {
                    line.remove();
                }
                this.polylineList.clear();
            }

            this.polylineList = new ArrayList<>();

            // Index 0 is treated as the newest track. Only when its first point's date equals
            // today's date string is it drawn in soft red with the active start icon. Every other
            // track, and an index-0 track from another day, is drawn in dark blue with the
            // inactive icon.
            for (int i = 0; i < positieLijsten.size(); i++) {
                List<GPSTracklog> positieLijst = positieLijsten.get(i);
                List<LatLng> points = new ArrayList<>();

                for (GPSTracklog localSessionPosition : positieLijst) {
                    LatLng localPosition = new LatLng(localSessionPosition.getLatitude(), localSessionPosition.getLongitude());
                    points.add(localPosition);

                }
                // Create polyline options with existing LatLng ArrayList
                PolylineOptions polylineOptions = new PolylineOptions();
                // Nieuwste track
                GPSTracklog gpsTracklog = positieLijst.get(0);

                // For example, on a visit day from the past, even the index-0 track fails the date
                // test and therefore gets the blue line and the inactive icon.
                if (i == 0 && gpsTracklog.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString())) {
                    polylineOptions.addAll(points).width(6).color(ContextCompat.getColor(this, R.color.soft_red));
                } else {
                    polylineOptions.addAll(points).width(6).color(ContextCompat.getColor(this, R.color.holo_blue_dark));
                }
                // Adding the polyline to the map
                Polyline polyline = googleMap.addPolyline(polylineOptions);
                polylineList.add(polyline);

                // Nieuwste track
                if (i == 0 && gpsTracklog.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString())) {
                    // The start marker sits on the track's first point. The anchor (0.15, 0.9)
                    // places that point near the lower-left of the icon rather than at its centre.
                    startOfTrackMarkerList.add(googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(gpsTracklog.getLatitude(), gpsTracklog.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_of_track_actief_48))
                            .anchor(0.15f, 0.9f)));
                } else {
                    startOfTrackMarkerList.add(googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(gpsTracklog.getLatitude(), gpsTracklog.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_of_track_inactief_48))
                            .anchor(0.15f, 0.9f)));
                }
            }
        }

    }
    /**
     * Moves the map fragment's built-in zoom controls to the right edge, vertically centred, with
     * a right margin of 20. It looks up the views by fixed ids inside the window's view tree,
     * clears the top alignment and sets the new rules. It also turns on the map's own my-location
     * layer.
     */
    private void setZoombuttonEnabled() {
        // Google Maps view
        View rootView = getWindow().getDecorView().getRootView();

        // Zoom buttons
        View zoomControls = ((View) rootView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2")); // 2 = zoom contols. 3=MyLocationButton
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 20, 0);
        googleMap.setMyLocationEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_map__droplocation:
                // A manual drop is only accepted while the map centre lies inside the form's
                // kmhok. Otherwise an error toast is shown and nothing changes.
                if (validateManualPositioning()) {
                    redrawLocationMenuIcon(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_place_marker_24), true);
                    getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
                    // Copies the camera target into the holder, then refreshes the labels, then
                    // redraws the waarneming marker at that new position.
                    // updateWaarnemingLocationPositionOnly must come first, because the other two
                    // read what it stores.
                    updateWaarnemingLocationPositionOnly();
                    updateMapLocationAdvancedPositioningItems();
                    tekenWaarnemingMarker(new LatLng(getCurrentLocationPositionWaarneming().getLatitude(), getCurrentLocationPositionWaarneming().getLongitude()), true);
                } else {
                    Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, this.getMyActivity().getResources().getString(R.string.msg_kaartpositie_buiten_kmhok), 0, R.drawable.background_error);
                }
                return true;
            case R.id.menuitem_map__waarneminglocation:
                // Puts the marker back on the centre saved by initMapCenter and moves the camera
                // there, without changing the holder.
                tekenWaarnemingMarker(new LatLng(getInitialDisplayedMapcenter().getLatitude(), getInitialDisplayedMapcenter().getLongitude()), true);
                return true;
            // The calendar and clock items are consumed here without any action.
            case R.id.menuitem_map__calendar:
                return true;
            case R.id.menuitem_map__clock:
                return true;
            case R.id.menuitem_map__savelocation:
                // The condition is true only when advanced positioning is on and the holder still
                // equals its start copy. In that case the screen closes with RESULT_OK at once. In
                // every other case the kmhok check decides whether the centre is stored with date
                // and time before closing.
                if (mapPrefs.isAdvancedLocationPositioning() && (!mapPrefs.isAdvancedLocationPositioning() || gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart))) {
                    setReturnIntentAndFinish(RESULT_OK);
                } else {
                    if (validateManualPositioning()) {
                        Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, this.getMyActivity().getResources().getString(R.string.msg_kaartpositie_ingesteld), 0, R.drawable.background_info);

                        getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
                        updateWaarnemingLocationWithDateAndTime();
                        setReturnIntentAndFinish(RESULT_OK);
                    } else {
                        Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, this.getMyActivity().getResources().getString(R.string.msg_kaartpositie_buiten_kmhok), 0, R.drawable.background_error);
                    }
                }
                return true;
            case R.id.menuitem_map__details_location:
                // Takes the current camera target and shows the address and location info window
                // there. This case breaks out of the switch and reaches the final return true.
                setLastMapCenterLocation(googleMap.getCameraPosition().target);
                tekenLocatieInfoMarker(getLastMapCenterLocation());
                break;
            case android.R.id.home:
                // Going back always cancels. The toast is shown only when advanced positioning is
                // on and the holder has changed since the start, to say that those changes are
                // discarded.
                if (mapPrefs.isAdvancedLocationPositioning() && !gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart)) {
                    Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, this.getMyActivity().getResources().getString(R.string.msg_kaartpositie_geannuleerd), 0, R.drawable.background_info);
                }
                setReturnIntentAndFinish(RESULT_CANCELED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the LocationClient connection that was started in onCreate. The client is null
        // when Play Services was unavailable.
        if (locationclient != null) {
            locationclient.disconnect();
        }
        if (updateMapCenterInfoTimer != null) {
            updateMapCenterInfoTimer.cancel();
        }
    }
    @Override
    public void onConnected(Bundle dataBundle) {
        // googleMap can be null when initilizeMap failed. The connection check guards against a
        // callback arriving after disconnect.
        if (googleMap != null && locationclient != null && locationclient.isConnected()) {
            // Request location updates using static settings
            LocationRequest locationRequest = LocationRequest.create();

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            /*
              Set the smallest displacement
             */
            locationRequest.setSmallestDisplacement(METERSDISPLACEMENT);

            locationclient.requestLocationUpdates(
                    locationRequest,
                    this  // LocationListener
            );

            mCurrentLocation = locationclient.getLastLocation();

            // Indien deze null is dan staan de coordinaten op de Onze Lieve Vrouwetoren in Utrecht.
            if (mCurrentLocation == null && mapcenterPassedByBundle.longitude == 0d && mapcenterPassedByBundle.latitude == 0d) {
                // Onze Lieve Vrouwetoren
                mCurrentLocation = new Location("Onze Lieve Vrouwetoren");
                mCurrentLocation.setLatitude(MapConstants.LIEVEVROUWETOREN_LATITUDE);
                mCurrentLocation.setLongitude(MapConstants.LIEVEVROUWETOREN_LONGITUDE);
                mCurrentLocation.setAccuracy(1f);
                hasDummyLocationSet = true;
            }

            if (hasDummyLocationSet) {
            /*
             * Zoomniveau iets lager vanwege dummywaarde locatie
             */
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 7));
                Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, this.getMyActivity().getResources().getString(R.string.msg_kaart_zoom_niet_mogelijk), 1, R.drawable.background_error);
            } else {
                // initMapCenter both moves the camera and draws the markers, so it is only used
                // when a real position is available.
                initMapCenter();
                Log.i(TAG, "onConnected");
            }

            // Tapping any marker's info window removes that marker from the map.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    marker.remove();
                }
            });
        }
    }
    @Override
    public void onDisconnected() {
        Log.i(TAG, "onDisconnected");
    }
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Log.i(TAG, "onConnectionFailed");
    }
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (locatieHuidigePositieMarker != null) {
                locatieHuidigePositieMarker.remove();
            }
            if (location != null) {
                locatieHuidigePositieMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .title("Hier sta je")
                        .icon(BitmapDescriptorFactory.defaultMarker(210)));
            }
        } else {
            // Shown when a null location arrives.
            Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, "GPS staat uit.\nLocatie bepaling niet mogelijk.", 1, R.drawable.background_error);
        }
    }
    /**
     * Shows the camera target in the Dutch grid as formatted by LocationUtil. It is called from
     * the timer below, on the UI thread.
     */
    private void updateMapcenterInfoText() {
        this.textButtonLocationInfo.setText(locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(googleMap.getCameraPosition().target));
    }
    /**
     * Schedules a repeating task with no initial delay and a 50 ms period. Timer runs on its own
     * background thread, and views may only be changed on the UI thread, so each tick posts the
     * label update through runOnUiThread.
     */
    private void setUpdateMapCenterInfoTimer() {
        Timer myTimer = new Timer();
        updateMapCenterInfoTimer = myTimer;
        myTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                GoogleMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleMapActivity.this.updateMapcenterInfoText();
                    }
                });
            }
        }, 0, 50);
    }
    private void tekenLocatieInfoMarker(LatLng location) {

        if (this.locationInfoMarker != null) {
            this.locationInfoMarker.remove();
        }

        markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(location.latitude, location.longitude)).anchor(0.5f, -0.2f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_empty_icon_24));

        googleMarkerInfoWindow = new MarkerInfoWindow(getLayoutInflater());
        googleMap.setInfoWindowAdapter(googleMarkerInfoWindow);

        // showInfoWindow triggers MarkerInfoWindow.getInfoWindow, which reads
        // getLastMapCenterLocation. Callers therefore set that location before calling this
        // method.
        this.locationInfoMarker = googleMap.addMarker(markerOptions);
        this.locationInfoMarker.showInfoWindow();

    }
    private void tekenWaarnemingMarker(LatLng location, boolean setIcon) {

        if (this.locatieWaarnemingMarker != null) {
            this.locatieWaarnemingMarker.remove();
        }

        markerOptions = new MarkerOptions();
        // The anchor (0.5, 0.9) puts the point near the bottom centre of the icon, so the icon
        // appears to stand on the location.
        markerOptions.position(new LatLng(location.latitude, location.longitude)).anchor(0.5f, 0.9f);
        if (setIcon && getGpsPositionMarkerInfoHolder().getWaarneming() == null) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flower_normal));
        } else if (setIcon) {
            // The soortgroep and aandachttype of the holder's waarneming pick the icon.
            SoortgroepEnum soortgroepEnum = SoortgroepEnum.findSoortgroepEnumBySoortgroepid(getGpsPositionMarkerInfoHolder().getWaarneming().getSoortgroep());
            switch (soortgroepEnum) {
                case PLANTEN:
                {
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() || getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flower_rare));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flower_normal));
                    }
                    break;
                }

                case PADDENSTOELEN:
                {
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() || getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_fungus_rare));                        } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_fungus_normal));
                    }
                    break;
                }

                case WEEKDIEREN:
                {
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() || getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mollusc_rare));

                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mollusc_normal));
                    }
                    break;
                }

                case ALLEMOSSEN:
                {
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() || getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_moss_rare));                   } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_moss_normal));
                    }
                    break;
                }

                default: {
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() || getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flower_rare));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flower_normal));
                    }
                    break;
                }
            }
        }

        this.locatieWaarnemingMarker = googleMap.addMarker(markerOptions);
        // Every marker redraw also recentres and rezooms the camera, which discards any zoom the
        // user had chosen.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), defaultKaartZoomlevel));

    }
    @Override
    protected void initMapCenter() {
        LatLng mapCenter;

        // The holder centre is used only when both its coordinates are non-zero. Otherwise the
        // device fix from onConnected is used. For example, lat 52.1 with lng 0 falls through to
        // mCurrentLocation.
        if (getGpsPositionMarkerInfoHolder().getMapcenterLng() != 0 && getGpsPositionMarkerInfoHolder().getMapcenterLat() != 0) {
            mapCenter = new LatLng(getMapcenterPassedByBundle().latitude, getMapcenterPassedByBundle().longitude);
        } else {
            mapCenter = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }

        // Mapcenter voor potentiele reset opslaan.
        setInitialDisplayedMapcenter(mapCenter.latitude, mapCenter.longitude);
        setLastMapCenterLocation(mapCenter);

        // When the centre equals the fallback coordinates from onConnected, the camera uses the
        // map type's LEVELMIN zoom instead of the default zoom.
        if (mapCenter.latitude == MapConstants.LIEVEVROUWETOREN_LATITUDE && mapCenter.longitude == MapConstants.LIEVEVROUWETOREN_LONGITUDE) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, Float.parseFloat(KaartZoomlevelEnum.getZoomLevelVanKaart(gpsPositionMarkerInfoHolder.getKaarttype(), KaartZoomlevelEnum.LEVELMIN))));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, defaultKaartZoomlevel));
        }
        // Is er sprake van hernieuwd kaart scherm en staat er al een handmatige locatie: zet deze prioriteit.
        if (gpsPositionMarkerInfoHolder.isHasManualLocation()) {
            tekenWaarnemingMarker(mapCenter, true);
        } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_DETAILSCHERM) {
            tekenWaarnemingMarker(new LatLng(getGpsPositionMarkerInfoHolder().getWaarneming().getLatitude(), getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude()), true);

        } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {
            // Bij GPS-lock status "1" de locatie van de waarneming gebruiken, anders het kaartcentrum.
            if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "1")) {
                tekenWaarnemingMarker(new LatLng(getGpsPositionMarkerInfoHolder().getWaarneming().getLatitude(), getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude()), true);
            } else {
                tekenWaarnemingMarker(mapCenter, true);
            }
        }

        // Indien gevraagd, toon popup info adres
        if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_HOOFDMENU && mapPrefs.getLocatieInfoPopupPref()) {
            tekenLocatieInfoMarker(mapCenter);
        }
        // Refreshes the location, date and time labels once the markers reflect the starting
        // state.
        updateMapLocationAdvancedPositioningItems();

    }
    @Override
    protected boolean validateManualPositioning() {
        boolean result = true;

        if (!StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier().getKmhoktype(), "geen")) {
            RDLocatie rDLocatie = new LocationUtil().convertWSG84toDutchGrid(googleMap.getCameraPosition().target);
            int kmhokx = rDLocatie.getX() / 1000;
            int kmhoky = rDLocatie.getY() / 1000;
            if (kmhokx != getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx() || kmhoky != getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void updateMapLocationAdvancedPositioningItems() {
        if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {

            if (getGpsPositionMarkerInfoHolder().isHasManualLocation()) {
                this.textButtonLocatiewaardenLocatie.setText(" Locatie: " + locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(getLastMapCenterLocation()));
            } else {
                if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                    // getLastLocation is read from the LocationClient, so this path expects the
                    // client to have been created in onCreate.
                    if (locationclient.getLastLocation() != null) {
                        this.textButtonLocatiewaardenLocatie.setText(" Locatie: van gps");
                    } else {
                        this.textButtonLocatiewaardenLocatie.setText(" Locatie: onbekend");
                    }
                } else {
                    this.textButtonLocatiewaardenLocatie.setText(" Locatie: " + locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(getLastMapCenterLocation()));
                }
            }
        } else {
            if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                this.textButtonLocatiewaardenLocatie.setText(" Locatie: van gps");
            } else {
                this.textButtonLocatiewaardenLocatie.setText(" Locatie: " + locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(getLastMapCenterLocation()));
            }
        }
        this.textButtonLocatiewaardenDatum.setText(" Datum: " + getNewNiceFormattedDatumAdvancedPositioning(true));
        this.textButtonLocatiewaardenTijdstip.setText(" Tijd: " + getNewNiceFormattedTimeAdvancedPositioning());

    }

    /**
     * Haal de kaart op uit het kaartfragment indien nog niet aanwezig
     */
    private void initilizeMap() {
        // The map is fetched from the fragment only once. onResume calls this again, which does
        // nothing once the map has been obtained.
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (googleMap == null) {
                Toaster.showColoredToast(this.getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, "Initialisatie fout Kaart", 1, R.drawable.background_error);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        initilizeMap();
    }
    /**
     * Teken het kmhok
     */
    @Override
    public void tekenKmhok(GoogleMap googleMap) {

        this.kmhok = new Kmhok(getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx(), getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky());

        PolylineOptions polylineOptions = new PolylineOptions()
                .add(new LatLng(kmhok.getBottomLeftCorner().getLatitude(), kmhok.getBottomLeftCorner().getLongitude()))
                .add(new LatLng(kmhok.getBottomRightCorner().getLatitude(), kmhok.getBottomRightCorner().getLongitude()))
                .add(new LatLng(kmhok.getTopRightCorner().getLatitude(), kmhok.getTopRightCorner().getLongitude()))
                .add(new LatLng(kmhok.getTopLeftCorner().getLatitude(), kmhok.getTopLeftCorner().getLongitude()))
                .add(new LatLng(kmhok.getBottomLeftCorner().getLatitude(), kmhok.getBottomLeftCorner().getLongitude()));
        polylineOptions.color(ContextCompat.getColor(this, R.color.soft_red));
        polylineOptions.width(8);
        googleMap.addPolyline(polylineOptions);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(kmhok.getCenter().getLatitude(), kmhok.getCenter().getLongitude()), kmhokZoomlevel));
    }

    /**
     * Reverse-geocodes mCurrentLocation to one address and builds lines, each starting with a
     * newline. The first line holds the street with its number when both exist, the next the
     * locality, and the last the country name only when the country code is "NL". An empty result
     * gives an empty string, and an IOException is printed and returns whatever had been built so
     * far.
     */
    private String getAdresgegevens() {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        StringBuilder stringBuilder = new StringBuilder();
        try {
            addresses = geocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
            if (addresses.size() != 0) {
                if (addresses.get(0).getThoroughfare() != null) {
                    if (addresses.get(0).getSubThoroughfare() != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(addresses.get(0).getThoroughfare());
                        stringBuilder.append(" ");
                        stringBuilder.append(addresses.get(0).getSubThoroughfare());
                    } else {
                        stringBuilder.append("\n");
                        stringBuilder.append(addresses.get(0).getThoroughfare());
                    }
                }
                if (addresses.get(0).getLocality() != null) {
                    stringBuilder.append("\n");
                    stringBuilder.append(addresses.get(0).getLocality());
                }
                if (addresses.get(0).getCountryCode().equals("NL")) {
                    stringBuilder.append("\n");
                    stringBuilder.append(addresses.get(0).getCountryName());
                }
            } else {
                stringBuilder.append("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    @Override
    protected void centreerOpDagTrack(List<List<GPSTracklog>> tracklogs) {
        if (tracklogs.size() != 0) {
            GPSTracklog gpsTracklog;

            if (hasRunningGPSTrack) {
                List<GPSTracklog> positieLijst = tracklogs.get(0);
                gpsTracklog = positieLijst.get(positieLijst.size() - 1);
                // Indien het voor de zekerheid niet om de laatste pas toegevoegd running track log gaat neem je het eerste punt van de laatste track..
                if (!gpsTracklog.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString())) {
                    positieLijst = tracklogs.get(0);
                    gpsTracklog = positieLijst.get(0);
                }
            } else {
                List<GPSTracklog> positieLijst1 = tracklogs.get(tracklogs.size() - 1);
                gpsTracklog = positieLijst1.get(0);
            }

            float levelKaart = googleMap.getCameraPosition().zoom;

            // Indien gebruik gemaakt is van een dummylocatie (onze vrouwetoren), gebruik dan de default zoom van dit kaarttype
            if (levelKaart == 7 && hasDummyLocationSet) {
                levelKaart = defaultKaartZoomlevel;
            }

            if (mapPrefs.isCameraAnimatiePref()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracklog.getLatitude(), gpsTracklog.getLongitude()), levelKaart));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracklog.getLatitude(), gpsTracklog.getLongitude()), levelKaart));
            }
        } else {
            this.textButtonTrackInfo.setText("Aantal vastgelegde tracklogs: " + gpsFormulierTrackLijst.size());
        }
    }
    /**
     * Draws white bold text centred on a copy of a drawable and returns the bitmap. The copy is
     * made mutable in ARGB_8888 because a Canvas needs a mutable bitmap to draw on. The text
     * starts at 11 dp and drops to 7 dp when its measured width reaches the bitmap width minus 4.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(this, 11));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(this, 7));        //Scaling needs to be used for different dpi's

        //Calculate the positions
        int xPos = (canvas.getWidth() / 2) - 2;     //-2 is for regulating the x position offset

        //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }
    /**
     * Opens the marker's info window and closes it again after 2000 ms. The Handler posts the
     * close to the thread that created it, which is normally the UI thread.
     */
    private void showUpMarker(final Marker marker) {
        marker.showInfoWindow();
        // Hide the info window after a delay
        final Handler handler = new Handler();
        final long duration = 2000;
        handler.postDelayed(new Runnable() {
            public void run() {
                marker.hideInfoWindow();
            }
        }, duration);
    }
    @Override
    protected void showMapLayerDialog(View view) {
        final String[] dialogitems = getKaartDialogItems();

        int defaultSelection = 0;
        for (int i = 0; i < dialogitems.length; i++) {
            if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getKaarttype().getKaartnaam(), dialogitems[i])) {
                defaultSelection = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.dialog_title_mapswitch);
        builder.setNeutralButton("Annuleren", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //nothing to do, just dismiss the dialog.
            }
        });
        builder.setSingleChoiceItems(dialogitems, defaultSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Runs garbage collection before switching layers.
                Runtime.getRuntime().gc();

                if (KaartTypeEnum.GOOGLESTRAAT.getKaartnaam().equals(dialogitems[item])) {
                    KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.GOOGLESTRAAT);
                    gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.GOOGLESTRAAT);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESTRAAT);
                    setCrossHairColor();
                } else if (KaartTypeEnum.GOOGLESATELLIET.getKaartnaam().equals(dialogitems[item])) {
                    KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.GOOGLESATELLIET);
                    gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.GOOGLESATELLIET);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESATELLIET);
                    setCrossHairColor();
                } else {
                    // Saves the current camera target and its zoom-based accuracy into the holder
                    // before the bundle for the next map activity is built.
                    updateWaarnemingLocationPositionOnly();
                    if (KaartTypeEnum.OPENSTREET.getKaartnaam().equals(dialogitems[item])) {
                        KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.OPENSTREET);
                        gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.OPENSTREET);
                        kaartIntent = new Intent(GoogleMapActivity.this, OpenstreetMapActivity.class);
                    } else if (KaartTypeEnum.OPENTOPO.getKaartnaam().equals(dialogitems[item])) {
                        KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.OPENTOPO);
                        gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.OPENTOPO);
                        kaartIntent = new Intent(GoogleMapActivity.this, OsmdroidMapActivity.class);
                    } else if (KaartTypeEnum.TOP25RASTER.getKaartnaam().equals(dialogitems[item])) {
                        KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.TOP25RASTER);
                        gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.TOP25RASTER);
                        kaartIntent = new Intent(GoogleMapActivity.this, OsmdroidMapActivity.class);
                    }

                    // FLAG_ACTIVITY_FORWARD_RESULT makes the new activity return its result to
                    // whoever started this one. That is why this activity can finish immediately
                    // after starting it.
                    kaartIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    kaartIntent.putExtras(getCurrentMapBundle());

                    startActivity(kaartIntent);
                    finish();
                }

                dialog.dismiss();
            }
        });

        builder.show();

    }
    private LatLng getLastMapCenterLocation() {
        return lastMapCenterLocation;
    }
    private void setLastMapCenterLocation(LatLng lastMapCenterLocation) {
        this.lastMapCenterLocation = lastMapCenterLocation;
    }
    @Override
    protected void updateWaarnemingLocationPositionOnly() {
        //Mapcenter voor potentiele reset opslaan.
        setLastMapCenterLocation(googleMap.getCameraPosition().target);
        getGpsPositionMarkerInfoHolder().setMapcenterLat(getLastMapCenterLocation().latitude);
        getGpsPositionMarkerInfoHolder().setMapcenterLng(getLastMapCenterLocation().longitude);
        // The accuracy of 0 passed here is immediately overwritten by the zoom-based value below.
        initLocationPositionWaarneming(getLastMapCenterLocation().latitude, getLastMapCenterLocation().longitude, 0f, "Handmatige locatie");

        // Zoom Levels die de nauwkeurigheidswaarde en index zetten.
        if (googleMap.getCameraPosition().zoom <= 14.0f) {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.DUIZENDMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.DUIZENDMETER.getIndex());
        } else if (googleMap.getCameraPosition().zoom >= 16.0f) {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getIndex());
        } else {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.HONDERDMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.HONDERDMETER.getIndex());
        }
    }
    @Override
    protected void updateWaarnemingLocationWithDateAndTime() {
        updateWaarnemingLocationPositionOnly();

        int day;
        int month;
        int year;
        int hours;
        int minutes;
        DateTimeZone dateTimeZone = DateTimeZone.forID("Europe/Amsterdam");
        DateTime nuTijd = new DateTime().withZone(dateTimeZone);

        if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
            year = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getYear();
            month = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getMonthOfYear();
            day = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getDayOfMonth();
        } else {
            // Huidige datum in de tijdzone Europe/Amsterdam
            year = nuTijd.getYear();
            month = nuTijd.getMonthOfYear();
            day = nuTijd.getDayOfMonth();
        }

        if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
            hours = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay();
            minutes = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour();
        } else {
            hours = nuTijd.getHourOfDay();
            minutes = nuTijd.getMinuteOfHour();
        }

        // The five-argument Joda constructor uses the default time zone, and dividing the millis
        // by 1000 truncates them to whole seconds.
        DateTime waarnemingDateTime = new DateTime(year, month, day, hours, minutes);
        getCurrentLocationPositionWaarneming().setTime(waarnemingDateTime.getMillis() / 1000L);
    }
    @Override
    protected void centreerKmhok() {
        if (getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx() != 0 && getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky() != 0) {
            if (mapPrefs.isCameraAnimatiePref()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(kmhok.getCenter().getLatitude(), kmhok.getCenter().getLongitude()), kmhokZoomlevel));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(kmhok.getCenter().getLatitude(), kmhok.getCenter().getLongitude()), kmhokZoomlevel));
            }
        }
    }
    /**
     * Updates the RD location label from the camera target on every camera change.
     */
    private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                GoogleMapActivity.this.textButtonLocationInfo.setText(GoogleMapActivity.this.locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(googleMap.getCameraPosition().target));
            }
        };
    }

    /**
     * Info window adapter that replaces the whole window with a custom bubble layout, showing a
     * title and a description of the last map centre. It is installed map-wide by
     * tekenLocatieInfoMarker.
     */
    protected class MarkerInfoWindow implements GoogleMap.InfoWindowAdapter {
        View view;
        TextView txtTitle;
        TextView txtDescription;
        LayoutInflater inflater;

        MarkerInfoWindow(LayoutInflater inflater ) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // The layout is inflated again for every window shown, so the text always reflects the
            // current centre, date and time.
            view = inflater.inflate(R.layout.bonuspack_bubble_nova, null);
            txtTitle = (TextView) view.findViewById(R.id.bubble_title);
            txtDescription = (TextView) view.findViewById(R.id.bubble_description);
            updateWindow();
            return view;
        }
        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here is never reached for content, because getInfoWindow always
            // returns a full view.
            return null;
        }
        /**
         * Formats the manual time as zero-padded hours and minutes, for example 9 and 5 become
         * "09:05". Without a manual time it formats the current time and appends " (nu)".
         */
        public String updateTime() {
            String time;
            if (getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                time = String.format("%02d", getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay());
                time = time + ":" + String.format("%02d", getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour());
            } else {
                time = BaseMapActivity.simpleShortTimeFormat.format(new Date());
                time += " (nu)";
            }

            return time;
        }
        /**
         * Counts the days from the manual date up to today. 0 gives "(vandaag)", 1 gives
         * "(gisteren)", and any other count is shown with the number, for example 3 gives "3
         * (dagen geleden)". A manual date after today gives a negative count, which also ends in
         * the last branch.
         */
        private String updateDatum() {
            LocalDate date = new LocalDate();

            if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                int days = Days.daysBetween(getGpsPositionMarkerInfoHolder().getLastManualLocalDate(), date).getDays();
                if (days == 0) {
                    return getGpsPositionMarkerInfoHolder().getLastManualLocalDate().toString("d MMMM yyyy") + " (vandaag)";
                } else if (days == 1) {
                    return getGpsPositionMarkerInfoHolder().getLastManualLocalDate().toString("d MMMM yyyy") + " (gisteren)";
                } else {
                    return getGpsPositionMarkerInfoHolder().getLastManualLocalDate().toString("d MMMM yyyy") + " " + days + " (dagen geleden)";
                }
            } else {
                return DatumEnTijdUtils.getTodayDateAsNiceFormatString() + " (vandaag)";
            }
        }
        /**
         * Fills the bubble from the last map centre: the RD text, the latitude and longitude
         * rounded to 4 decimals, the date and time, and optionally an address. The address lookup
         * only happens when the address preference is on and the connection counts as fast.
         * Otherwise a fixed "no data" text takes its place.
         */
        public void updateWindow() {
            double latitude = getLastMapCenterLocation().latitude;
            double longitude = getLastMapCenterLocation().longitude;

            String balloonItemDescription;
            if (mapPrefs.getLocatieInfoAdresPopupPref()) {
                String subDescription = Connectivity.isConnectedFast(NovaApplication.getContext()) ? getAdresgegevens(getLastMapCenterLocation().latitude, getLastMapCenterLocation().longitude) : "\ngeen gegevens beschikbaar\n(geen/slechte internetverbinding)";
                balloonItemDescription = String.format(
                        getResources().getString(R.string.msg_ingestelde_locatie_tekst2),
                        locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(latitude, longitude)),
                        String.valueOf(LocationUtil.round(latitude, 4)),
                        String.valueOf(LocationUtil.round(longitude, 4)),
                        getNewNiceFormattedDatum(false),
                        getNewNiceFormattedTime(),
                        subDescription
                );
            } else {
                balloonItemDescription = String.format(
                        getResources().getString(R.string.msg_ingestelde_locatie_tekst3),
                        locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(latitude, longitude)),
                        String.valueOf(LocationUtil.round(latitude, 4)),
                        String.valueOf(LocationUtil.round(longitude, 4)),
                        getNewNiceFormattedDatum(false),
                        getNewNiceFormattedTime()
                );
            }

            txtTitle.setText(getResources().getString(R.string.msg_ingestelde_locatie_titel));
            txtDescription.setText(balloonItemDescription);
        }
        /**
         * Redraws the waarneming marker at the holder's current waarneming position, which also
         * moves the camera there.
         */
        public void redrawMarker() {
            tekenWaarnemingMarker(new LatLng(getCurrentLocationPositionWaarneming().getLatitude(), getCurrentLocationPositionWaarneming().getLongitude()), true);
        }
    }
    /**
     * Dispatches the map buttons by view id. The toggle-tracks button asks MapService for the
     * tracks of an earlier visit day, then updates the info text, redraws the lines and centres on
     * the new tracks. It keeps that order because tekenTracklogs and centreerOpDagTrack both read
     * the list it just replaced.
     */
    private class MapOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.buttonCentreerKmhok) {
                centreerKmhok();
            }
            if (id == R.id.buttonToggleKaart) {
                showMapLayerDialog(v);
            }
            if (id == R.id.buttonToggleTracks) {
                // Toon de tracks van een eerdere bezoekdag
                gpsTrackloglijstenVanBezoekdag = mapService.getTracksVanEerdereBezoekdag(GoogleMapActivity.this, gpsFormulierTrackLijst, gpsTrackloglijstenVanBezoekdag);
                textButtonTrackInfo.setText(mapService.buildTextButtonTrackInfo(gpsFormulierTrackLijst, gpsTrackloglijstenVanBezoekdag));
                tekenTracklogs(gpsTrackloglijstenVanBezoekdag);
                centreerOpDagTrack(gpsTrackloglijstenVanBezoekdag);
            }
        }
    }
}
