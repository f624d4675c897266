/*
 * Shows a bundled offline raster map (an MBTiles file) in an osmdroid map view so the user can
 * place or check an observation at the map centre crosshair, then returns that position to the
 * calling screen. onCreate reads the bundle and preferences, starts a Google Play Services
 * location client, inflates the layout and calls loadOfflineMap, which builds the map, overlays,
 * GPS tracks and the kmhok square. When the location client connects, onConnected calls
 * initMapCenter to centre the map and draw markers. Zooming past the file's highest zoom level
 * reloads the tile provider with larger tile pixel sizes, so currentZoomlevel and tileSizePixels
 * must be kept in step. A 50 ms timer keeps the centre coordinate box current, and the menu items
 * save or cancel through setReturnIntentAndFinish.
 */
package nl.albelor.floron.nova.activities.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
import nl.albelor.floron.nova.model.common.maps.MbtilesMapsEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.osmdroid.MBTileProvider;
import nl.albelor.floron.nova.osmdroid.MBTileUtil;
import nl.albelor.floron.nova.osmdroid.NovaMapView;
import nl.albelor.floron.nova.osmdroid.NovaMyLocationNewOverlay;
import nl.albelor.floron.nova.services.MapService;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.Connectivity;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.StorageWrapper;
import nl.albelor.floron.nova.util.ThemeUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mapsforge.core.model.LatLong;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlPlacemark;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Activity for the offline MBTiles maps. It registers itself as the Play Services connection and
 * location callback, as the osmdroid receiver registrar and as the kmhok drawer for NovaMapView.
 * Many fields hold view references and gesture or zoom state that are shared between the touch
 * listener, the click listener and the deep zoom methods, so changing one of them affects all
 * three.
 */
@SuppressWarnings(value = { "AnonymousInnerClassMayBeStatic", "ClassWithoutLogger", "ClassWithTooManyDependents", "ClassWithTooManyFields", "ClassWithTooManyMethods", "HardCodedStringLiteral", "OverlyCoupledClass" })
public class OsmdroidMapActivity extends BaseMapActivity
        implements IRegisterReceiver, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, KmhokInterface<NovaMapView> {

    // Tile size in pixels used when the overview button reloads the map; 256 is the ordinary size
    // of a map tile.
    private static final int DEFAULTPIXELS = 256;
    // Tile pixel steps used only at the map's highest zoom level: each zoom in reloads the
    // provider with the next larger size (128, 256, 384, 512) and each zoom out goes back down;
    // 768 and 1024 are only stepped down from.
    private static final int PIXELS128 = 128;
    private static final int PIXELS256 = 256;
    private static final int PIXELS384 = 384;
    private static final int PIXELS512 = 512;
    // Zoom level used for the start view, for the current location button when the map is fully
    // zoomed out, and for centring on the kmhok.
    private static final int DEFAULTZOOMLEVEL = 16;
    private static final int PIXELS768 = 768;
    private static final int PIXELS1024 = 1024;
    private static final int PIXELLOCK = PIXELS512;
    private static final int NONE = 0;
    private static final int SWIPE = 1;

    private NovaMyLocationNewOverlay oMapLocationOverlay;
    private MapController mapController;
    private NovaMapView mapView;
    private Button buttonCurrentLocation;
    private Button buttonZoomMin;
    private Button buttonZoomPlus;
    private Button textButtonMapCenterInfo;
    private int defaultKaartZoomlevel;
    // Minimum vertical travel, in pixels, of the upper finger in a two-finger gesture before it
    // counts as a pinch zoom; setZoomPinchTreshold sets it to a tenth of the screen size.
    private int pinchzoomTriggerLevel;
    // Last recorded map centre. The 50 ms timer overwrites it continuously, and the deep zoom code
    // recentres on it after a tile provider reload.
    private IGeoPoint lastMapCenterLocation;
    private Marker waarnemingMarker;
    private Marker locationInfoMarker;
    private FolderOverlay myOverLay;
    // Track lines and start markers drawn by tekenTracklogs, kept so that the next redraw can
    // remove them from the overlays first and does not stack copies.
    private ArrayList<Polyline> polylineList;
    private ArrayList<Marker> startOfTrackMarkerList;
    // Folder prefix joined directly to a map file name plus ".mbtiles", so it must end in a path
    // separator.
    private String MAPROOTDIR;
    private MbtilesMapsEnum currentMap;
    private Intent kaartIntent;
    private boolean isFlinging;
    // Tile pixel size handed to MBTileProvider. Together with currentZoomlevel it defines the deep
    // zoom state that checkDeepZoomIn and checkDeepZoomOut step through.
    private int tileSizePixels = DEFAULTPIXELS;
    // Kept so that its tile database can be closed before a new provider replaces it.
    private MBTileProvider mbTileProvider;
    private float stopBovensteVingerY;
    // Zoom level as tracked by this activity. It can differ from mapView.getZoomLevel() after
    // osmdroid's own pinch or double tap zoom; the gesture listener and the zoom plus button bring
    // the two back in line.
    private int currentZoomlevel;
    // Start and stop positions of both fingers in a two-finger gesture; only the upper finger's Y
    // values are used to decide on a pinch.
    private float startX0;
    private float startY0;
    private float startX1;
    private float startY1;
    private float stopX0;
    private float stopY0;
    private float stopX1;
    private float stopY1;
    private float startBovensteVingerY;
    // Last text written into the map centre box, in the separator format from LocationUtil.
    private String mapcenterString = "000000/000000";
    private MapOnClickListener theMapOnClickListener;
    private Drawable drawableCurrentLocation;
    private Drawable drawableZoomPlus, drawableZoomMin;
    private LocationClient locationclient;
    private Location myCurrentLocation;
    // Tile pixel size for the kmhok view, parsed from the map type's zoom level setting in
    // initKaartPrefs.
    private int kmhokTileSize;
    private boolean hasRunningGPSTrack;
    // Map centre delivered in the bundle; initMapCenter prefers it over the device location when
    // the holder's centre is non-zero.
    private LatLonPoint mapcenterPassedByBundle;
    private Timer mapCenterInfoTimer;
    private CompassOverlay compassOverlay;
    private ScaleBarOverlay scaleBarOverlay;
    private Polyline kmhokOverlay;

    // Removes the location, compass, scale bar and kmhok overlays of an earlier build and stops
    // their sensors, so a rebuild of the map does not stack them.
    private void verwijderKaartOverlays() {
        if (oMapLocationOverlay != null) {
            oMapLocationOverlay.disableMyLocation();
            mapView.getOverlays().remove(oMapLocationOverlay);
        }
        if (compassOverlay != null) {
            compassOverlay.disableCompass();
            mapView.getOverlays().remove(compassOverlay);
        }
        mapView.getOverlays().remove(scaleBarOverlay);
        mapView.getOverlays().remove(kmhokOverlay);
    }

    private MbtilesMapsEnum getCurrentMap() {
        return currentMap;
    }

    private void setCurrentMap(MbtilesMapsEnum currentMap) {
        this.currentMap = currentMap;
    }

    private Location getMyCurrentLocation() {
        return myCurrentLocation;
    }

    // The three button drawables are created once here. checkZoomButtonStatus and
    // checkGpsLocationButtonStatus later grey them out or clear their color filter, so this must
    // run before those checks or they fail on null.
    private void setMapButtonDrawables() {
        drawableCurrentLocation = ContextCompat.getDrawable(NovaApplication.getContext(), R.drawable.ic_map_mylocation_black_24dp);
        drawableZoomPlus = ContextCompat.getDrawable(NovaApplication.getContext(), R.drawable.ic_map_zoom_in_24dp);
        drawableZoomMin = ContextCompat.getDrawable(NovaApplication.getContext(), R.drawable.ic_map_zoom_out_24dp);
    }

    // The OpenTopo map gets its own attribution text; every other offline map shows the TOP25
    // text.
    private void setCopyrightMessage() {
        if (currentMap == MbtilesMapsEnum.OPENTOPO800NEDERLAND) {
            textCopyrightMap.setText(R.string.opentopo_copyright);
        } else {
            textCopyrightMap.setText(R.string.top25_copyright);
        }
    }

    // Builds the bundle centre point and the starting observation location from the position
    // holder that the base class loaded. Without a holder the activity is finished, because all
    // later setup reads from it.
    @Override
    public void loadBundleParameters() {
        super.loadBundleParameters();
        if (getGpsPositionMarkerInfoHolder() != null) {
            mapcenterPassedByBundle = new LatLonPoint(getGpsPositionMarkerInfoHolder().getMapcenterLat(), getGpsPositionMarkerInfoHolder().getMapcenterLng());

            this.lastPositionedWaarnemingLocationAtStart = initLocationPositionWaarneming(mapcenterPassedByBundle.getLatitude(), mapcenterPassedByBundle.getLongitude(), getGpsPositionMarkerInfoHolder().getMapcenteraccuracy(), "Initiele locatie");
        } else {
            finish();
        }

    }

    // Setup order matters: the bundle must be loaded before initKaartPrefs and setCurrentMap read
    // the holder, the drawables must exist before loadOfflineMap checks the zoom buttons, and
    // setContentView must come before any findViewById. The map is centred later, in onConnected.
    @SuppressWarnings("MethodWithTooManyExceptions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        CrashlyticsUtil.logUser(this);

        ThemeUtil.setAppTheme(OsmdroidMapActivity.this);

        setZoomPinchTreshold();

        locationUtil = new LocationUtil();

        this.loadBundleParameters();
        if (getGpsPositionMarkerInfoHolder() == null) {
            return;
        }
        initMainPrefs(getMyActivity());
        this.initSensorService();

        this.initKaartPrefs();

        this.setMapButtonDrawables();

        // Picks the MBTiles map that belongs to the map type stored in the holder; loadOfflineMap
        // and the zoom code read it through getCurrentMap.
        this.setCurrentMap(MbtilesMapsEnum.getEnumByKaarttype(gpsPositionMarkerInfoHolder.getKaarttype()));
        MAPROOTDIR = getMapdirAsString();

        // The map cannot position itself without the Play Services location client, so the
        // activity closes when those services are unavailable. Otherwise connect() is asynchronous
        // and its result arrives in onConnected or onConnectionFailed.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(OsmdroidMapActivity.this) == ConnectionResult.SUCCESS) {
            locationclient = new LocationClient(this, this, this);
            locationclient.connect();
        } else {
            finish();
        }

        setContentView(R.layout.activity_osmdroidmap);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no observation the form name becomes the title; otherwise the species name is used,
        // getNlnaam when the name preference is "0" and getWtnaam for any other value.
        if (gpsPositionMarkerInfoHolder.getWaarneming() == null) {
            getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getFormulier().getNaam());
        } else {
            if (mapPrefs.getStreeplijstPrimaireSoortnaamPref().equals("0")) {
                getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getNlnaam());
            } else {
                getSupportActionBar().setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getWtnaam());
            }
        }

        // Sets the user agent string osmdroid sends with tile requests.
        OpenStreetMapTileProviderConstants.setUserAgentValue("nl.albelor.floron.nova");

        buttonMapCenter = findViewById(R.id.buttonMapCenter);
        final Button buttonZoomOverview = findViewById(R.id.buttonZoomOverview);
        buttonZoomPlus = findViewById(R.id.buttonZoomPlus);
        buttonZoomMin = findViewById(R.id.buttonZoomMin);
        buttonToggleKaart = findViewById(R.id.buttonToggleKaart);
        buttonToggleTracks = findViewById(R.id.buttonToggleTracks);
        textButtonTrackInfo = findViewById(R.id.textButtonTrackInfo);
        buttonCentreerKmhok = findViewById(R.id.buttonCentreerKmhok);
        textButtonMapCenterInfo = findViewById(R.id.textButtonMapCenterInfo);
        buttonCurrentLocation = findViewById(R.id.buttonCurrentLocation);
        textButtonLocatiewaardenTitel = findViewById(R.id.textButtonLocatiewaardenTitel);
        textButtonLocatiewaardenLocatie = findViewById(R.id.textButtonLocatiewaardenLocatie);
        textButtonLocatiewaardenDatum = findViewById(R.id.textButtonLocatiewaardenDatum);
        textButtonLocatiewaardenTijdstip = findViewById(R.id.textButtonLocatiewaardenTijdstip);

        initMapLocationAdvancedPositioningItems();

        textCopyrightMap = findViewById(R.id.textCopyrightTopo);

        setCopyrightMessage();

        // A single listener serves every map button and chooses its action by view id.
        theMapOnClickListener = new MapOnClickListener();

        buttonZoomOverview.setOnClickListener(theMapOnClickListener);
        buttonZoomPlus.setOnClickListener(theMapOnClickListener);
        buttonZoomMin.setOnClickListener(theMapOnClickListener);
        buttonToggleKaart.setOnClickListener(theMapOnClickListener);
        textButtonMapCenterInfo.setOnClickListener(theMapOnClickListener);
        buttonCurrentLocation.setOnClickListener(theMapOnClickListener);
        buttonCentreerKmhok.setOnClickListener(theMapOnClickListener);

        this.setGeselekteerdFormulierEnBezoekdagIsVandaag();

        // Builds the map at the current map's file with the tile size from initKaartPrefs; the
        // "maxzoomlevel" option makes loadOfflineMap start at defaultKaartZoomlevel, which is 16.
        loadOfflineMap(getCurrentMap(), "maxzoomlevel", tileSizePixels);

        checkZoomButtonStatus();
        setUpdateMapCenterInfoTimer();
    }

    // Tints the crosshair drawable blue with SRC_ATOP, so only its opaque pixels take the colour,
    // and uses it as the centre button background.
    @Override
    protected void setCrossHairColor() {
        final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_large_crosshair);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_ATOP);
        buttonMapCenter.setBackground(drawable);
    }

    // Runs updateMapCenterInfobox every 50 ms from the start. The timer thread may not touch
    // views, so each tick is posted to the UI thread. The same call also refreshes
    // lastMapCenterLocation, which the zoom code depends on.
    private void setUpdateMapCenterInfoTimer() {
        final Timer timer = new Timer();
        mapCenterInfoTimer = timer;
        //Set the schedule function
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Nodig, want textButtonMapCenterInfo moet op de UI-thread worden gezet
                OsmdroidMapActivity.this.runOnUiThread(() -> updateMapCenterInfobox());
            }
        }, 0, 50);

    }

    // Reads the start zoom, tile pixel size and kmhok tile size from the map type in the holder.
    // The kmhok size is parsed from a string, so a non-numeric value throws NumberFormatException
    // during onCreate.
    @SuppressWarnings("static-method")
    @Override
    protected void initKaartPrefs() {
        super.initKaartPrefs();   // Always call the superclass
        defaultKaartZoomlevel = DEFAULTZOOMLEVEL;
        // The map type's default zoom value is cast to int and used as the initial tile pixel
        // size.
        tileSizePixels = (int) getDefaultZoomLevel(gpsPositionMarkerInfoHolder.getKaarttype());
        kmhokTileSize = Integer.parseInt(gpsPositionMarkerInfoHolder.getKaarttype().getZoommlevelkmhok());
        hasRunningGPSTrack = FormulierPrefs.retrieveRunningGPSTrack(this);
    }

    // Closes and forgets the info window only while one exists, so that the next
    // tekenLocatieInfoMarker builds a fresh window, then takes the marker off the map.
    private void verwijderLocatieInfoMarker() {
        if (locationInfoMarker != null) {
            if (osmdroidMarkerInfoWindow != null) {
                locationInfoMarker.closeInfoWindow();
                osmdroidMarkerInfoWindow = null;
            }
            mapView.getOverlays().remove(locationInfoMarker);
        }
    }

    // Removes the observation marker and clears the field, so a new call to tekenWaarnemingMarker
    // never leaves two observation markers on the map.
    private void verwijderWaarnemingMarker() {
        if (waarnemingMarker != null) {
            mapView.getOverlays().remove(waarnemingMarker);
            waarnemingMarker = null;
        }
    }

    // Shows an information bubble at the given point. The marker's icon is empty and anchored at
    // its top centre, so only the bubble is visible at that spot. updateWindow fills the text,
    // which may involve an address lookup.
    private void tekenLocatieInfoMarker(final double mapcenterLatToUse, final double mapcenterLngToUse) {
        verwijderLocatieInfoMarker();
        locationInfoMarker = new Marker(mapView);
        locationInfoMarker.setIcon(ContextCompat.getDrawable(OsmdroidMapActivity.this, R.drawable.ic_map_empty_icon_24));
        locationInfoMarker.setAnchor(0.5f, 0.0f);

        osmdroidMarkerInfoWindow = new OsmdroidMapActivity.MarkerInfoWindow(R.layout.bonuspack_bubble_nova, mapView);
        osmdroidMarkerInfoWindow.updateWindow(mapcenterLatToUse, mapcenterLngToUse);

        locationInfoMarker.setInfoWindow(osmdroidMarkerInfoWindow);
        locationInfoMarker.setPosition(new LatLonPoint(mapcenterLatToUse, mapcenterLngToUse));

        // The bubble is opened 200 ms later, after the add below has put the marker on the map;
        // opening it straight away would run before the marker is part of the overlays.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationInfoMarker.showInfoWindow();
            }
        }, 200);

        mapView.getOverlays().add(locationInfoMarker);
        mapView.refreshDrawableState();
    }

    // Chooses the marker icon from the observation's species group. An aandachttype equal to the
    // DETAILSOORT or ABUNDANTIESOORT code selects the "rare" variant, any other value the "normal"
    // one. Unknown groups use the plant icons. With visible false the method only removes the old
    // marker.
    private void tekenWaarnemingMarker(final double mapcenterLatToUse, final double mapcenterLngToUse, final boolean visible) {
        Drawable drawable = null;
        if (visible) {
            // Without an observation the group falls back to PLANTEN.
            SoortgroepEnum se = getGpsPositionMarkerInfoHolder().getWaarneming() != null ? SoortgroepEnum.findSoortgroepEnumBySoortgroepid(getGpsPositionMarkerInfoHolder().getWaarneming().getSoortgroep()) : SoortgroepEnum.PLANTEN;
            switch (se) {
                case PLANTEN:
                    if (getGpsPositionMarkerInfoHolder().getWaarneming() != null && (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() ||
                            getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode())) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_rare);
                    } else {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_normal);
                    }
                    break;
                case ALLEMOSSEN:
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() ||
                            getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_moss_rare);
                    } else {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_moss_normal);
                    }
                    break;
                case PADDENSTOELEN:
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() ||
                            getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_fungus_rare);
                    } else {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_fungus_normal);
                    }
                    break;

                case WEEKDIEREN:
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() ||
                            getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_mollusc_rare);
                    } else {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_mollusc_normal);
                    }
                    break;
                default:
                    if (getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode() ||
                            getGpsPositionMarkerInfoHolder().getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_rare);
                    } else {
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_normal);
                    }
                    break;
            }
        }

        // The old marker always goes first, so there is never more than one observation marker;
        // when visible is false this removal is the only effect.
        verwijderWaarnemingMarker();
        if (visible) {
            waarnemingMarker = new Marker(mapView);
            if (drawable != null) {
                waarnemingMarker.setIcon(drawable);
            }
            // Anchors the icon at its bottom centre, so the tip of the pin rests on the
            // coordinate.
            waarnemingMarker.setAnchor(0.5f, 0.95f);

            // The marker title follows the same name preference as the toolbar title, but only
            // when getNlnaam is not blank.
            if (getGpsPositionMarkerInfoHolder().getWaarneming() != null && StringUtils.isNotBlank(getGpsPositionMarkerInfoHolder().getWaarneming().getNlnaam())) {
                if (mapPrefs.getStreeplijstPrimaireSoortnaamPref().equals("0")) {
                    waarnemingMarker.setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getNlnaam());
                } else {
                    waarnemingMarker.setTitle(getGpsPositionMarkerInfoHolder().getWaarneming().getWtnaam());
                }
            }

            waarnemingMarker.setPosition(new LatLonPoint(mapcenterLatToUse, mapcenterLngToUse));
            mapView.getOverlays().add(waarnemingMarker);

        }
        mapView.refreshDrawableState();
    }

    // A form whose kmhok type is "geen" has no square to show, so the centre-on-kmhok button is
    // hidden; any other type draws the square and wires the button.
    @Override
    protected void handleKmhokView() {
        if (!StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier().getKmhoktype(), "geen")) {
            this.tekenKmhok(mapView);
            buttonCentreerKmhok.setOnClickListener(theMapOnClickListener);
        } else {
            // hide button
            buttonCentreerKmhok.setVisibility(View.GONE);
        }
    }

    // Removes every tile layer from the map view so that a different MBTiles file can be loaded
    // cleanly; the marker, track and compass overlays stay.
    private void unloadMapOverlay() {
        if (mapView != null) {
            for (final Overlay o : mapView.getOverlays()) {
                if (o instanceof TilesOverlay) {
                    mapView.getOverlays().remove(o);
                }
            }
            mapView.refreshDrawableState();
        }
    }

    // Swaps in a tile provider for the named MBTiles file. If the file is missing nothing changes
    // and the old provider stays active. The previous provider's database is closed first so that
    // two open databases are not kept. The tile size passed here is how the deep zoom steps change
    // the map's scale.
    private void loadMapTileFromFile(final String mapfileName) {
        File mapFile;

        mapFile = new File(this.MAPROOTDIR + mapfileName + ".mbtiles");
        if (mapFile.exists()) {

            if (mbTileProvider != null && mbTileProvider.getModuleProvider().getTileSource().getDatabase() != null) {
                mbTileProvider.getModuleProvider().getTileSource().getDatabase().close();
                System.gc();
            }

            mbTileProvider = new MBTileProvider(this, mapFile, tileSizePixels);
            // Offline only: tiles come from the file and are never downloaded.
            mbTileProvider.setUseDataConnection(false);
            mapView.setTileProvider(mbTileProvider);
            mapView.setTilesScaledToDpi(true);
        }
    }

    // Used when switching between offline maps: the old tile layers are removed before the new
    // file's provider is set.
    private void reloadMapOverlayFromFile(final String mapfileName) {
        this.unloadMapOverlay();
        loadMapTileFromFile(mapfileName);
    }

    // Called every 50 ms. It always records the current map centre, but only rewrites the centre
    // box once a device location is known; the return value says whether the text was updated.
    private boolean updateMapCenterInfobox() {

        this.lastMapCenterLocation = mapView.getLastMapCenter();

        if (getMyCurrentLocation() != null) {
            mapcenterString = this.locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(this.getLastMapCenterLocation());
            textButtonMapCenterInfo.setText(mapcenterString);
            return true;
        }
        return false;
    }

    // Writes a point as Dutch grid text without the separator format used elsewhere.
    private void updateMapCenterInfoText(final IGeoPoint geopoint) {
        textButtonMapCenterInfo.setText(this.locationUtil.convertWSG84toDutchGridAsPrettyString(geopoint));

    }

    // Writes ready-made text, such as the kmhok centre coordinates, straight into the centre box.
    private void updateMapCenterInfoText(final String geopoint) {
        textButtonMapCenterInfo.setText(geopoint);

    }

    private void resetZoomInWatcherValues() {
        mapcenterString = "000000/000000";
    }

    /**
     * Zet treshold voor zoomniveau
     */
    private void setZoomPinchTreshold() {
        // The trigger is a tenth of the screen height in portrait or of the width in landscape;
        // for example a 1080 x 1920 portrait screen gives 192 pixels.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);

        final int width = size.x;
        final int height = size.y;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pinchzoomTriggerLevel = height / 10;
        } else {
            pinchzoomTriggerLevel = width / 10;
        }

    }

    // Two layers handle touch. The OnTouchListener handles two-finger pinches itself and passes
    // every event to a GestureDetector, which watches taps, flings and scrolls. Both keep
    // currentZoomlevel in line with zoom changes that osmdroid makes through its own multitouch
    // control.
    private void setupGestureListener() {
        final GestureDetector.OnGestureListener gestureListener =
                new GestureDetector.OnGestureListener() {
                    // The first touch after a fling refreshes the centre box, because the fling
                    // may have moved the map after the last refresh.
                    public boolean onDown(final MotionEvent e) {
                        if (isFlinging) {
                            updateMapCenterInfobox();
                            isFlinging = false;
                        }
                        return false;
                    }

                    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                        isFlinging = true;
                        return false;
                    }

                    // When osmdroid has zoomed in past the tracked level, the tracked level is
                    // synced, capped at the map maximum. For example, with a maximum of 16 and the
                    // map at 17, currentZoomlevel becomes 16. When the levels are already equal,
                    // it is set to the same value.
                    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

                        if (currentZoomlevel < mapView.getZoomLevel()) {

                            currentZoomlevel = (mapView.getZoomLevel() == getCurrentMap().getMaxzoomlevel() + 1) ? getCurrentMap().getMaxzoomlevel() : mapView.getZoomLevel();

                        } else if (getCurrentZoomlevel() <= mapView.getZoomLevel()) {

                            setCurrentZoomlevel(mapView.getZoomLevel());

                            getCurrentZoomlevel();
                        }

                        return false;
                    }

                    public void onLongPress(final MotionEvent e) {
                    }

                    public void onShowPress(final MotionEvent e) {
                    }

                    // After a tap, a map zoom above the tracked level (osmdroid zoomed in) is
                    // recorded and goes on to the deep zoom step unless the maximum with 512-pixel
                    // tiles is already reached. A lower map zoom leads to the deep zoom out step,
                    // and equal levels mean nothing was zoomed.
                    public boolean onSingleTapUp(final MotionEvent e) {
                        if (getCurrentZoomlevel() < mapView.getZoomLevel()) {

                            currentZoomlevel = (mapView.getZoomLevel() == getCurrentMap().getMaxzoomlevel() + 1) ? getCurrentMap().getMaxzoomlevel() : mapView.getZoomLevel();

                            if (mapView.getZoomLevel() == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS512) {
                                // maximale zoom al bereikt
                            } else {
                                // zoom in
                                checkDeepZoomIn();
                            }

                            // Returning true makes the GestureDetector report the event as
                            // handled, and the touch listener passes that result on to the map
                            // view.
                            return true;
                        } else if (getCurrentZoomlevel() == mapView.getZoomLevel()) {
                            // er is niets gezoomd
                        } else {
                            updateMapCenterInfobox();
                            checkDeepZoomOut();
                        }
                        return false;
                    }
                };

        final GestureDetector gd = new GestureDetector(NovaApplication.getContext(), gestureListener);

        final View.OnTouchListener osmdroidTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Is het een multitouch?
                if (event.getPointerCount() == 2) {
                    final int action = event.getAction();
                    final int actionCode = action & MotionEvent.ACTION_MASK;

                    switch (actionCode) {
                        // The smaller Y value belongs to the finger higher on the screen; its
                        // start position is stored so the release can measure how far it moved.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // begin multitouch
                            startBovensteVingerY = Math.min(event.getY(0), event.getY(1));
                            startX0 = event.getX(0);
                            startY0 = event.getY(0);
                            startX1 = event.getX(1);
                            startY1 = event.getY(1);
                            break;

                        // On release, the upper finger's vertical travel must exceed
                        // pinchzoomTriggerLevel. For example, with a trigger of 192, a start of
                        // 800 and a stop of 500 the travel is 300. The finger moved up, which
                        // counts as a pinch out and zooms in. A downward move zooms out.
                        case MotionEvent.ACTION_POINTER_UP:
                            // vingers los
                            stopX0 = event.getX(0);
                            stopY0 = event.getY(0);
                            stopX1 = event.getX(1);
                            stopY1 = event.getY(1);
                            stopBovensteVingerY = Math.min(event.getY(0), event.getY(1));

                            if (Math.abs(startBovensteVingerY - stopBovensteVingerY) > pinchzoomTriggerLevel) {

                                lastMapCenterLocation = mapView.getLastMapCenter();

                                if (startBovensteVingerY > stopBovensteVingerY) {
                                    //pinch out
                                    if (tileSizePixels != PIXELS512) {
                                        checkDeepZoomIn();
                                    } else {
                                        Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_max_zoomlevel), 0, R.drawable.background_info);
                                    }

                                } else {
                                    //pinch in
                                    if (getCurrentZoomlevel() != mapView.getMinZoomLevel()) {
                                        checkDeepZoomOut();
                                    } else {
                                        Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_min_zoomlevel), 0, R.drawable.background_info);
                                    }

                                }
                                // A deep zoom step can rebuild the tile provider, so the map is
                                // put back on the centre recorded before the zoom.
                                if (lastMapCenterLocation != null) {
                                    mapView.getController().setCenter(lastMapCenterLocation);
                                }

                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            updateMapCenterInfobox();
                            // Runs only for a two-pointer up event. It calls doTouch on the map
                            // view when the tracked level is the map's maximum, the view's own
                            // zoom is lower and the tiles are at 512 pixels.
                            if (getCurrentZoomlevel() == mapView.getMaxZoomLevel() && getCurrentZoomlevel() > mapView.getZoomLevel() && tileSizePixels == PIXELS512) {

                                mapView.doTouch();
                            }
                            break;
                    }

                }
                // Every event, pinch or not, still goes to the GestureDetector. Its result becomes
                // the listener's return value, which decides whether the map view gets the event
                // too.
                return gd.onTouchEvent(event);
            }
        };

        mapView.setOnTouchListener(osmdroidTouchListener);

    }

    // Rebuilds the map for a deep zoom step at the current tileSizePixels, keeping
    // currentZoomlevel, and adds the location, compass and scale overlays again. Tracks are
    // redrawn from the list already in memory, without reloading them from MapService.
    private void loadDeepOfflineMap(final String mapfileName) {

        mapView = findViewById(R.id.osmdroidmap);
        mapView.setUseDataConnection(false);
        // software rendering
        mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setupGestureListener();

        this.loadMapTileFromFile(mapfileName);

        this.setBoundsFromFileData(mapfileName, true);

        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        mapView.setMaxZoomLevel(this.getCurrentMap().getMaxzoomlevel());
        mapView.setMinZoomLevel(this.getCurrentMap().getMinzoomlevel());

        mapView.setBackgroundColor(Color.WHITE);
        mapView.setBackground(ContextCompat.getDrawable(OsmdroidMapActivity.this, R.drawable.background_material_light));

        mapView.setDrawingCacheBackgroundColor(Color.BLUE);

        this.mapController = (MapController) mapView.getController();

        // Applies the tracked level, which checkDeepZoomIn or checkDeepZoomOut may have just
        // changed, instead of a preset start zoom.
        this.mapController.setZoom(getCurrentZoomlevel());

        verwijderKaartOverlays();
        this.oMapLocationOverlay = new NovaMyLocationNewOverlay(mapView);
        mapView.getOverlays().add(this.oMapLocationOverlay);
        this.oMapLocationOverlay.enableMyLocation();

        // Shows the user's position without the accuracy circle.
        this.oMapLocationOverlay.setDrawAccuracyEnabled(false);

        final CompassOverlay mCompassOverlay = new CompassOverlay(this, mapView);
        mCompassOverlay.enableCompass();
        compassOverlay = mCompassOverlay;
        mapView.getOverlays().add(mCompassOverlay);

        //scale bar
        scaleBarOverlay = this.getScaleBarOverlay();
        mapView.getOverlays().add(scaleBarOverlay);

        setCrossHairColor();

        tekenTracklogs(gpsTrackloglijstenVanBezoekdag);

        handleKmhokView();
    }

    // Builds a right-aligned scale bar with a light yellow bar. The text size is 14 times the
    // display density, for example 42 pixels on a density-3 screen.
    private ScaleBarOverlay getScaleBarOverlay() {
        final ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(mapView);
        final Paint scaleBarPaint = new Paint();
        scaleBarPaint.setColor(ContextCompat.getColor(getMyActivity(), R.color.yellow_light));
        mScaleBarOverlay.setBarPaint(scaleBarPaint);
        mScaleBarOverlay.getTextPaint().setTextSize(getResources().getDisplayMetrics().density * 14);
        mScaleBarOverlay.setAlignRight(true);

        return mScaleBarOverlay;
    }

    // Builds the map from scratch: tiles and scroll limits always come from getCurrentMap(), while
    // nextMap only supplies the zoom limits and, for any option other than "maxzoomlevel", the
    // minimum start zoom. Tracks are reloaded through initializeTracklogs, which also replaces
    // mapService.
    private void loadOfflineMap(final MbtilesMapsEnum nextMap, final String zoomoption, final int tilesize) {
        mapView = findViewById(R.id.osmdroidmap);
        mapView.setUseDataConnection(false);
        // software rendering
        mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setupGestureListener();

        // Set before the provider is created, because loadMapTileFromFile reads this field for the
        // tile size.
        this.tileSizePixels = tilesize;

        this.loadMapTileFromFile(this.getCurrentMap().getBestandsnaam());
        this.setBoundsFromFileData(this.getCurrentMap().getBestandsnaam(), true);

        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        mapView.setMaxZoomLevel(nextMap.getMaxzoomlevel());
        mapView.setMinZoomLevel(nextMap.getMinzoomlevel());

        // Runs before the zoom is set below, so the buttons reflect the map view's zoom at this
        // moment.
        this.checkZoomButtonStatus();

        mapView.setBackgroundColor(Color.WHITE);
        mapView.setBackground(ContextCompat.getDrawable(OsmdroidMapActivity.this, R.drawable.background_material_light));

        mapView.setDrawingCacheBackgroundColor(Color.BLUE);

        this.mapController = (MapController) mapView.getController();

        if (StringUtils.equals(zoomoption, "maxzoomlevel")) {
            // setCurrentZoomlevel returns its argument, so the tracked level and the controller's
            // zoom are set to the same value in one step.
            this.mapController.setZoom(setCurrentZoomlevel(defaultKaartZoomlevel));
        } else {
            this.mapController.setZoom(setCurrentZoomlevel(nextMap.getMinzoomlevel()));
        }

        verwijderKaartOverlays();
        this.oMapLocationOverlay = new NovaMyLocationNewOverlay(mapView);
        mapView.getOverlays().add(this.oMapLocationOverlay);
        this.oMapLocationOverlay.enableMyLocation();

        this.oMapLocationOverlay.setDrawAccuracyEnabled(false);

        final CompassOverlay mCompassOverlay = new CompassOverlay(this, mapView);
        mCompassOverlay.enableCompass();
        compassOverlay = mCompassOverlay;
        mapView.getOverlays().add(mCompassOverlay);

        //scale bar
        scaleBarOverlay = this.getScaleBarOverlay();
        mapView.getOverlays().add(scaleBarOverlay);

        setCrossHairColor();

        mapService = initializeTracklogs();

        handleKmhokView();

        mapView.invalidate();

    }

    // Loads the form's GPS tracks through a new MapService, which is returned and stored by the
    // caller. With no tracks the track button and text are hidden. Otherwise the tracks of the
    // visit day are picked, summarised in the text button and drawn.
    @SuppressWarnings("RefusedBequest")
    @Override
    protected MapService initializeTracklogs() {

        MapService lokaalMapService = new MapService();

        gpsFormulierTrackLijst = lokaalMapService.getTracksFormulier(this, getGpsPositionMarkerInfoHolder().getFormulier());

        if (!gpsFormulierTrackLijst.isEmpty()) {
            gpsTrackloglijstenVanBezoekdag = lokaalMapService.getTracksVanVandaag(this, vandaag, gpsFormulierTrackLijst);

            textButtonTrackInfo.setText(lokaalMapService.buildTextButtonTrackInfo(gpsFormulierTrackLijst, gpsTrackloglijstenVanBezoekdag));
            buttonToggleTracks.setOnClickListener(theMapOnClickListener);
            tekenTracklogs(gpsTrackloglijstenVanBezoekdag);

        } else { // verberg knop en veld
            textButtonTrackInfo.setVisibility(View.GONE);
            buttonToggleTracks.setVisibility(View.INVISIBLE);
        }

        return lokaalMapService;
    }

    // Redraws the given tracks. Overlays from the previous call are removed first through
    // polylineList and startOfTrackMarkerList, so repeated calls do not stack lines. Each track
    // becomes a 10-pixel line plus a start marker at its first point.
    @Override
    protected void tekenTracklogs(final List<List<GPSTracklog>> tracks) {
        if (gpsFormulierTrackLijst.isEmpty()) {
            // verberg knop en veld
            textButtonTrackInfo.setVisibility(View.GONE);
            buttonToggleTracks.setVisibility(View.INVISIBLE);
        } else {
            //verwijder begin van track markers
            if (startOfTrackMarkerList != null && !startOfTrackMarkerList.isEmpty()) {
                for (int i = 0; i < startOfTrackMarkerList.size(); i++) {
                    if (startOfTrackMarkerList.get(i) != null) {
                        mapView.getOverlays().remove(startOfTrackMarkerList.get(i));
                    }
                }
            }
            startOfTrackMarkerList = new ArrayList<>();

            //verwijder polylines
            if (!(polylineList == null) && !polylineList.isEmpty()) {
                for (final Polyline p : polylineList) {
                    mapView.getOverlays().remove(p);
                }
                polylineList.clear();
            }
            polylineList = new ArrayList<>();

            // teken tracks

            for (int i = 0; i < tracks.size(); i++) {
                final List<GPSTracklog> gpsTrack = tracks.get(i);
                final List<GeoPoint> geoTrackPoints = new ArrayList<>();
                for (final GPSTracklog gpsTracklog : gpsTrack) {
                    geoTrackPoints.add(new GeoPoint(gpsTracklog.getLatitude(), gpsTracklog.getLongitude()));
                }

                final Polyline polyline = new Polyline();

                polyline.setTitle("track" + i);
                polyline.setWidth(10f);
                final Marker marker = new Marker(mapView);
                final GPSTracklog firstGPSTracklog = gpsTrack.get(0);
                // Only the first track, and only when its first point is dated today, is drawn red
                // with the active start icon; every other track is blue with the inactive icon.
                if (i == 0 && firstGPSTracklog.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString())) {

                    polyline.setColor(ContextCompat.getColor(this, R.color.soft_red));
                    marker.setIcon(ContextCompat.getDrawable(OsmdroidMapActivity.this, R.drawable.map_start_of_track_actief_48));
                } else {
                    polyline.setColor(ContextCompat.getColor(this, R.color.blue));

                    marker.setIcon(ContextCompat.getDrawable(OsmdroidMapActivity.this, R.drawable.map_start_of_track_inactief_48));
                }

                marker.setPosition(new LatLonPoint(firstGPSTracklog.getLatitude(), firstGPSTracklog.getLongitude()));
                // The start icon is anchored near its lower left, at 0.2 across and 0.85 down, so
                // that point of the image sits on the track's first position.
                marker.setAnchor(0.2f, 0.85f);

                polyline.setPoints(geoTrackPoints);
                polylineList.add(polyline);
                startOfTrackMarkerList.add(marker);
                mapView.getOverlays().add(marker);
                mapView.getOverlays().add(polyline);

                mapView.invalidate();
            }
        }
    }

    // Removes the border overlay that loadProvinceBorders built and keeps in myOverLay.
    private void unloadProvinceBorders() {
        mapView.getOverlays().remove(myOverLay);
        mapView.invalidate();
    }

    // Parses the bundled provinces.geojson asset and adds its shapes as a folder overlay. The
    // buffer is sized from available() and filled with one read. If the asset cannot be read the
    // method returns and adds nothing. checkDeepZoomOut shows these borders near the minimum zoom
    // and checkDeepZoomIn removes them again.
    @SuppressWarnings("MethodWithTooManyExceptions")
    private void loadProvinceBorders() {

        String str;
        final int size;
        try (final InputStream is = getAssets().open("provinces.geojson")) {
            size = is.available();

            // Read the entire asset into a local byte buffer.
            final byte[] buffer = new byte[size];
            is.read(buffer);

            str = new String(buffer, StandardCharsets.UTF_8);
        } catch (final IOException e) {
            return;
        }
        final KmlDocument kmlDocument = new KmlDocument();
        kmlDocument.parseGeoJSON(str);
        mapView.getOverlays().remove(myOverLay);
        myOverLay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mapView, null, null, kmlDocument);
        mapView.getOverlays().add(myOverLay);
        mapView.invalidate();
    }

    // Reads demoarea.geojson from the app storage folder, parses it, writes it out as demo2.kml in
    // a nova folder on external storage and shows it on the map. Any failure is printed and an
    // empty document's overlay is still added.
    @SuppressWarnings("MethodWithTooManyExceptions")
    private void loadKmlOverlays2() {

        final KmlDocument kmlDocument = new KmlDocument();
        try {
            File geoJsonFile = StorageWrapper.getNovaStorageLocationAsFile(this, "demoarea.geojson");
            if (!geoJsonFile.exists()) {
                throw new FileNotFoundException();
            }
            final InputStream is = new FileInputStream(geoJsonFile);
            final int size = is.available();

            // Read the entire file into a local byte buffer.
            final byte[] buffer = new byte[size];
            is.read(buffer);
            final String str = new String(buffer, StandardCharsets.UTF_8);

            kmlDocument.parseGeoJSON(str);
            final Uri fileUri = Uri.parse(Environment.getExternalStorageDirectory() + "/nova/" + "demo2.kml");
            kmlDocument.saveAsKML(new File(fileUri.getPath()));
        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        final FolderOverlay kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mapView, null, null, kmlDocument);
        mapView.getOverlays().add(kmlOverlay);
        mapView.invalidate();
    }

    // Parses a fixed KML file from the app storage folder into an overlay. A missing file raises
    // FileNotFoundException, which is caught and printed, after which the empty document's overlay
    // is still added.
    @SuppressWarnings("MethodWithTooManyExceptions")
    private void loadKmlOverlays() {

        final KmlDocument kmlDocument = new KmlDocument();
        try {
            File kmlFile = StorageWrapper.getNovaStorageLocationAsFile(this, "R123_Delleburen_heide.kml");
            if (!kmlFile.exists()) {
                throw new FileNotFoundException();
            }
            final InputStream is = new FileInputStream(kmlFile);
            final int size = is.available();

            // Read the entire file into a local byte buffer.
            final byte[] buffer = new byte[size];
            final int bytesRead = is.read(buffer);
            kmlDocument.parseKMLFile(kmlFile);

        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        final FolderOverlay kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mapView, null, null, kmlDocument);
        mapView.getOverlays().add(kmlOverlay);
        mapView.invalidate();
    }

    // Limits scrolling to the area covered by the MBTiles file, optionally widened by
    // MBTileUtil.extendBounds. The bounds list is read as west, south, east, north, the order of
    // the MBTiles "bounds" metadata, and passed to BoundingBox as north, east, south, west. For
    // example [4.0, 52.0, 6.0, 53.0] gives north 53, east 6, south 52, west 4.
    private void setBoundsFromFileData(final String mapfileName, final boolean addSomeMargin) {
        ArrayList<Double> mbtileBounds;
        final BoundingBox boundingbox;
        LatLonPoint reducedCenterPoint;

        final File myF = new File(MAPROOTDIR + mapfileName + ".mbtiles");
        mbtileBounds = MBTileUtil.getBounds(myF);
        // Without a bounds row in the file the scrollable area stays unlimited.
        if (mbtileBounds.isEmpty()) {
            return;
        }

        if (addSomeMargin) {
            mbtileBounds = MBTileUtil.extendBounds(mapfileName, mbtileBounds);
        }

        boundingbox = new BoundingBox(mbtileBounds.get(3), mbtileBounds.get(2), mbtileBounds.get(1), mbtileBounds.get(0));

        mapView.setScrollableAreaLimitDouble(boundingbox);

        // Midpoint of the bounds; with the example above the centre is at latitude 52.5 and
        // longitude 5.0.
        final double centerLatitude = mbtileBounds.get(1) + ((mbtileBounds.get(3) - mbtileBounds.get(1)) / 2);
        final double centerLongitude = mbtileBounds.get(0) + ((mbtileBounds.get(2) - mbtileBounds.get(0)) / 2);
        reducedCenterPoint = new LatLonPoint(centerLatitude, centerLongitude);

    }

    // Sets up the given view with online MAPNIK tiles and built-in zoom controls. The maximum zoom
    // is two above this activity's own map view level, the minimum is 9, and the start is one
    // level below the current zoom.
    @SuppressWarnings("unused")
    private void loadOnlineMap(final MapView mapView) {
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        mapView.setMaxZoomLevel(this.mapView.getZoomLevel() + 2);
        mapView.setMinZoomLevel(9);

        this.mapController = (MapController) mapView.getController();
        this.mapController.setZoom(this.mapView.getZoomLevel() - 1);

        final List<Marker> items = new ArrayList<>();
    }

    // super.finish() only asks the system to close the activity, so the tile layers are still
    // removed and the location client disconnected here. mapView may be null when finish is called
    // from early in onCreate, which unloadMapOverlay allows for.
    @Override
    public void finish() {
        super.finish();

        unloadMapOverlay();

        if (locationclient != null) {
            locationclient.disconnect();
        }
    }

    /**
     * *****************************************************************************
     * kaartgebonden methodes
     * *****************************************************************************
     */

    @Override
    protected void showMapLayerDialog(final View v) {

        // Preselects the entry that matches the holder's current map name; when none matches, the
        // first entry stays checked.
        int currentCheckedItemIndex = 0;
        final String[] dialogitems = this.getKaartDialogItems();
        for (int i = 0; i < dialogitems.length; i++) {
            if (StringUtils.equals(gpsPositionMarkerInfoHolder.getKaarttype().getKaartnaam(), dialogitems[i])) {
                currentCheckedItemIndex = i;
                break;
            }

        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle(R.string.dialog_title_mapswitch);

        builder.setNeutralButton("Annuleren", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });

        builder.setSingleChoiceItems(dialogitems, currentCheckedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Asks for garbage collection before a map switch, which may open a new tile
                // database or a new activity.
                Runtime.getRuntime().gc();

                if (KaartTypeEnum.GOOGLESTRAAT.getKaartnaam().equals(dialogitems[which])) {
                    KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.GOOGLESTRAAT);
                    getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESTRAAT);
                    // The centre is written into the holder before the bundle is built, so the
                    // next map activity opens at the same spot.
                    updateWaarnemingLocationPositionOnly();

                    kaartIntent = new Intent(OsmdroidMapActivity.this, GoogleMapActivity.class);
                    // FLAG_ACTIVITY_FORWARD_RESULT passes the result duty on to the new activity,
                    // so the screen that opened this map gets its answer from the Google map after
                    // this one finishes.
                    kaartIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    kaartIntent.putExtras(getCurrentMapBundle());

                    startActivity(kaartIntent);

                    finish();

                } else if (KaartTypeEnum.GOOGLESATELLIET.getKaartnaam().equals(dialogitems[which])) {

                    KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.GOOGLESATELLIET);
                    getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESATELLIET);
                    updateWaarnemingLocationPositionOnly();

                    kaartIntent = new Intent(OsmdroidMapActivity.this, GoogleMapActivity.class);
                    kaartIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    kaartIntent.putExtras(getCurrentMapBundle());
                    startActivity(kaartIntent);

                    finish();

                } else if (KaartTypeEnum.OPENSTREET.getKaartnaam().equals(dialogitems[which])) {

                    KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.OPENSTREET);
                    getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.OPENSTREET);
                    updateWaarnemingLocationPositionOnly();

                    kaartIntent = new Intent(OsmdroidMapActivity.this, OpenstreetMapActivity.class);
                    kaartIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    kaartIntent.putExtras(getCurrentMapBundle());
                    startActivity(kaartIntent);

                    finish();

                } else {
                    if (KaartTypeEnum.OPENTOPO.getKaartnaam().equals(dialogitems[which])) {

                        KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.OPENTOPO);
                        gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.OPENTOPO);
                        setCurrentMap(MbtilesMapsEnum.OPENTOPO800NEDERLAND);

                        reloadMapOverlayFromFile(getCurrentMap().getBestandsnaam());
                        // Scroll limits and zoom limits must follow the new file, since the two
                        // offline maps can cover different areas and zoom ranges.
                        setBoundsFromFileData(getCurrentMap().getBestandsnaam(), true);
                        mapView.setMinZoomLevel(getCurrentMap().getMinzoomlevel());
                        mapView.setMaxZoomLevel(getCurrentMap().getMaxzoomlevel());

                        setCopyrightMessage();
                    } else if (KaartTypeEnum.TOP25RASTER.getKaartnaam().equals(dialogitems[which])) {

                        KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(), KaartTypeEnum.TOP25RASTER);
                        gpsPositionMarkerInfoHolder.setKaarttype(KaartTypeEnum.TOP25RASTER);
                        setCurrentMap(MbtilesMapsEnum.TOP25NEDERLAND);

                        reloadMapOverlayFromFile(getCurrentMap().getBestandsnaam());
                        setBoundsFromFileData(getCurrentMap().getBestandsnaam(), true);
                        mapView.setMinZoomLevel(getCurrentMap().getMinzoomlevel());
                        mapView.setMaxZoomLevel(getCurrentMap().getMaxzoomlevel());

                        setCopyrightMessage();
                    }

                    // Een van de osmdroidkaartensets
                    // Verplaats scherm naar lastmapcenter
                    lastMapCenterLocation = mapView.getLastMapCenter();
                    mapView.getController().setZoom(getCurrentZoomlevel());
                    mapView.getController().setCenter(lastMapCenterLocation);
                    mapView.refreshDrawableState();

                    dialog.dismiss();
                }
            }
        });

        // Showing is posted to the UI thread so the dialog appears even if this method is called
        // from another thread.
        this.getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void destroy() {
    }

    private void importKML() {
    }

    // Returns its argument, so the tracked level can be set and passed to the map controller in
    // one expression.
    private int setCurrentZoomlevel(final int currentZoomlevelParam) {
        currentZoomlevel = currentZoomlevelParam;
        return currentZoomlevelParam;
    }

    private int getCurrentZoomlevel() {
        return currentZoomlevel;
    }

    // Copies the current map centre into the holder and into a new manual observation location
    // whose accuracy depends on the tracked zoom level. Below 14 it gets DUIZENDMETER, at exactly
    // 14 HONDERDMETER, and above 14 VIJFENTWINTIGNMETER. At the start zoom of 16, for example, the
    // accuracy is VIJFENTWINTIGNMETER.
    @Override
    protected void updateWaarnemingLocationPositionOnly() {
        lastMapCenterLocation = mapView.getLastMapCenter();
        getGpsPositionMarkerInfoHolder().setMapcenterLat(lastMapCenterLocation.getLatitude());
        getGpsPositionMarkerInfoHolder().setMapcenterLng(lastMapCenterLocation.getLongitude());
        initLocationPositionWaarneming(lastMapCenterLocation.getLatitude(), lastMapCenterLocation.getLongitude(), 0.0f, "Handmatige locatie");
        if (getCurrentZoomlevel() < 14) {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.DUIZENDMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.DUIZENDMETER.getIndex());

        } else if (getCurrentZoomlevel() == 14) {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.HONDERDMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.HONDERDMETER.getIndex());
        } else {
            getCurrentLocationPositionWaarneming().setAccuracy(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getHaccuracy());
            getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getIndex());
        }
    }

    // Stores the map centre and gives the observation a time in seconds. The date comes from the
    // holder's manual date or else today in the Europe/Amsterdam zone, and hour and minute from
    // the manual time or else now. For example, a manual 14:05 on today's date becomes that minute
    // with 0 seconds.
    @Override
    protected void updateWaarnemingLocationWithDateAndTime() {
        this.updateWaarnemingLocationPositionOnly();
        final DateTimeZone amsterdamTimezone = DateTimeZone.forID("Europe/Amsterdam");
        final DateTime dt = new DateTime().withZone(amsterdamTimezone);
        int year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour;
        if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
            year = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getYear();
            monthOfYear = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getMonthOfYear();
            dayOfMonth = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getDayOfMonth();
        } else {
            year = dt.getYear();
            monthOfYear = dt.getMonthOfYear();
            dayOfMonth = dt.getDayOfMonth();
        }
        if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
            hourOfDay = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay();
            minuteOfHour = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour();
        } else {
            hourOfDay = dt.getHourOfDay();
            minuteOfHour = dt.getMinuteOfHour();
        }

        // This Joda constructor has no zone argument, so the fields are read in the default time
        // zone and seconds and milliseconds are zero.
        final DateTime dtMapCenter = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);

        getCurrentLocationPositionWaarneming().setTime(dtMapCenter.getMillis() / 1000L);

    }

    /**
     * *****************************************************************************
     * overiden BaseMapActivity
     * *****************************************************************************
     */

    @SuppressWarnings("MethodWithTooManyExceptions")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled item returns true. The clock and calendar items only break out of the
        // switch and reach the final return true; unknown items go to the base class.
        final int menuItemId = item.getItemId();
        switch (menuItemId) {

            case android.R.id.home:
                // Leaving through the home arrow cancels; with advanced positioning on, a toast
                // tells the user their changed position is discarded, but only if the holder
                // differs from its start state.
                if (mapPrefs.isAdvancedLocationPositioning()) {
                    if (!gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart)) {
                        Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_kaartpositie_geannuleerd), 0, R.drawable.background_info);
                    }
                }
                setReturnIntentAndFinish(Activity.RESULT_CANCELED);
                return true;
            case R.id.menuitem_map__details_location:
                tekenLocatieInfoMarker(mapView.getLastMapCenter().getLatitude(), mapView.getLastMapCenter().getLongitude());
                return true;
            case R.id.menuitem_map__waarneminglocation:
                tekenWaarnemingMarker(getInitialDisplayedMapcenter().getLatitude(), getInitialDisplayedMapcenter().getLongitude(), true);
                mapView.getController().setCenter(new GeoPoint(getInitialDisplayedMapcenter()));
                return true;
            // Dropping a location only works inside the form's kmhok. The position is then marked
            // manual, copied from the map centre and shown with a new marker. Outside the square
            // an error toast is shown and nothing changes.
            case R.id.menuitem_map__droplocation:
                if (validateManualPositioning()) {
                    redrawLocationMenuIcon(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_icons8_place_marker_24), true);
                    getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
                    updateWaarnemingLocationPositionOnly();
                    updateMapLocationAdvancedPositioningItems();
                    tekenWaarnemingMarker(getCurrentLocationPositionWaarneming().getLatitude(), this.getCurrentLocationPositionWaarneming().getLongitude(), true);
                } else {
                    Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_kaartpositie_buiten_kmhok), 0, R.drawable.background_error);
                }
                return true;
            case R.id.menuitem_map__clock:
                break;
            case R.id.menuitem_map__calendar:
                break;
            case R.id.menuitem_map__savelocation:
                // As written, this branch is taken only when advanced positioning is on and the
                // holder still equals its start state; the screen then closes with RESULT_OK and
                // no new position. In every other case the centre must pass the kmhok check, and
                // it is then saved with date and time before closing.
                if (mapPrefs.isAdvancedLocationPositioning() && (!mapPrefs.isAdvancedLocationPositioning() || gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart))) {
                    setReturnIntentAndFinish(Activity.RESULT_OK);
                } else if (validateManualPositioning()) {
                    Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_kaartpositie_ingesteld), 0, R.drawable.background_info);
                    getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
                    updateWaarnemingLocationWithDateAndTime();
                    setReturnIntentAndFinish(Activity.RESULT_OK);
                } else {
                    Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_kaartpositie_buiten_kmhok), 0, R.drawable.background_error);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // Disconnects the location client, which finish may already have done, and asks for garbage
    // collection after the map's drawing cache is freed.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mapCenterInfoTimer != null) {
            mapCenterInfoTimer.cancel();
        }

        if (mapView != null) {
            mapView.destroyDrawingCache();
        }

        if (locationclient != null) {
            locationclient.disconnect();
        }

        Runtime.getRuntime().gc();

    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    // Once connected, asks for high-accuracy updates at most every 1000 ms and only after at least
    // 1 m of movement, with this activity as listener. If neither a last location nor a bundle
    // centre is known, it uses the fallback location from getLocationLievevrouwetoren, shows
    // province borders and tells the user. Then the map is centred.
    @Override
    public void onConnected(final Bundle connectionHint) {

        if ((locationclient != null) && (locationclient.isConnected())) {
            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setSmallestDisplacement(1f);

            locationclient.requestLocationUpdates(locationRequest, this);

            myCurrentLocation = locationclient.getLastLocation();

            // The fallback applies only when both holder centre coordinates are exactly 0.
            if ((myCurrentLocation == null) && (getGpsPositionMarkerInfoHolder().getMapcenterLng() == 0) && (getGpsPositionMarkerInfoHolder().getMapcenterLat() == 0)) {
                // niet bekend,laadgrenzen
                myCurrentLocation = getLocationLievevrouwetoren();
                loadProvinceBorders();
                Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, 16, getMyActivity().getResources().getString(R.string.msg_kaart_zoom_niet_mogelijk), 1, R.drawable.background_info);

            }

            initMapCenter();
        }
    }

    // Picks the start point: the bundle centre when both holder coordinates are non-zero,
    // otherwise myCurrentLocation. Which marker is drawn depends on how the screen was opened. The
    // GPS and zoom buttons are checked, and the centre box and optional info bubble are prepared.
    // mapController must already exist from loadOfflineMap.
    @Override
    protected void initMapCenter() {
        final IGeoPoint startPoint;

        if ((getGpsPositionMarkerInfoHolder().getMapcenterLng() != 0) && (getGpsPositionMarkerInfoHolder().getMapcenterLat() != 0)) {
            startPoint = new GeoPoint(this.getMapcenterPassedByBundle().getLatitude(), this.getMapcenterPassedByBundle().getLongitude());
        } else {
            startPoint = new GeoPoint(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
        }

        this.setInitialDisplayedMapcenter(startPoint.getLatitude(), startPoint.getLongitude());

        // When the start point equals this exact coordinate pair, the map starts at the map type's
        // LEVELMIN zoom. That value is a string whose part before "-" is parsed, so for example
        // "8-12" gives level 8.
        if (startPoint.getLatitude() == MapConstants.LIEVEVROUWETOREN_LATITUDE && startPoint.getLongitude() == MapConstants.LIEVEVROUWETOREN_LONGITUDE) {
            setCurrentZoomlevel(Integer.parseInt(StringUtils.substringBefore(KaartZoomlevelEnum.getZoomLevelVanKaart(gpsPositionMarkerInfoHolder.getKaarttype(), KaartZoomlevelEnum.LEVELMIN), "-")));
            mapController.setZoom(getCurrentZoomlevel());
        }

        mapController.setCenter(startPoint);
        // A manual location puts the marker on the start point. From the detail screen it goes on
        // the observation's stored coordinates. When editing an observation, a GPS lock status of
        // "1" uses the observation's coordinates and any other status uses the start point.
        if (gpsPositionMarkerInfoHolder.isHasManualLocation()) {
            this.tekenWaarnemingMarker(startPoint.getLatitude(), startPoint.getLongitude(), true);
        } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_DETAILSCHERM) {
            final IGeoPoint locatieWaarneming = new GeoPoint(getGpsPositionMarkerInfoHolder().getWaarneming().getLatitude(), getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude());
            tekenWaarnemingMarker(locatieWaarneming.getLatitude(), locatieWaarneming.getLongitude(), true);
        } else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {

            if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "1")) {
                // gebruik positie
                final IGeoPoint locatieWaarneming = new GeoPoint(getGpsPositionMarkerInfoHolder().getWaarneming().getLatitude(), getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude());
                tekenWaarnemingMarker(locatieWaarneming.getLatitude(), locatieWaarneming.getLongitude(), true);
            } else {
                // gebruik GPS locatie
                this.tekenWaarnemingMarker(startPoint.getLatitude(), startPoint.getLongitude(), true);
            }
        }

        checkZoomButtonStatus();
        checkGpsLocationButtonStatus();

        // Stored on the map view so that later getLastMapCenter calls return the start point until
        // the map moves.
        mapView.setLastMapCenter(startPoint);
        updateMapCenterInfobox();

        if (mapPrefs.isAdvancedLocationPositioning()) {
            updateMapLocationAdvancedPositioningItems();
        }

        if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_HOOFDMENU && mapPrefs.getLocatieInfoPopupPref()) {
            tekenLocatieInfoMarker(mapView.getLastMapCenter().getLatitude(), mapView.getLastMapCenter().getLongitude());
        }

    }

    // Allows a manual position only inside the form's kmhok, unless its kmhok type is "geen". The
    // map centre is converted to Dutch grid metres and divided by 1000 with integer division. For
    // example x = 155 740 and y = 463 210 give square 155/463, which must match the form's kmhokx
    // and kmhoky.
    @Override
    protected boolean validateManualPositioning() {
        if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier().getKmhoktype(), "geen")) {
            return true;
        } else {
            boolean validResult = false;
            final LocationUtil lu = new LocationUtil();
            final RDLocatie rdLoc = lu.convertWSG84toDutchGrid(mapView.getLastMapCenter());
            final int x = rdLoc.getX() / 1000;
            final int y = rdLoc.getY() / 1000;

            if (x == getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx() && y == getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky()) {
                validResult = true;
            }
            return validResult;
        }
    }

    // Fills the location, date and time lines of the advanced positioning panel. For a new
    // observation a manual location shows the grid centre. Without one, a GPS lock status of "0"
    // shows "van gps", or "onbekend" when the client has no last location, and any other status
    // shows the centre. When editing, status "0" shows "van gps" and anything else the centre.
    @Override
    protected void updateMapLocationAdvancedPositioningItems() {
        if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {
            if (getGpsPositionMarkerInfoHolder().isHasManualLocation()) {
                textButtonLocatiewaardenLocatie.setText(" Locatie: " + this.locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(this.getLastMapCenterLocation()));
            } else {
                if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                    if (locationclient.getLastLocation() != null) {
                        textButtonLocatiewaardenLocatie.setText(" Locatie: " + "van gps");
                    } else {
                        textButtonLocatiewaardenLocatie.setText(" Locatie: " + "onbekend");
                    }

                } else {
                    textButtonLocatiewaardenLocatie.setText(" Locatie: " + this.locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(this.getLastMapCenterLocation()));
                }
            }
        }
        // wijzig waarneming
        else {
            if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getGpsLockStatus(), "0")) {
                textButtonLocatiewaardenLocatie.setText(" Locatie: " + "van gps");
            } else {
                textButtonLocatiewaardenLocatie.setText(" Locatie: " + this.locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(this.getLastMapCenterLocation()));
            }
        }
        textButtonLocatiewaardenDatum.setText(" Datum: " + this.getNewNiceFormattedDatumAdvancedPositioning(true));
        textButtonLocatiewaardenTijdstip.setText(" Tijd: " + this.getNewNiceFormattedTimeAdvancedPositioning());
    }

    /**
     * **************************************************************************
     * overridden GooglePlayServiceConnectors
     * **************************************************************************
     */
    @Override
    public void onDisconnected() {
        checkGpsLocationButtonStatus();
    }

    // On a failed connection the client's last location is read only while the client is
    // connected, and the location button state is updated.
    @SuppressWarnings("unused")
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        if (locationclient != null && locationclient.isConnected()) {
            myCurrentLocation = locationclient.getLastLocation();
        }
        checkGpsLocationButtonStatus();
    }

    // The passed location is not used. If the client is disconnected it reconnects; otherwise the
    // client's last location becomes myCurrentLocation and the location button is enabled or
    // greyed to match.
    @Override
    public void onLocationChanged(final Location location) {
        if (locationclient != null && !locationclient.isConnected()) {
            locationclient.connect();
        } else {
            myCurrentLocation = locationclient.getLastLocation();
            // activeer de knop
            checkGpsLocationButtonStatus();
        }

    }

    // One zoom-in step. Two levels below the map maximum it jumps straight to the maximum with
    // 128-pixel tiles. At the maximum it steps the tiles 128 to 256 to 384 to 512 and recentres
    // after each reload. At 512, 768 or 1024 it returns without any zoom change. One level below
    // the maximum it simply adds one, keeping the current tile size.
    private void checkDeepZoomIn() {
        checkGpsLocationButtonStatus();

        // For example, with a maximum of 16: from 14 the level jumps to 16 with 128-pixel tiles,
        // and each later zoom in at 16 only enlarges the tiles until 512.
        if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS128) {
            tileSizePixels = PIXELS256;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
            mapView.getController().setCenter(lastMapCenterLocation);

            mapView.invalidate();

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS256) {
            tileSizePixels = PIXELS384;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
            mapView.getController().setCenter(lastMapCenterLocation);
            mapView.invalidate();


        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS384) {
            tileSizePixels = PIXELS512;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
            mapView.getController().setCenter(lastMapCenterLocation);
            mapView.invalidate();

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS512) {
            // doe niks - einde bereik
            return;

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS768) {
            // doe niks
            return;

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS1024) {
            // doe niks - einde bereik
            return;

        }
        // nieuwe zoom
        else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() - 2) {
            // schakel om naar lager zoom pixelset
            tileSizePixels = PIXELS128;
            currentZoomlevel = getCurrentMap().getMaxzoomlevel();
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
        } else if (currentZoomlevel == getCurrentMap().getMinzoomlevel() + 2) {
            this.unloadProvinceBorders();
            currentZoomlevel = currentZoomlevel + 1;
        } else {
            currentZoomlevel = currentZoomlevel + 1;
        }

        // The controller zoom is set from the tracked level so that the map view and
        // currentZoomlevel agree.
        mapView.getController().setZoom(currentZoomlevel);
        checkZoomButtonStatus();
    }

    // Recentres on the recorded centre and applies the tracked zoom; used after a zoom-out step,
    // which may have rebuilt the map view.
    private void refreshMap() {
        mapView.getController().setCenter(lastMapCenterLocation);
        mapView.getController().setZoom(currentZoomlevel);
        mapView.invalidate();
    }

    // Mirror of checkDeepZoomIn. At the map maximum the tiles shrink 1024 to 768 to 512 to 384 to
    // 256 to 128. From 128 it drops two levels to maximum minus 2 with 256-pixel tiles. Three
    // above the minimum it shows the province borders while stepping down. At the minimum it
    // returns without any change.
    private void checkDeepZoomOut() {
        checkGpsLocationButtonStatus();

        if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS1024) {
            tileSizePixels = PIXELS768;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS768) {
            tileSizePixels = PIXELS512;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS512) {
            tileSizePixels = PIXELS384;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());


        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS384) {
            tileSizePixels = PIXELS256;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS256) {
            tileSizePixels = PIXELS128;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());

        } else if (currentZoomlevel == getCurrentMap().getMaxzoomlevel() && tileSizePixels == PIXELS128) {
            // verlaag zoom
            tileSizePixels = PIXELS256;
            // For example, with a maximum of 16 and 128-pixel tiles, zooming out goes to level 14
            // with normal 256-pixel tiles, the reverse of the jump in checkDeepZoomIn.
            currentZoomlevel = getCurrentMap().getMaxzoomlevel() - 2;
            loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
        } else if (currentZoomlevel == getCurrentMap().getMinzoomlevel() + 3) {
            this.loadProvinceBorders();
            currentZoomlevel = currentZoomlevel - 1;
        } else if (currentZoomlevel == getCurrentMap().getMinzoomlevel()) {
            // doe niets, in de uiterste hoek
            return;
        } else {
            // verlaag zoom
            currentZoomlevel = currentZoomlevel - 1;
        }

        this.refreshMap();
        checkZoomButtonStatus();
    }

    // Enables the current location button only when a usable fix exists: a known location must
    // report an accuracy under 25 m, so 30 m greys the button. Without one, the location overlay's
    // own fix is enough. The return value tells the location button whether it may move the map.
    private boolean checkGpsLocationButtonStatus() {

        if (myCurrentLocation != null) {
            if (myCurrentLocation.getAccuracy() >= 25.0) {
                drawableCurrentLocation.setColorFilter(ContextCompat.getColor(NovaApplication.getContext(), R.color.lightgray), PorterDuff.Mode.LIGHTEN);
                buttonCurrentLocation.setEnabled(false);
                return false;

            } else {
                drawableCurrentLocation.clearColorFilter();
                buttonCurrentLocation.setEnabled(true);
                return true;
            }
        } else {
            if (oMapLocationOverlay != null && oMapLocationOverlay.getMyLocation() != null) {
                drawableCurrentLocation.clearColorFilter();
                buttonCurrentLocation.setEnabled(true);
                return true;
            } else {
                drawableCurrentLocation.setColorFilter(ContextCompat.getColor(NovaApplication.getContext(), R.color.lightgray), PorterDuff.Mode.LIGHTEN);
                buttonCurrentLocation.setEnabled(false);
                return false;
            }
        }
    }

    // Greys and disables zoom plus at the map's maximum once tiles are 512 pixels or larger, and
    // zoom minus at the minimum level. Both tests use the map view's zoom, not currentZoomlevel.
    // The drawables are set as backgrounds again so the filter change shows.
    private void checkZoomButtonStatus() {
        // disable en enable knop op basis van zoomniveau
        if (mapView.getZoomLevel() == getCurrentMap().getMaxzoomlevel() && tileSizePixels >= PIXELS512) {
            // disable
            drawableZoomPlus.setColorFilter(ContextCompat.getColor(NovaApplication.getContext(), R.color.lightgray), PorterDuff.Mode.LIGHTEN);
            buttonZoomPlus.setEnabled(false);

        } else {
            drawableZoomPlus.clearColorFilter();
            buttonZoomPlus.setEnabled(true);
        }

        if (mapView.getZoomLevel() == getCurrentMap().getMinzoomlevel()) {
            // disable
            drawableZoomMin.setColorFilter(ContextCompat.getColor(NovaApplication.getContext(), R.color.lightgray), PorterDuff.Mode.LIGHTEN);
            buttonZoomMin.setEnabled(false);

        } else {
            drawableZoomMin.clearColorFilter();
            buttonZoomMin.setEnabled(true);
        }

        buttonZoomPlus.setBackground(drawableZoomPlus);
        buttonZoomMin.setBackground(drawableZoomMin);

    }

    // Draws the form's kmhok as a closed red outline 10 pixels wide. The corners run bottom left,
    // bottom right, top right and top left, and the first corner is repeated so the line closes
    // the square.
    @Override
    public void tekenKmhok(final NovaMapView mapView) {

        final List<GeoPoint> geoPoints = new ArrayList<>();

        final Kmhok myKmhok = new Kmhok(getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx(), getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky());

        geoPoints.add(new GeoPoint(myKmhok.getBottomLeftCorner().getLatitude(), myKmhok.getBottomLeftCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getBottomRightCorner().getLatitude(), myKmhok.getBottomRightCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getTopRightCorner().getLatitude(), myKmhok.getTopRightCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getTopLeftCorner().getLatitude(), myKmhok.getTopLeftCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getBottomLeftCorner().getLatitude(), myKmhok.getBottomLeftCorner().getLongitude()));

        final Polyline kmhokPolyLine = new Polyline();

        kmhokPolyLine.setTitle("Kmhok");
        kmhokPolyLine.setSubDescription(Polyline.class.getCanonicalName());
        kmhokPolyLine.setWidth(10f);
        kmhokPolyLine.setColor(ContextCompat.getColor(this, R.color.soft_red));
        kmhokPolyLine.setPoints(geoPoints);

        this.kmhokOverlay = kmhokPolyLine;
        mapView.getOverlays().add(kmhokPolyLine);

    }

    // Builds the same kmhok outline, wraps it in a KML placemark inside a folder, saves the
    // document as my_route.kml at the library's default Android path and adds the folder to the
    // map.
    public void tekenKmhok2(final NovaMapView mapView) {

        final List<GeoPoint> geoPoints = new ArrayList<>();

        final Kmhok myKmhok = new Kmhok(getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx(), getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky());

        geoPoints.add(new GeoPoint(myKmhok.getBottomLeftCorner().getLatitude(), myKmhok.getBottomLeftCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getBottomRightCorner().getLatitude(), myKmhok.getBottomRightCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getTopRightCorner().getLatitude(), myKmhok.getTopRightCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getTopLeftCorner().getLatitude(), myKmhok.getTopLeftCorner().getLongitude()));
        geoPoints.add(new GeoPoint(myKmhok.getBottomLeftCorner().getLatitude(), myKmhok.getBottomLeftCorner().getLongitude()));

        final Polyline kmhokPolyLine = new Polyline();

        kmhokPolyLine.setTitle("Kmhok");
        kmhokPolyLine.setSubDescription(Polyline.class.getCanonicalName());
        kmhokPolyLine.setWidth(10f);
        kmhokPolyLine.setColor(ContextCompat.getColor(this, R.color.soft_red));
        kmhokPolyLine.setPoints(geoPoints);

        //Folder, ds and kml creation
        final KmlDocument kmlDocument = new KmlDocument();

        final Overlay overlayMarker = new KmlPlacemark(kmhokPolyLine, kmlDocument).buildOverlay(mapView, null, null, kmlDocument);

        final FolderOverlay folders = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mapView, null, null, kmlDocument);

        folders.setEnabled(true);
        folders.add(overlayMarker);
        kmlDocument.mKmlRoot.addOverlay(folders, kmlDocument);

        kmlDocument.saveAsKML(kmlDocument.getDefaultPathForAndroid("my_route.kml"));

        mapView.getOverlays().add(folders);

        mapView.invalidate();

    }

    // Centres on the form's kmhok only when both kmhok coordinates are non-zero. The map is
    // reloaded at zoom 16 with the kmhok tile size unless it is already in exactly that state. The
    // centre box then shows the kmhok's grid values plus 500 each, for example 155000 and 463000
    // become "155500/463500".
    @Override
    protected void centreerKmhok() {
        if (getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx() != 0 && getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky() != 0) {

            if ((currentZoomlevel != DEFAULTZOOMLEVEL) || (currentZoomlevel == DEFAULTZOOMLEVEL && tileSizePixels != kmhokTileSize)) {
                tileSizePixels = kmhokTileSize;
                currentZoomlevel = DEFAULTZOOMLEVEL;
                loadDeepOfflineMap(getCurrentMap().getBestandsnaam());
            }
            final Kmhok myKmhok = new Kmhok(getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx(), getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky());

            if (mapPrefs.isCameraAnimatiePref()) {
                mapController.animateTo(new LatLonPoint(myKmhok.getCenter().getLatitude(), myKmhok.getCenter().getLongitude()));
            } else {
                mapController.setCenter(new LatLonPoint(myKmhok.getCenter().getLatitude(), myKmhok.getCenter().getLongitude()));
            }
            this.updateMapCenterInfoText(String.valueOf(myKmhok.getRdLocatieKmhok().getLongitude() + 500) + "/" + String.valueOf(myKmhok.getRdLocatieKmhok().getLatitude() + 500));
        }
    }

    // Centres on a track of the current list; an empty list does nothing. With a running GPS track
    // the target is the last point of the first track, or its first point when that last point is
    // not dated today. Without one it is the first point of the last track. The track text is
    // refreshed through mapService.
    @Override
    protected void centreerOpDagTrack(final List<List<GPSTracklog>> tracks) {
        GPSTracklog lastTrackPoint;

        if (tracks.size() != 0) {
            if (hasRunningGPSTrack) {
                // actieve track
                final List<GPSTracklog> activeTrack = tracks.get(0);
                lastTrackPoint = activeTrack.get(activeTrack.size() - 1);
                if (!lastTrackPoint.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString())) {
                    lastTrackPoint = activeTrack.get(0);
                }
            } else {
                final List<GPSTracklog> nonactiveTrack = tracks.get(tracks.size() - 1);
                lastTrackPoint = nonactiveTrack.get(0);
            }

            if (mapPrefs.isCameraAnimatiePref()) {
                mapController.animateTo(new LatLonPoint(lastTrackPoint.getLatitude(), lastTrackPoint.getLongitude()));
            } else {
                mapController.setCenter(new LatLonPoint(lastTrackPoint.getLatitude(), lastTrackPoint.getLongitude()));
            }

            textButtonTrackInfo.setText(this.mapService.buildTextButtonTrackInfo(gpsFormulierTrackLijst, tracks));
        }
    }

    private LatLonPoint getMapcenterPassedByBundle() {
        return mapcenterPassedByBundle;
    }

    private IGeoPoint getLastMapCenterLocation() {
        return lastMapCenterLocation;
    }

    // Builds osmdroid points from decimal degrees through the integer microdegree constructor, so
    // everything past six decimals is cut off. For example 52.1234567 becomes 52123456, read back
    // as 52.123456.
    private static final class LatLonPoint extends GeoPoint {

        LatLonPoint(final double lat, final double lon) {

            super((int) (lat * 1e6), (int) (lon * 1e6));
        }

        LatLonPoint(final Location location) {
            super((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        }
    }

    // Bubble layout for the location info marker. The field initializers run after the InfoWindow
    // constructor has inflated mView, so the view lookups below find their widgets.
    protected class MarkerInfoWindow extends InfoWindow {

        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.bubble_layout2);
        TextView txtTitle = (TextView) mView.findViewById(R.id.bubble_title);
        TextView txtDescription = (TextView) mView.findViewById(R.id.bubble_description);

        MarkerInfoWindow(final int layoutResId, final MapView mapView) {
            super(layoutResId, mapView);
        }

        @SuppressWarnings("OverlyLongMethod")
        public void updateWindow(final double lat, final double lon) {
            final String text;

            if (mapPrefs.getLocatieInfoAdresPopupPref()) {
                String adresString;
                if (Connectivity.isConnectedFast(NovaApplication.getContext())) {
                    adresString = getAdresgegevens(lat, lon);
                } else {
                    adresString = "\ngeen gegevens beschikbaar\n(geen/slechte internetverbinding)";
                }

                text = String.format(getResources().getString(R.string.msg_ingestelde_locatie_tekst2), locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(lat, lon)), String.valueOf(LocationUtil.round(lat, 4)), String.valueOf(LocationUtil.round(lon, 4)), getNewNiceFormattedDatum(false), getNewNiceFormattedTime(), adresString);
            } else {
                text = String.format(getResources().getString(R.string.msg_ingestelde_locatie_tekst3), locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(lat, lon)), String.valueOf(LocationUtil.round(lat, 4)), String.valueOf(LocationUtil.round(lon, 4)), getNewNiceFormattedDatum(false), getNewNiceFormattedTime());
            }

            txtTitle.setText(getResources().getString(R.string.msg_ingestelde_locatie_titel));
            txtDescription.setText(text);
        }

        @SuppressWarnings("AnonymousInnerClassMayBeStatic")
        @Override
        public void onOpen(final Object item) {
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {
                    if (waarnemingMarker != null) {
                        if (waarnemingMarker.isInfoWindowShown()) {
                            waarnemingMarker.closeInfoWindow();
                            mapView.getOverlays().remove(waarnemingMarker);
                            waarnemingMarker = null;
                        }
                    }
                    if (locationInfoMarker != null) {
                        if (locationInfoMarker.isInfoWindowShown()) {
                            locationInfoMarker.closeInfoWindow();
                            mapView.getOverlays().remove(locationInfoMarker);
                            locationInfoMarker = null;
                        }

                    }
                }
            });
        }

        @Override
        public void onClose() {
        }
    }

    // Routes every map button by view id; ids that are not listed are ignored.
    private class MapOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.buttonToggleKaart:
                    showMapLayerDialog(v);
                    break;
                case R.id.buttonZoomOverview:
                    // Overview: rebuilds the current map at its minimum zoom with 256-pixel tiles,
                    // shows the province borders and updates the centre box and zoom buttons.
                    loadOfflineMap(currentMap, "minzoomlevel", DEFAULTPIXELS);
                    updateMapCenterInfobox();
                    loadProvinceBorders();
                    checkZoomButtonStatus();
                    break;

                case R.id.buttonZoomPlus:

                    // The tracked level is first taken from the map view, so that a zoom osmdroid
                    // made itself is not undone by the step.
                    currentZoomlevel = mapView.getZoomLevel();
                    checkDeepZoomIn();
                    break;

                case R.id.buttonZoomMin:
                    checkDeepZoomOut();
                    break;

                case R.id.buttonCurrentLocation:

                    // Works only while the location button is enabled. If the tracked level is the
                    // minimum, the map first zooms to 16, then moves to the device location,
                    // animated or directly according to the camera animation preference.
                    if (checkGpsLocationButtonStatus()) {
                        if (currentZoomlevel == mapView.getMinZoomLevel()) {
                            mapView.getController().setZoom(DEFAULTZOOMLEVEL); // default is 16
                        }
                        final IGeoPoint doelLocatie = myCurrentLocation != null ? new LatLonPoint(myCurrentLocation) : oMapLocationOverlay.getMyLocation();
                        if (mapPrefs.isCameraAnimatiePref()) {
                            mapController.animateTo(doelLocatie);
                        } else {
                            mapController.setCenter(doelLocatie);
                        }

                        updateMapCenterInfoText(doelLocatie);
                    }
                    break;

                case R.id.buttonCentreerKmhok:

                    centreerKmhok();
                    checkZoomButtonStatus();
                    break;

                case R.id.buttonToggleTracks:

                    // Asks MapService for the tracks of an earlier visit day relative to the
                    // current selection, then redraws them and centres on them.
                    gpsTrackloglijstenVanBezoekdag = mapService.getTracksVanEerdereBezoekdag(OsmdroidMapActivity.this, gpsFormulierTrackLijst, gpsTrackloglijstenVanBezoekdag);
                    tekenTracklogs(gpsTrackloglijstenVanBezoekdag);
                    centreerOpDagTrack(gpsTrackloglijstenVanBezoekdag);

                    break;

                default:
            }
        }
    }

}
