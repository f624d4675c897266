/*
 * Shows an offline Mapsforge map of a local map file for one formulier and lets the user set an
 * observation location by panning the map under a fixed crosshair. onCreate reads the bundle
 * holder, builds the views and starts a 50 ms readout timer. onStart installs the tile layer, the
 * tracklogs and the kmhok outline. Once the location client connects, onConnected picks the first
 * map center and draws the markers. Menu items and the map-switch dialog then write the map center
 * back into the shared gpsPositionMarkerInfoHolder and finish with a result, or hand over to
 * another map activity.
 */
package nl.albelor.floron.nova.activities.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.services.MapService;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.Connectivity;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

/**
 * Osm maps, based on Mapsforge.
 * 
 */
public class OpenstreetMapActivity extends BaseMapActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, KmhokInterface<MapView> {



	/**
	 * Lowest zoom the zoom controls allow. The overview button jumps to it, and the
	 * current-location button treats being at exactly this level as being in overview mode.
	 */
	private static int OPENSTREET_MINZOOMLEVEL = 7;

	/**
	 * Filled by initKaartPrefs from the map type, so it holds a value before onStart applies it
	 * and before the current-location button restores it.
	 */
	private int defaultKaartZoomlevel;
	/**
	 * Zoom used by centreerKmhok, parsed from the map type's kmhok zoom string in initKaartPrefs.
	 */
	private int kmhokZoomlevel;
	/**
	 * Set on the first fling and not cleared in this class, so from then on every touch-down also
	 * refreshes the center readout.
	 */
	private boolean isFlinging;

	/**
	 * Only created when Google Play services report SUCCESS. Every use in the lifecycle and
	 * location paths checks it for null first.
	 */
	private LocationClient locationclient;
	private Location myCurrentLocation;
	/**
	 * Derived from myCurrentLocation by refreshMyLocation. It stays null until a real or fallback
	 * location has been handled.
	 */
	private LatLong myCurrentLatLong;
	/**
	 * Center taken from the bundle holder in loadBundleParameters. initMapCenter prefers it over
	 * the device location when both of its holder coordinates are non-zero.
	 */
	private LatLong mapcenterPassedByBundle;
	/**
	 * Last center the user acted on, such as a drop-location or details request. The location text
	 * and the info popup read it.
	 */
	private LatLong lastMapCenterLocation;
	private Activity myActivity;
	/**
	 * True while myCurrentLocation holds the fallback tower location rather than a fix. The
	 * current-location button refuses to move the map while it is set.
	 */
	private boolean hasDummyLocationSet = false;
	private Intent kaartIntent;

	// MapsForge
	private MapView mapView;
	/**
	 * Tile cache built once in onCreate and shared by each tile renderer layer that onStart
	 * creates.
	 */
	private TileCache mTileCache;
	/**
	 * Current base tile layer. Keeping it lets onStart remove and destroy the old one before
	 * adding a new one on a restart.
	 */
	private TileRendererLayer tileRendererLayer;
	/**
	 * Read from FormulierPrefs. centreerOpDagTrack uses it to center on the live end of the
	 * current track instead of the start of the oldest one.
	 */
	private boolean hasRunningGPSTrack;

	// marker/circle, polyline
	private Circle markerCircle;
	/**
	 * Kept so tekenKmhok can remove the old outline before adding a new one, which stops outlines
	 * from stacking.
	 */
	private Polyline kmhokPolyline;
	/**
	 * Invisible marker anchoring the location-info popup. It is replaced each time
	 * tekenLocatieInfoMarker runs.
	 */
	private Layer locationInfoMarker;
	/**
	 * The single observation marker. tekenWaarnemingMarker removes the previous one before adding
	 * the next.
	 */
	private Layer waarnemingMarker;

	/**
	 * Polylines currently on the map, one per drawn tracklog list, so the next redraw can take
	 * them off.
	 */
	private ArrayList<Polyline> polylineList;
	/**
	 * Start-of-track markers paired with polylineList. They are removed and rebuilt together in
	 * tekenTracklogs.
	 */
	private ArrayList<Marker> startOfTrackMarkerList;

	private Button buttonHudigepositie;

	private TheMapOnClickListener theMapOnClickListener;
	/**
	 * Held so onDestroy can cancel the repeating readout task.
	 */
	private Timer updateMapCenterInfoTimer;

	// location settings
	private static final long UPDATE_INTERVAL = 1000;
	/**
	 * In milliseconds, as LocationRequest.setInterval expects, which means one update per second.
	 */
	private static final int UPDATE_INTERVAL_IN_SECONDS = 1;
	private static final long FASTEST_INTERVAL = 1000;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	/**
	 * Smallest movement in meters before the location client reports a new fix.
	 */
	private static final float METERSDISPLACEMENT = 1; // 1 meter
	private static final int MILLISECONDS_PER_SECOND = 1000;



	/**
	 * The mapcenter coordinates passed via the bundle are used
	 * as initial mapcenter location.
	 * 
	 */
	@Override
	public void loadBundleParameters() {
		// The superclass fills the gpsPositionMarkerInfoHolder that everything below reads.
		super.loadBundleParameters();
		// With a holder, its map center becomes both the remembered center and the starting
		// observation location, carrying the holder's accuracy. Without one the activity finishes,
		// and onCreate checks the holder again to stop early.
		if (getGpsPositionMarkerInfoHolder() != null) {
			mapcenterPassedByBundle = new LatLong(
					getGpsPositionMarkerInfoHolder().getMapcenterLat(),
					getGpsPositionMarkerInfoHolder().getMapcenterLng());
			setLastMapCenterLocation(mapcenterPassedByBundle);
			lastPositionedWaarnemingLocationAtStart = initLocationPositionWaarneming(
					mapcenterPassedByBundle.latitude,
					mapcenterPassedByBundle.longitude,
					getGpsPositionMarkerInfoHolder().getMapcenteraccuracy(),
                    "Initiele locatie");
		} else {
			// finish only schedules the close, so onCreate must still return by itself when the
			// holder is null.
			finish();
		}
	}

	/**
	 * onCreate
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls must run in this order: preferences and the holder are loaded before the views
		// that read them, and the timer starts last, once every view it updates exists.
		super.onCreate(savedInstanceState);
		myActivity = this;

		// crashlytics report
		Fabric.with(this, new Crashlytics());
		CrashlyticsUtil.logUser(this);

		// Fills the holder. The null check that follows returns at once after the finish() in
		// loadBundleParameters, before any holder access.
		loadBundleParameters();
		// Returns early because the activity is already finishing and every later step
		// dereferences the holder.
		if (getGpsPositionMarkerInfoHolder() == null) {
			return;
		}
		getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.OPENSTREET);
		initMainPrefs(getMyActivity());
		initSensorService();
		initKaartPrefs();

		// The fused location client is built only when Play services are usable. Without it the
		// map still works, but it has no device position.
		int resp = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(OpenstreetMapActivity.this);

		if (resp == ConnectionResult.SUCCESS) {
			locationclient = new LocationClient(this, this, this);
		}
		// Mapsforge needs its Android graphic factory before any layout inflates a MapView or any
		// Paint, Marker or bitmap is created.
		AndroidGraphicFactory.createInstance(getApplication());
		setContentView(R.layout.activity_openstreetmap);

		// The field is still null on a fresh instance, so this only clears children when the
		// activity object is reused.
		if (this.mapView != null) {
			this.mapView.removeAllViews();
		}

		mapView = (MapView) findViewById(R.id.osmmap);

		// add toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setGeselekteerdFormulierEnBezoekdagIsVandaag();
		locationUtil = new LocationUtil();

		// Titles the bar with the formulier name when there is no waarneming. Otherwise the
		// species name is shown, chosen by the "0" preference value.
		if (getGpsPositionMarkerInfoHolder().getWaarneming() == null) {
			getSupportActionBar().setTitle(
					getGpsPositionMarkerInfoHolder().getFormulier().getNaam());
		} else {
			if (mapPrefs.getStreeplijstPrimaireSoortnaamPref().equals("0")) {
				getSupportActionBar().setTitle(
						getGpsPositionMarkerInfoHolder().getWaarneming()
								.getNlnaam());
			} else {
				getSupportActionBar().setTitle(
						getGpsPositionMarkerInfoHolder().getWaarneming()
								.getWtnaam());
			}
		}

		// Zoom range is 7 to 20: the lower bound is shared with the overview button, and 20 is
		// fixed here.
		mapView.setClickable(true);
		mapView.getMapScaleBar().setVisible(true);
		mapView.setBuiltInZoomControls(true);
		mapView.getMapZoomControls().setZoomLevelMin((byte) OPENSTREET_MINZOOMLEVEL);
		mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
		// Cache tiles take their size from the display model, with a screen ratio of 1 and the
		// frame buffer's overdraw factor.
		mTileCache = AndroidUtil.createTileCache(this, "mapcache",
				mapView.getModel().displayModel.getTileSize(), 1f, mapView
						.getModel().frameBufferModel.getOverdrawFactor());
		// Installs the touch listener that keeps the center readout current during and after drags
		// and flings.
		this.setupGestureListener();

		buttonMapCenter = (Button) findViewById(R.id.buttonMapCenter);

		setCrossHairColor();

		Button buttonZoomOverview = (Button) findViewById(R.id.buttonZoomOverview);
		buttonToggleKaart = (Button) findViewById(R.id.buttonToggleKaart);
		buttonCentreerKmhok = (Button) findViewById(R.id.buttonCentreerKmhok);
		buttonHudigepositie = (Button) findViewById(R.id.buttonCurrentLocation);
		buttonToggleTracks = (Button) findViewById(R.id.buttonToggleTracks);
		textButtonTrackInfo = (Button) findViewById(R.id.textButtonTrackInfo);
		textButtonLocationInfo = (Button) findViewById(R.id.textButtonLocationInfo);
		textCopyrightMap = (TextView) findViewById(R.id.textCopyrightOSM);

		// One listener serves all map buttons and switches on the view id. The track toggle is
		// only wired later, in initializeTracklogs, when tracks exist.
		theMapOnClickListener = new TheMapOnClickListener();
		buttonZoomOverview.setOnClickListener(theMapOnClickListener);
		buttonToggleKaart.setOnClickListener(theMapOnClickListener);
		buttonHudigepositie.setOnClickListener(theMapOnClickListener);
		buttonCentreerKmhok.setOnClickListener(theMapOnClickListener);
		textButtonLocationInfo.setOnClickListener(theMapOnClickListener);

		// advanced location positioning
		textButtonLocatiewaardenTitel = (Button) findViewById(R.id.textButtonLocatiewaardenTitel);
		textButtonLocatiewaardenLocatie = (Button) findViewById(R.id.textButtonLocatiewaardenLocatie);
		textButtonLocatiewaardenDatum = (Button) findViewById(R.id.textButtonLocatiewaardenDatum);
		textButtonLocatiewaardenTijdstip = (Button) findViewById(R.id.textButtonLocatiewaardenTijdstip);
		initMapLocationAdvancedPositioningItems();

		// Starts the readout timer, which keeps running at 50 ms intervals until onDestroy
		// cancels it.
		setUpdateMapCenterInfoTimer();
	}

	/**
	 * Repositions the overlay buttons and labels through RelativeLayout rules. A rule value of -1
	 * (RelativeLayout.TRUE) turns an alignment on, 0 turns it off, and the margins are in pixels.
	 */
	private void allignMapElements() {

		// Current-location button: no longer pinned to the top, but right-aligned and centered
		// vertically with a 20 px right margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonHudigepositie
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		params.setMargins(0, 0, 20, 0);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textButtonTrackInfo
				.getLayoutParams();
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params2.setMargins(20, 70, 0, 0);

		// The map toggle, kmhok-center and track toggle buttons stack on the right edge. Each uses
		// ABOVE against the button below it, with a 100 px gap.
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) buttonToggleKaart
				.getLayoutParams();
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params3.setMargins(0, 100, 20, 0);

		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) buttonToggleTracks
				.getLayoutParams();
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params4.addRule(RelativeLayout.ABOVE, buttonCentreerKmhok.getId());
		params4.setMargins(0, 0, 20, 100);

		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) buttonCentreerKmhok
				.getLayoutParams();
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params5.addRule(RelativeLayout.ABOVE, buttonHudigepositie.getId());
		params5.setMargins(0, 0, 20, 100);

		RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) textCopyrightMap
				.getLayoutParams();
		params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params6.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params6.setMargins(0, 10, 20, 0);

	}

    /**
     * @return the activity
     */
    @Override
    protected Activity getMyActivity() {
        return myActivity;
    }

	/**
	 * @return the assets dir render theme
	 * 
	 */
	protected XmlRenderTheme getRenderTheme() {
		// note, assets dir, not raw dir
		try {
			// Loads the XML render theme from the assets folder under an empty relative path
			// prefix. On an IOException it logs the failure and returns null, so callers must
			// allow for a null theme.
			return new AssetsRenderTheme(getApplicationContext(), "",
					"OAM/andromaps_light.xml");
		} catch (IOException e) {
			Log.e("NOVA", "Render theme failure " + e.toString());
			return null;
		}
	}

	private LatLong getLastMapCenterLocation() {
		return this.lastMapCenterLocation;
	}

	private void setLastMapCenterLocation(LatLong latLong) {
		this.lastMapCenterLocation = latLong;
	}

	/**
	 * onOptionsItemSelected.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean returnValue;

		switch (item.getItemId()) {
		// Up navigation always cancels. With advanced positioning on, it first warns that a
		// location changed since start is being discarded.
		case android.R.id.home:
			// previous Activity
			if (mapPrefs.isAdvancedLocationPositioning() && 
					!gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart)) {
				Toaster.showColoredToast(getMyActivity(), 
						Toast.LENGTH_LONG, 
						Gravity.CENTER_VERTICAL, 
						getMyActivity().getResources().getString(
								R.string.msg_kaartpositie_geannuleerd), 
						Toast.LENGTH_SHORT, 
						R.drawable.background_info);
			}
			setReturnIntentAndFinish(Activity.RESULT_CANCELED);
			returnValue = true;
			break;

		case R.id.menuitem_map__savelocation:
			// Returns OK at once only when advanced positioning is on and the holder still equals
			// its start state. In any other case the map center must lie inside the formulier's
			// kmhok before it is stored with date and time.
			if (mapPrefs.isAdvancedLocationPositioning() && 
					(!mapPrefs.isAdvancedLocationPositioning() || 
					gpsPositionMarkerInfoHolder.equals(gpsPositionMarkerInfoHolderAtStart))) {
				setReturnIntentAndFinish(Activity.RESULT_OK);
			} else {
				if (validateManualPositioning()) {
					Toaster.showColoredToast(getMyActivity(), 
							Toast.LENGTH_LONG, 
							Gravity.CENTER_VERTICAL, 
							getMyActivity().getResources().getString(
									R.string.msg_kaartpositie_ingesteld), 
							Toast.LENGTH_SHORT,
							R.drawable.background_info);
					// Marks the location as manual before updateWaarnemingLocationWithDateAndTime
					// copies the center and time into the holder, so the result carries both.
					getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
					updateWaarnemingLocationWithDateAndTime();					
					setReturnIntentAndFinish(Activity.RESULT_OK);
				} else {
					Toaster.showColoredToast(getMyActivity(), 
							Toast.LENGTH_LONG, 
							Gravity.CENTER_VERTICAL, 
							getMyActivity().getResources().getString(
									R.string.msg_kaartpositie_buiten_kmhok), 
							Toast.LENGTH_SHORT, 
							R.drawable.background_error);
				}
			}
			returnValue = true;
			break;

		case R.id.menuitem_map__calendar:
			// todo, enable
			returnValue = true;
			break;

		// Re-centers on the center first shown and redraws the observation marker there with its
		// species icon.
		case R.id.menuitem_map__waarneminglocation:
			// waarnemingsmarker tekenen en dit het kaartcentrum maken
			tekenWaarnemingMarker(new LatLong(this.getInitialDisplayedMapcenter().getLatitude(),
					this.getInitialDisplayedMapcenter().getLongitude()), true);
			returnValue = true;
			break;

		case R.id.menuitem_map__clock:
			// todo, speciale case zoals in google maps?
			returnValue = true;
			break;

		// Drops the observation on the current crosshair position. It updates the holder and the
		// advanced-positioning labels, swaps the menu icon to the placed-marker drawable, and
		// redraws the marker at the stored position.
		case R.id.menuitem_map__droplocation:
			if (validateManualPositioning()) {
				redrawLocationMenuIcon(ContextCompat.getDrawable(
						getMyActivity(),
						R.drawable.ic_icons8_place_marker_24), true);
				getGpsPositionMarkerInfoHolder().setHasManualLocation(true);
				updateWaarnemingLocationPositionOnly();
				updateMapLocationAdvancedPositioningItems();
				tekenWaarnemingMarker(new LatLong(this.getCurrentLocationPositionWaarneming().getLatitude(),
						this.getCurrentLocationPositionWaarneming().getLongitude()), true);
			} else {
				Toaster.showColoredToast(
						getMyActivity(),
						Toast.LENGTH_LONG,
						Gravity.CENTER_VERTICAL,
						getMyActivity().getResources().getString(
								R.string.msg_kaartpositie_buiten_kmhok), Toast.LENGTH_SHORT,
						R.drawable.background_error);
			}
			returnValue = true;
			break;

		// Captures the current crosshair position and opens the location-info popup on it.
		case R.id.menuitem_map__details_location:
			setLastMapCenterLocation(mapView.getModel().mapViewPosition.getCenter());
			tekenLocatieInfoMarker(this.getLastMapCenterLocation());
			returnValue = true;
			break;

		// Unhandled items fall through to the superclass, and its result is returned as is.
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	// when map was moved but not yet saved to db yet.
	@Override
	protected void updateWaarnemingLocationPositionOnly() {
		// current waarneming positie een handmatige update geven
		setLastMapCenterLocation(mapView.getModel().mapViewPosition.getCenter());
		// The holder's map center is overwritten with the crosshair position, so any later return
		// or map switch starts from here.
		getGpsPositionMarkerInfoHolder().setMapcenterLat(lastMapCenterLocation.getLatitude());
		getGpsPositionMarkerInfoHolder().setMapcenterLng(lastMapCenterLocation.getLongitude());

		// Starts with accuracy 0, then replaces it from the zoom level. Zoom 14 or below counts as
		// DUIZENDMETER, 16 or above as VIJFENTWINTIGNMETER, and 15 alone as HONDERDMETER. For
		// example, a drop at zoom 15 stores the HONDERDMETER accuracy and index.
		initLocationPositionWaarneming(this.getLastMapCenterLocation().getLatitude(),
				this.getLastMapCenterLocation().getLongitude(), 0,
				"Handmatige locatie");

		// kaartmarker - accuracy, op basis van gekozen zoomnniveau advancedlocationpositioning
		if (mapView.getModel().mapViewPosition.getZoomLevel() <= 14) {
			// duizend meter
			getCurrentLocationPositionWaarneming().setAccuracy(
					GPSNauwkeurigheidEnum.DUIZENDMETER.getHaccuracy());
			getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(
					GPSNauwkeurigheidEnum.DUIZENDMETER.getIndex());
		} else if (mapView.getModel().mapViewPosition.getZoomLevel() >= 16) {
			// 25 meter
			getCurrentLocationPositionWaarneming().setAccuracy(
					GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getHaccuracy());
			getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(
					GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getIndex());
		} else {
			// 100 meter
			getCurrentLocationPositionWaarneming().setAccuracy(
					GPSNauwkeurigheidEnum.HONDERDMETER.getHaccuracy());
			getGpsPositionMarkerInfoHolder().setNauwkeurigheidsIndex(
					GPSNauwkeurigheidEnum.HONDERDMETER.getIndex());
		}
	}

    @Override
    protected void updateWaarnemingLocationWithDateAndTime() {
        // Stores the position first, then only sets the time on the observation location.
        updateWaarnemingLocationPositionOnly();

        // Today's date and clock time are read in the Amsterdam zone. They fill in any of date or
        // time that the user did not enter by hand.
        DateTime today = new DateTime().withZone(DateTimeZone.forID("Europe/Amsterdam"));
		int waarneming_jaar;
		int waarneming_maand;
		int waarneming_dag;
        // if no manually inserted date -> use default (today)
        if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
			// A manual date replaces year, month and day, while the time can still come from now.
			// For example, a manual date with no manual time yields that date at the current hour
			// and minute.
			waarneming_jaar = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getYear();
			waarneming_maand = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getMonthOfYear();
			waarneming_dag = getGpsPositionMarkerInfoHolder().getLastManualLocalDate().getDayOfMonth();
        } else {
			waarneming_jaar = today.getYear();
			waarneming_maand = today.getMonthOfYear();
			waarneming_dag = today.getDayOfMonth();
		}

        // if no manually inserted time -> use default (now)
        int waarneming_uur;
        int waarneming_min;
        if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
			waarneming_uur = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getHourOfDay();
			waarneming_min = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime().getMinuteOfHour();
        } else {
			waarneming_uur = today.getHourOfDay();
			waarneming_min = today.getMinuteOfHour();
        }

		// Seconds are dropped because only hour and minute are passed.
		DateTime vandaagGekozenLocatieTijd = new DateTime(waarneming_jaar,
				waarneming_maand,
				waarneming_dag,
				waarneming_uur,
				waarneming_min);

		// The time is stored as seconds since the epoch, by integer division of the milliseconds
		// by 1000.
		getCurrentLocationPositionWaarneming().setTime(vandaagGekozenLocatieTijd.getMillis() / 1000);
	}

	/**
	 * onDestroy.
	 * 
	 */
	@Override
	protected void onDestroy() {
		// The timer goes first so no more readout tasks run once the map view is torn down below.
		if (updateMapCenterInfoTimer != null) {
			updateMapCenterInfoTimer.cancel();
		}
		 // Teardown errors from the map view are ignored so the remaining cleanup and
		 // super.onDestroy still run.
		 try {
	            mapView.removeAllViews();
	            mapView.destroyAll();
	        } catch (Exception e) {}

		// Frees the bitmaps that Mapsforge's graphic factory keeps in memory.
		AndroidGraphicFactory.clearResourceMemoryCache();

		if (locationclient != null) {
			locationclient.disconnect();
		}
		Runtime.getRuntime().gc();

		super.onDestroy();
	}

	/**
	 * onStart.
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting leads to onConnected, which chooses the real starting center. The fixed
		// center set here only gives the map something to show until then.
		if (locationclient != null) {
			locationclient.connect();
		}

		// startpositie bij Amersfoort, zodat de kaart meteen ergens staat.
		mapView.getModel().mapViewPosition.setCenter(new LatLong(52.155170, 5.387210));
		// Uses the default zoom that initKaartPrefs set for this map type.
		mapView.getModel().mapViewPosition.setZoomLevel((byte) defaultKaartZoomlevel);
		MapFile mapFilePlat;

		// The map file path is the map directory string joined directly to the map type's file
		// name. When the file is missing, the user is told and the activity finishes.
		if (new File(getMapdirAsString()
						+ getGpsPositionMarkerInfoHolder().getKaarttype()
								.getBestandsnaam()).exists()) {
			mapFilePlat = new MapFile(new File(getMapdirAsString()
							+ getGpsPositionMarkerInfoHolder().getKaarttype()
									.getBestandsnaam()));
		} else {
			Toaster.showColoredToast(getMyActivity(), 
					Toast.LENGTH_LONG, 
					Gravity.CENTER_VERTICAL,
					getMyActivity().getResources().getString(R.string.msg_kaart_openstreet_afwezig), 
					Toast.LENGTH_LONG,
					R.drawable.background_error);

			finish();
			mapFilePlat = null;
		}

		// Renders the offline map file with the built-in OSMARENDER theme, not the asset theme
		// from getRenderTheme.
		TileRendererLayer tileRendererLayerplat = new TileRendererLayer(
				mTileCache, mapFilePlat, mapView.getModel().mapViewPosition,
				AndroidGraphicFactory.INSTANCE);
		tileRendererLayerplat.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);

		// onStart runs again after each restart. The old tile layer is removed and destroyed so
		// base layers do not pile up.
		if (tileRendererLayer != null) {
			mapView.getLayerManager().getLayers().remove(tileRendererLayer);
			tileRendererLayer.onDestroy();
		}
		tileRendererLayer = tileRendererLayerplat;
		// Inserted at index 0 so the tiles stay beneath every overlay already present, such as the
		// tracks, kmhok and markers.
		mapView.getLayerManager().getLayers().add(0, tileRendererLayerplat);
		// Tracks and the kmhok outline are redrawn on each start, and both replace their own
		// previous layers.
		mapService = initializeTracklogs();
		handleKmhokView();
	}

	@Override
	protected MapService initializeTracklogs() {
		// Builds a fresh MapService, loads every track of the formulier, and narrows them to the
		// visit day 'vandaag'. The returned service is kept for the track toggle.
		MapService mapService = new MapService();

		// todo, ook in activties opslaan?
		gpsFormulierTrackLijst = mapService.getTracksFormulier(this,
				getGpsPositionMarkerInfoHolder().getFormulier());

		// The track info text and the toggle button only take part when the formulier has at least
		// one track. Otherwise both are hidden.
		if (!gpsFormulierTrackLijst.isEmpty()) {
			gpsTrackloglijstenVanBezoekdag = mapService.getTracksVanVandaag(
					this, vandaag, gpsFormulierTrackLijst);

			textButtonTrackInfo.setText(mapService.buildTextButtonTrackInfo(
					gpsFormulierTrackLijst, gpsTrackloglijstenVanBezoekdag));
			buttonToggleTracks.setOnClickListener(theMapOnClickListener);

			this.tekenTracklogs(gpsTrackloglijstenVanBezoekdag);
		} else {
			textButtonTrackInfo.setVisibility(View.GONE);
			buttonToggleTracks.setVisibility(View.INVISIBLE);
		}
		return mapService;
	}

	@Override
	protected void setCrossHairColor() {
		// Tints the crosshair drawable blue. SRC_ATOP keeps its shape and alpha and replaces only
		// its color.
		Drawable drawable = ContextCompat.getDrawable(this,
				R.drawable.ic_map_large_crosshair);
		drawable.setColorFilter(
				ContextCompat.getColor(this, R.color.blue),
				PorterDuff.Mode.SRC_ATOP);
		buttonMapCenter.setBackground(drawable);
	}

    /**
     * initKaartprefs.
     * Override to supply Osm map specific info.
     *
     */
    @Override
	protected void initKaartPrefs() {
		super.initKaartPrefs();

		// Both zoom values come from the map type in the holder, which loadBundleParameters and
		// onCreate set before this runs. Integer.parseInt throws if the kmhok zoom string is not a
		// whole number.
		defaultKaartZoomlevel = (int) getDefaultZoomLevel(getGpsPositionMarkerInfoHolder().getKaarttype());
		kmhokZoomlevel = Integer.parseInt(getGpsPositionMarkerInfoHolder()
				.getKaarttype().getZoommlevelkmhok());
		hasRunningGPSTrack = FormulierPrefs
				.retrieveRunningGPSTrack(this);
	}

    /**
     * Draws the kmhok as polyline.
     *
     * @param mapView the osm mapview
     */
    @Override
    public void tekenKmhok(MapView mapView) {
        // Builds a 6 px soft-red stroke and traces the kmhok of the formulier's x and y.
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(ContextCompat.getColor(this, R.color.soft_red));
        Polyline polyLine = new Polyline(paint,
                AndroidGraphicFactory.INSTANCE);
        // Points are added straight into the polyline's own coordinate list.
        List<LatLong> geoPoints = polyLine.getLatLongs();

        kmhok = new Kmhok(
                getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx(),
                getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky());

        // Corners go bottom-left, bottom-right, top-right, top-left, and back to bottom-left, so
        // the five points close the square.
        geoPoints.add(new LatLong(kmhok.getBottomLeftCorner()
                .getLatitude(), kmhok.getBottomLeftCorner()
                .getLongitude()));
        geoPoints.add(new LatLong(kmhok.getBottomRightCorner()
                .getLatitude(), kmhok.getBottomRightCorner()
                .getLongitude()));
        geoPoints.add(new LatLong(kmhok.getTopRightCorner()
                .getLatitude(), kmhok.getTopRightCorner()
                .getLongitude()));
        geoPoints.add(new LatLong(kmhok.getTopLeftCorner()
                .getLatitude(), kmhok.getTopLeftCorner()
                .getLongitude()));
        geoPoints.add(new LatLong(kmhok.getBottomLeftCorner()
                .getLatitude(), kmhok.getBottomLeftCorner()
                .getLongitude()));

        // Replaces any earlier outline so a repeated onStart leaves exactly one.
        if (kmhokPolyline != null) {
            mapView.getLayerManager().getLayers().remove(kmhokPolyline);
        }
        kmhokPolyline = polyLine;
        mapView.getLayerManager().getLayers().add(polyLine);
        mapView.refreshDrawableState();
    }

	 /**
	 * Teken tracks, rood voor recente bezoekdag, blauw voor onrecente bezoekdagen
	 * 
	 * @param gpsTrackloglijstenVanBezoekdag the tracklogs to draw
	 */
	@Override
	protected void tekenTracklogs(List<List<GPSTracklog>> gpsTrackloglijstenVanBezoekdag) {

		// With no formulier tracks at all, the track controls are hidden and nothing is drawn.
		if (this.gpsFormulierTrackLijst.isEmpty()) {
			textButtonTrackInfo.setVisibility(View.GONE);
			buttonToggleTracks.setVisibility(View.INVISIBLE);
		} else {

			// remove old tracklogs
			if (polylineList != null && !polylineList.isEmpty()) {
				// Every previous polyline and start marker is taken off before redrawing, so
				// toggling to another visit day never leaves the old day's tracks on screen.
				for (Polyline pl : polylineList) {
					mapView.getLayerManager().getLayers().remove(pl);
				}
				polylineList.clear();
			}
			polylineList = new ArrayList<Polyline>();

			// remove old markers
			if (startOfTrackMarkerList != null && !startOfTrackMarkerList.isEmpty()) {
				for (int i = 0; i < startOfTrackMarkerList.size(); i++) {
					if (startOfTrackMarkerList.get(i) != null) {
						mapView.getLayerManager().getLayers().remove(startOfTrackMarkerList.get(i));
					}
				}
			}
			startOfTrackMarkerList = new ArrayList<Marker>();

			// redraw
			for (int j = 0; j < gpsTrackloglijstenVanBezoekdag.size(); j++) {
				// Each inner list is one tracklog drawn as its own polyline. Every list is
				// expected to be non-empty, because its first point is read for the color test and
				// the start marker.
				List<GPSTracklog> gpsTracklogLijst = gpsTrackloglijstenVanBezoekdag.get(j);

				Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(6);
				// huidige log altijd rood, wanneer van vandaag, anders blauw.
				if (j == 0 && gpsTracklogLijst.get(0).getDatum()
						.equals(DatumEnTijdUtils.getTodayDateAsString())) {
					paint.setColor(Color.RED);
				} else {
					paint.setColor(Color.BLUE);
					paint.setDashPathEffect(new float[]{25, 15});
				}
				final Polyline polyLine = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
				final List<LatLong> geoPoints = polyLine.getLatLongs();
				for (GPSTracklog t : gpsTracklogLijst) {
					geoPoints.add(new LatLong(t.getLatitude(), t.getLongitude()));
				}
				mapView.getLayerManager().getLayers().add(polyLine);
				polylineList.add(polyLine);

				// startpunt vd track markeren
				GPSTracklog track_start = gpsTracklogLijst.get(0);

				// The active start icon follows the same test as the red line, so a red track
				// always gets the active marker.
				Drawable icon;
				if (j == 0 && track_start.getDatum().equals(DatumEnTijdUtils.getTodayDateAsString()))
					icon = ContextCompat.getDrawable(this,
							R.drawable.map_start_of_track_actief_48);
				else
					icon = ContextCompat.getDrawable(this,
							R.drawable.map_start_of_track_inactief_48);

				// The icon bitmap is offset 50 px horizontally and -60 px vertically from the
				// start point.
				if (icon != null) {
					// todo, start of track marker leeft niet zo goed mee bij
					// zoomen
					Marker m = new Marker(new LatLong(track_start.getLatitude(),
							track_start.getLongitude()),
							AndroidGraphicFactory.convertToBitmap(icon), 50, -60);
					mapView.getLayerManager().getLayers().add(m);
					startOfTrackMarkerList.add(m);
					mapView.refreshDrawableState();
				}
			} // for
		} // else
	}

	/**
	 * handleKmhokView.
	 * Draw kmhok as polyline, on kmhoktype "geen" hide the centreer button
	 * 
	 */
	@Override
	protected void handleKmhokView() {
		// StringUtils.equals is null-safe, so a null kmhok type still draws the outline. Only the
		// exact value "geen" hides the center button.
		if (!StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier()
				.getKmhoktype(), "geen")) {
			tekenKmhok(mapView);
		} else {
			buttonCentreerKmhok.setVisibility(View.GONE);
		}
	}

	/**
	 * centreerKmhok.
	 * 
	 */
	@Override
	protected void centreerKmhok() {
		// Moves to the kmhok center and zooms to kmhokZoomlevel. The readout shows the kmhok's
		// grid values plus 500 as longitude/latitude, for example 155000 and 463000 become
		// "155500/463500".
		LatLong latLong = new LatLong(kmhok.getCenter().getLatitude(), kmhok
				.getCenter().getLongitude());
		mapView.getModel().mapViewPosition.setCenter(latLong);

		textButtonLocationInfo.setText(String.valueOf(kmhok.getRdLocatieKmhok().getLongitude() + 500) 
				+ "/" + String.valueOf(kmhok.getRdLocatieKmhok().getLatitude() + 500));
	
		mapView.getModel().mapViewPosition.setZoomLevel((byte) kmhokZoomlevel);
	}

	@Override
	protected void centreerOpDagTrack(List<List<GPSTracklog>> gpsTracklogsOpDag) {
		// An empty list leaves the map and labels unchanged.
		if (gpsTracklogsOpDag.size() != 0) {
	
			// bij een lopende track centreren op het laatste punt van de
			// eerste track, anders op het begin van de laatste track
			GPSTracklog waypoint;
			// With a live recording, the target is the newest point of the first list, which is
			// the track being recorded.
			if (hasRunningGPSTrack) {
				List<GPSTracklog> currentTrackLijst = gpsTracklogsOpDag.get(0);
				waypoint = currentTrackLijst.get(currentTrackLijst.size() - 1);
				// failsafe
				if (!waypoint.getDatum().equals(
						DatumEnTijdUtils.getTodayDateAsString())) {
					// If that newest point is not dated today, the start of the first list is used
					// instead.
					waypoint = currentTrackLijst.get(0);
				}
			} else {
				// Without a live recording, the target is the first point of the last list in the
				// day.
				waypoint = gpsTracklogsOpDag.get(
						gpsTracklogsOpDag.size() - 1).get(0);
			}

			LatLong latLong = new LatLong(waypoint.getLatitude(),
					waypoint.getLongitude());
			// Moves the map and the readout together, then refreshes the track info text for the
			// chosen day.
			updateMapCenterInfo(latLong);

			textButtonTrackInfo.setText(mapService.buildTextButtonTrackInfo(
					gpsFormulierTrackLijst, gpsTracklogsOpDag));
		} // if
	}

	/**
	 * onStop.
	 * 
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	// Location Client callbacks
	@Override
	public void onConnected(Bundle dataBundle) {

		// Requests high-accuracy updates every second, down to one meter of movement, with this
		// activity as listener. onLocationChanged then keeps the blue position circle current.
		if (locationclient != null && locationclient.isConnected()) {
			LocationRequest locationRequest;
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(UPDATE_INTERVAL);
			locationRequest.setFastestInterval(FASTEST_INTERVAL);
			locationRequest.setSmallestDisplacement(METERSDISPLACEMENT);

			locationclient.requestLocationUpdates(locationRequest, this);
			// The cached last fix may be null right after connecting.
			myCurrentLocation = locationclient.getLastLocation();

			// The fallback tower location is used only when there is no fix and the holder has no
			// center (both coordinates 0). With a bundle center present, the position stays empty
			// and the map uses that center instead.
			if (myCurrentLocation == null
					&& getGpsPositionMarkerInfoHolder().getMapcenterLng() == 0
					&& getGpsPositionMarkerInfoHolder().getMapcenterLat() == 0) {
				hasDummyLocationSet = true;
				// geen locatie beschikbaar: dummy locatie (lievevrouwetoren) gebruiken
				myCurrentLocation = getLocationLievevrouwetoren();
				Toaster.showColoredToast(
						getMyActivity(),
						Toast.LENGTH_LONG,
						Gravity.CENTER_VERTICAL,
						this.getMyActivity().getResources().getString(
								R.string.msg_kaart_zoom_niet_mogelijk), Toast.LENGTH_LONG,
						R.drawable.background_info);
			}

			// refreshMyLocation must run first, because initMapCenter reads the myCurrentLatLong
			// it sets.
			refreshMyLocation();
			initMapCenter();
		}
	}

	@Override
	protected void initMapCenter() {
		LatLong latlong;

		// latlong where mapcenter must be centered initially:
		// - mapcenter passed by bundle, when present
		// - otherwise current location
		if (getGpsPositionMarkerInfoHolder().getMapcenterLng() != 0
				&& getGpsPositionMarkerInfoHolder().getMapcenterLat() != 0) {
			// Both holder coordinates must be non-zero. For example, a holder center of (52.1, 0)
			// counts as absent and the device location is used.
			latlong = new LatLong(getMapcenterPassedByBundle().getLatitude(), getMapcenterPassedByBundle().getLongitude());
		} else {
			latlong = new LatLong(myCurrentLatLong.latitude,
					myCurrentLatLong.longitude);
		}

		// Stores the first displayed center, which the 'waarneming location' menu item later
		// returns to.
		setInitialDisplayedMapcenter(latlong.getLatitude(),
				latlong.getLongitude());
		
		updateMapCenterInfo(latlong);

		// if start coords are on default position of map, 
		if (latlong.getLatitude() == MapConstants.LIEVEVROUWETOREN_LATITUDE
				&& latlong.getLongitude() == MapConstants.LIEVEVROUWETOREN_LONGITUDE) {
			// Starting on the fallback tower coordinates means there is no real position, so the
			// map zooms out to the map type's minimum level.
			mapView.getModel().mapViewPosition
					.setZoomLevel((byte) Integer.parseInt(KaartZoomlevelEnum
							.getZoomLevelVanKaart(
									gpsPositionMarkerInfoHolder.getKaarttype(),
									KaartZoomlevelEnum.LEVELMIN)));
		}

		// Fills the advanced-positioning labels once with the starting values.
		if (mapPrefs.isAdvancedLocationPositioning()) {
			// on first time call, instl. textbuttons with initial values
			updateMapLocationAdvancedPositioningItems();
		}

		// previous saved location
		if (gpsPositionMarkerInfoHolder.isHasManualLocation()) {
			// A saved manual location is shown at the starting center. Otherwise the start
			// environment decides: the details screen always uses the observation's own
			// coordinates, and editing uses them only when the lock status is "1".
			tekenWaarnemingMarker(latlong, true);
		} else {
			if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_DETAILSCHERM) {
				tekenWaarnemingMarker(new LatLong(getGpsPositionMarkerInfoHolder()
						.getWaarneming().getLatitude(),
						getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude()), true);
			} else if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) {
				if (StringUtils.equals((getGpsPositionMarkerInfoHolder()
						.getGpsLockStatus()), "1")) {
					// plaats van waarneming nemen
					tekenWaarnemingMarker(new LatLong(getGpsPositionMarkerInfoHolder()
							.getWaarneming().getLatitude(),
							getGpsPositionMarkerInfoHolder().getWaarneming().getLongitude()), true);
				} else {
					tekenWaarnemingMarker(latlong, true);
				}
			}
		}

		// info popup bij huidige positie, indien enabled per preference
		if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_HOOFDMENU
				&& mapPrefs.getLocatieInfoPopupPref() == true) {
			// Only when opened from the main menu, with the popup preference on, is an info popup
			// shown at the starting center.
			setLastMapCenterLocation(mapView.getModel().mapViewPosition.getCenter());
			tekenLocatieInfoMarker(latlong);
		}
	}

    /**
     * When manual location has been set.
     * Check if mapcenter lies in kmhok of formulier,
     * if not, do not allow saving the manual location.
     *
     * @return true, if valid
     */
    @Override
    protected boolean validateManualPositioning() {
        // no kmhok
        if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getFormulier().getKmhoktype(), "geen")) {
            // A formulier whose kmhok type is "geen" accepts any position.
            return true;
        }

        // check if within kmhok
        LocationUtil locationUtil = new LocationUtil();
        // Converts the crosshair center to Dutch grid values and truncates each to whole
        // kilometers. For example, x 155432 and y 463870 give 155 and 463, which must equal the
        // formulier's kmhokx and kmhoky.
        RDLocatie rdL = locationUtil.convertWSG84toDutchGrid(mapView.getModel().mapViewPosition.getCenter());

        int rdX = rdL.getX() / 1000;
        int rdY = rdL.getY() / 1000;
        if (rdX != getGpsPositionMarkerInfoHolder().getFormulier().getKmhokx()
                || rdY != getGpsPositionMarkerInfoHolder().getFormulier().getKmhoky()) {
            return false;
        }

        return true;
    }

	/**
	 * updateMapLocationAdvancedPositioningItems.
	 * 
	 */
	@Override
	protected void updateMapLocationAdvancedPositioningItems() {
		// For a new observation, a manual location shows the grid position of the last center.
		// Otherwise the lock status decides: "0" means GPS, shown as "van gps" or "onbekend"
		// depending on whether a last fix exists, and any other value shows the map center.
		if (getGpsPositionMarkerInfoHolder().getStartCallEnvEnum() == StartCallEnvEnum.ENV_NIEUWEWAARNEMING) {
			if (getGpsPositionMarkerInfoHolder().isHasManualLocation()) {
                textButtonLocatiewaardenLocatie.setText(" Locatie: " +
                        locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(
                                getLastMapCenterLocation()));
            } else {
                if (StringUtils.equals(
                        getGpsPositionMarkerInfoHolder().getGpsLockStatus(),
                        "0")) {
                    // GPS locatie gekozen
                    if (locationclient.getLastLocation() != null) {
                        textButtonLocatiewaardenLocatie.setText(" Locatie: van gps");
                    } else {
                        // no gps location present
                        textButtonLocatiewaardenLocatie.setText(" Locatie: onbekend");
                    }
                } else {
                    // kaartlocatie
                    textButtonLocatiewaardenLocatie.setText(" Locatie: " +
                            locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(
                                    getLastMapCenterLocation()));
                }
            }
		} else {
			// Outside a new observation, there is no check for a fix: lock status "0" always reads
			// "van gps".
			if (StringUtils.equals(
					getGpsPositionMarkerInfoHolder().getGpsLockStatus(),
					"0")) {
				// GPS locatie gekozen
				textButtonLocatiewaardenLocatie.setText(" Locatie: van gps");
			} else {
				// kaartlocatie
				textButtonLocatiewaardenLocatie.setText(" Locatie: " +
						locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(
								getLastMapCenterLocation()));
			}
		}
		// Date and time labels are always rewritten, whatever location branch was taken.
		textButtonLocatiewaardenDatum.setText(" Datum: " + getNewNiceFormattedDatumAdvancedPositioning(true));
		textButtonLocatiewaardenTijdstip.setText(" Tijd: " + getNewNiceFormattedTimeAdvancedPositioning());
	}

	/**
	 * onConnectionFailed.
	 * 
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * onDisconnected.
	 * 
	 */
	@Override
	public void onDisconnected() {
	}

	/**
	 * onLocationChanged.
	 * Stores the new location and redraws the current position.
	 * 
	 */
	@Override
	public void onLocationChanged(Location lastLocation) {

		// A real fix replaces the fallback location, so the current-location button works from now
		// on.
		hasDummyLocationSet = false;

		myCurrentLocation = lastLocation;
		refreshMyLocation();
	}

	private void tekenLocatieInfoMarker(LatLong latLong) {
		// Removes the previous info anchor and any open popup view, because both markers share
		// openstreetMarkerInfoWindow and only one popup is shown at a time.
		if (locationInfoMarker != null) {
			mapView.getLayerManager().getLayers().remove(locationInfoMarker);
		}

		if (openstreetMarkerInfoWindow != null
				&& openstreetMarkerInfoWindow.getMarkerInfoWindowView() != null) {
			mapView.removeView(openstreetMarkerInfoWindow
					.getMarkerInfoWindowView());
		}

		// onzichtbare marker, door null als drawable
		 locationInfoMarker = new Marker(latLong, null, 0, -40);
		
		// The popup is an ordinary child view of MapView, pinned to the coordinate with its bottom
		// center. It follows panning without being a Mapsforge layer.
		openstreetMarkerInfoWindow = new MarkerInfoWindow(latLong);
		mapView.addView(
						openstreetMarkerInfoWindow.getMarkerInfoWindowView(),
						new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								latLong,
								MapView.LayoutParams.Alignment.BOTTOM_CENTER));
		
		// Adding the invisible marker and re-centering on the coordinate keeps the popup anchor
		// and the readout in step.
		mapView.getLayerManager().getLayers().add(locationInfoMarker);
		
		// update current map coordinates
		updateMapCenterInfo(latLong);
		mapView.refreshDrawableState();
	}

	private void tekenWaarnemingMarker(LatLong latLong, boolean includeIconLocatiespecifiek) {
		// The drawable stays null when no icon is wanted, which gives an invisible marker further
		// down.
		Drawable drawable = null;
		// Without a waarneming, the icon is always the normal flower.
		if (includeIconLocatiespecifiek && getGpsPositionMarkerInfoHolder().getWaarneming() == null) {
			drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_normal);
		} else if (includeIconLocatiespecifiek) {	
			// The species group picks the icon family. DETAILSOORT and ABUNDANTIESOORT attention
			// types get the rare variant, and every other type gets the normal one.
			SoortgroepEnum soortgroepEnum = SoortgroepEnum.findSoortgroepEnumBySoortgroepid(
					getGpsPositionMarkerInfoHolder()
					.getWaarneming().getSoortgroep());
				switch (soortgroepEnum) {
				case PLANTEN:
					// detail en abundantiesoort
					if (getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()
							|| getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_rare);
					} else {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_normal);
					}
					break;
				case ALLEMOSSEN:
					// detail en abundantiesoort
					if (getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()
							|| getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_moss_rare);
					} else {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_moss_normal);
					}
					break;
				case PADDENSTOELEN:
					// detail en abundantiesoort
					if (getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()
							|| getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_fungus_rare);
					} else {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_fungus_normal);
					}
					break;
				case WEEKDIEREN:
					// detail en abundantiesoort
					if (getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()
							|| getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_mollusc_rare);
					} else {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_mollusc_normal);
					}
					break;
				// Unmatched groups use the flower icons, the same as PLANTEN.
				default:
					// detail en abundantiesoort
					if (getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()
							|| getGpsPositionMarkerInfoHolder()
							.getWaarneming().getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_rare);
					} else {
						drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_flower_normal);
					}
					break;
			}
		}
		
		// Clears the previous observation marker and any open popup before adding the new ones.
		if (waarnemingMarker != null) {
			mapView.getLayerManager().getLayers().remove(waarnemingMarker);
		}

		if (openstreetMarkerInfoWindow != null
				&& openstreetMarkerInfoWindow.getMarkerInfoWindowView() != null) {
			mapView.removeView(openstreetMarkerInfoWindow
					.getMarkerInfoWindowView());
		}

		// zonder icoon een onzichtbare marker, door null als drawable
		if (includeIconLocatiespecifiek) {
			// The bitmap is offset -40 px vertically so the icon sits above the coordinate.
			waarnemingMarker = new Marker(latLong,
					AndroidGraphicFactory.convertToBitmap(drawable), 0, -40);
		} else {
			waarnemingMarker = new Marker(latLong,
					null, 0, -40);
		}
		
		// The popup is only added when the location-info popup preference is on. The marker itself
		// is always drawn.
		if (mapPrefs.isLocatieInfoPopupPref() == true) {
			openstreetMarkerInfoWindow = new MarkerInfoWindow(latLong);
			mapView.addView(
					openstreetMarkerInfoWindow.getMarkerInfoWindowView(),
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT,
							latLong, MapView.LayoutParams.Alignment.BOTTOM_CENTER));
		}
	
		// Adding the marker and re-centering make the new observation position the visible map
		// center.
		mapView.getLayerManager().getLayers().add(waarnemingMarker);
	
		// update current map coordinates
		updateMapCenterInfo(latLong);
		mapView.refreshDrawableState();

	}

	// bundle mapcenter latlong
	private LatLong getMapcenterPassedByBundle() {
		return mapcenterPassedByBundle;
	}

	/**
	 * refreshMyLocation.
	 * 
	 */
	private void refreshMyLocation() {
		// Does nothing until a fix or the fallback exists.
		if (myCurrentLocation != null) {
			// Replaces the single blue position circle at the new coordinate, then refreshes the
			// center readout.
			myCurrentLatLong = new LatLong(myCurrentLocation.getLatitude(),
					myCurrentLocation.getLongitude());
			// markertje op huidige locatie
			createCircle(myCurrentLatLong, Color.BLUE,
					Color.BLUE, 10);

			updateMapcenterInfoText();

			mapView.refreshDrawableState();
		}
	}

	/**
	 * updateMapCenterInfo.
	 * Update current mapcenter position coordinate readout.
	 * 
	 */
	private void updateMapCenterInfo(LatLong latLong) {

		// update current map coordinates / map location
		mapView.getModel().mapViewPosition.setCenter(latLong);
		
		textButtonLocationInfo.setText(locationUtil.convertWSG84toDutchGridAsPrettyStringWithSeparator(latLong));
	}

	/**
	 * createCircle.
	 * 
	 */
	private int createCircle(LatLong latLong, Color fill, Color outline,
			float width) {
		// Only one circle is kept: the previous one is removed before its replacement is added.
		if (markerCircle != null) {
			mapView.getLayerManager().getLayers().remove(markerCircle);
		}

		Paint paintFill = AndroidGraphicFactory.INSTANCE.createPaint();
		paintFill.setColor(fill);
		paintFill.setStyle(Style.FILL);
		Paint paintOutline = AndroidGraphicFactory.INSTANCE.createPaint();
		paintOutline.setColor(outline);
		paintOutline.setStrokeWidth(width);
		paintOutline.setStyle(Style.STROKE);

		// Circle radius is 10 in Mapsforge circle units (meters), drawn as a blue fill with an
		// outline of the given stroke width.
		markerCircle = new Circle(latLong, 10, paintFill, paintOutline);
		mapView.getLayerManager().getLayers().add(markerCircle);
		// Redraws the layers at once so the moved circle shows without waiting for the next map
		// move.
		mapView.getLayerManager().redrawLayers();
		return markerCircle.hashCode();
	}

	 /**
	 * showMapLayerDialog.
	 * 
	 */
	@Override
	protected void showMapLayerDialog(final View view) {
		// Preselects the entry whose name matches the current map type, falling back to index 0
		// when none does.
		final String[] dialogitems = getKaartDialogItems();
		int selectedIndex = 0;

		for (int i = 0; i < dialogitems.length; i++) {
			if (StringUtils.equals(getGpsPositionMarkerInfoHolder().getKaarttype().getKaartnaam(), dialogitems[i])) {
				selectedIndex = i;
				break;
			}
		}

		// init and show dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		// The neutral button only closes the dialog.
		builder.setTitle(R.string.dialog_title_mapswitch);
		builder.setNeutralButton("Annuleren",
				new DialogInterface.OnClickListener() {
					/**
					 * Cancel.
					 * 
					 */
					public void onClick(
							DialogInterface dialogInterface, int i) {
						// do nothing, dialog wordt al gesloten
					}
				});
		// Picking a map other than this one saves the crosshair position, persists the choice and
		// the map type in the holder, and starts the matching activity. Google types open
		// GoogleMapActivity, and OPENTOPO or TOP25RASTER open OsmdroidMapActivity.
		builder.setSingleChoiceItems(dialogitems, selectedIndex,
				new DialogInterface.OnClickListener() {
					/**
					 * Set map.
					 * 
					 */
					public void onClick(DialogInterface dialog, int which) {
						// Re-selecting OpenStreet only dismisses the dialog and rebuilds nothing.
						if (KaartTypeEnum.OPENSTREET.getKaartnaam().equals(dialogitems[which])) {
							// niet alles opnieuw opbouwen wanneer
							// huidige selectie opnieuw wordt geselecteerd
							dialog.dismiss();
							return;
						}

						// garbage collection before launching the intent
						Runtime.getRuntime().gc();

						// save current map location
						updateWaarnemingLocationPositionOnly();

						// The holder's map type must change before getCurrentMapBundle is built,
						// so the next activity opens the chosen map.
						if (KaartTypeEnum.GOOGLESTRAAT.getKaartnaam()
								.equals(dialogitems[which])) {
							KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(),
									KaartTypeEnum.GOOGLESTRAAT);
							getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESTRAAT);
							kaartIntent = new Intent(OpenstreetMapActivity.this,
									GoogleMapActivity.class);
						} else if (KaartTypeEnum.GOOGLESATELLIET.getKaartnaam()
								.equals(dialogitems[which])) {
							KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(),
									KaartTypeEnum.GOOGLESATELLIET);
							getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.GOOGLESATELLIET);							
							kaartIntent = new Intent(OpenstreetMapActivity.this,
									GoogleMapActivity.class);
						} else if (KaartTypeEnum.OPENTOPO.getKaartnaam().equals(
										dialogitems[which])) {
							KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(),
									KaartTypeEnum.OPENTOPO);
							getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.OPENTOPO);
							kaartIntent = new Intent(OpenstreetMapActivity.this,
									OsmdroidMapActivity.class);
						} else if (KaartTypeEnum.TOP25RASTER.getKaartnaam().equals(
										dialogitems[which])) {
							KaartPrefs.persistLaatstgekozenKaartPref(getMyActivity(),
									KaartTypeEnum.TOP25RASTER);
							getGpsPositionMarkerInfoHolder().setKaarttype(KaartTypeEnum.TOP25RASTER);
							kaartIntent = new Intent(OpenstreetMapActivity.this,
									OsmdroidMapActivity.class);
						}

						// forward the result to the calling activity
						kaartIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						
						// put bundle data
						kaartIntent.putExtras(getCurrentMapBundle());

						// FLAG_ACTIVITY_FORWARD_RESULT passes the final result to the activity
						// that opened this map, so the caller still gets the chosen location after
						// the switch. This activity then finishes.
						startActivity(kaartIntent);
						finish();

						dialog.dismiss();
					}

				});

		builder.show();
	}

	private void setupGestureListener() {
		// Only fling and touch-down do work here. Every callback returns false, so the MapView
		// still handles the gestures itself.
		final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

			// After a fling the map keeps moving, so each later touch-down refreshes the readout
			// to the position where the motion stopped.
			@Override
			public boolean onDown(MotionEvent event) {
				// after a fling motion, update the mapcenter readout
				if (isFlinging)
					updateMapcenterInfoText();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent event) {
			}

			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2,
					float velocityX, float velocityY) {
				updateMapcenterInfoText();
				isFlinging = true;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent event1, MotionEvent event2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent event) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				return false;
			}
		};
		// The detector gets every touch event from the listener below.
		GestureDetector mGestureDetector = new GestureDetector(
				NovaApplication.getContext(), mOnGestureListener);
		View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Masking strips the pointer index, so an ACTION_UP is recognized even in a
				// multi-touch sequence.
				final int action = event.getAction();
				final int act = action & MotionEvent.ACTION_MASK;
				// When the finger lifts, the readout updates at once and then keeps following the
				// map while it glides.
				if (act == MotionEvent.ACTION_UP) {
					updateMapcenterInfoText();
					doPostUdate(500);
				}
				// Returns the detector's result, which is false from every callback, so the
				// MapView's own panning and zooming still run.
				return mGestureDetector.onTouchEvent(event);
			}
		};

		mapView.setOnTouchListener(mOnTouchListener);
	}

	/** 
	 * Do multiple update() methods
	 * for one touch event.
	 * 
	 */ 
	private void doPostUdate(int everyXMilliseconds) {

		// 10 delayed updates
		for (int i = 0; i < 10; i++) {
			// Posts 10 updates at i times the interval. For example, 500 ms gives updates at 0,
			// 500, ..., 4500 ms after the touch ends.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateMapcenterInfoText();
				}
			}, i * everyXMilliseconds);
		}
	}

	private void setUpdateMapCenterInfoTimer() {

		// periodically update the mapcenter coordinate readout
		final Timer timer = new Timer();
		// Stored before scheduling so onDestroy can cancel it.
		updateMapCenterInfoTimer = timer;
		// Starts at once and repeats every 50 ms. Fixed-rate scheduling catches up on missed runs
		// after a delay.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				// TimerTask runs on the timer's own thread, and view text may only change on the
				// UI thread, so the update is posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						updateMapcenterInfoText();
					}
				});

			}
		}, 0, 50);
	}

	private void updateMapcenterInfoText() {
		// Shows the live map center as grid coordinates. The text reflects the map position, not
		// the device location.
		textButtonLocationInfo.setText(locationUtil
				.convertWSG84toDutchGridAsPrettyStringWithSeparator(mapView
						.getModel().mapViewPosition.getCenter()));
	}

	/** 
	 * TheMapOnClickListener
	 * 
	 */
	private class TheMapOnClickListener implements View.OnClickListener {

		/** 
		 * onClick.
		 * 
		 */
		@Override
		public void onClick(View view) {

			// Dispatches on the id of the clicked view. Unknown ids do nothing.
			switch (view.getId()) {

			// Zooms out to the minimum level, which the current-location button later recognizes
			// and undoes.
			case R.id.buttonZoomOverview:
				mapView.getModel().mapViewPosition.setZoomLevel((byte) OPENSTREET_MINZOOMLEVEL);
				break;

			case R.id.buttonToggleKaart:
				showMapLayerDialog(view);
				break;

			case R.id.buttonToggleTracks:
				// Moves to an earlier visit day's tracks, redraws them and centers on that day.
				gpsTrackloglijstenVanBezoekdag = mapService
						.getTracksVanEerdereBezoekdag(
								OpenstreetMapActivity.this, gpsFormulierTrackLijst,
								gpsTrackloglijstenVanBezoekdag);
				tekenTracklogs(gpsTrackloglijstenVanBezoekdag);
				centreerOpDagTrack(gpsTrackloglijstenVanBezoekdag);
				break;

			case R.id.buttonCentreerKmhok:
				centreerKmhok();
				break;

			case R.id.buttonCurrentLocation:
				// Refuses while there is no real fix, whether there is no position at all or only
				// the fallback tower location.
				if (hasDummyLocationSet || myCurrentLatLong == null) {
					Toaster.showColoredToast(
							getMyActivity(),
							Toast.LENGTH_LONG,
							Gravity.CENTER_VERTICAL,
							getMyActivity()
									.getResources()
									.getString(
											R.string.msg_kaart_zoom_niet_mogelijk),
							Toast.LENGTH_LONG, R.drawable.background_info);
				} else {
					// no dummy location, "normal" gps location
					// unzoom from 'whole map view' zoom to previous 
					// map view.
					if (mapView.getModel().mapViewPosition.getZoomLevel()
							== OPENSTREET_MINZOOMLEVEL) {
						// Returns from overview zoom to the default zoom before centering on the
						// device. At any other zoom, only the center moves.
						mapView.getModel().mapViewPosition.setZoomLevel((byte) defaultKaartZoomlevel);
					}
					updateMapCenterInfo(myCurrentLatLong);
				}
				break;

			default:
				break;
			} //switch

		}
	}

	/**
	 * Location popup shown at a map coordinate: a fixed title plus text with grid and decimal
	 * coordinates, today's date, current time and, on request, an address.
	 */
	protected class MarkerInfoWindow {

		private View markerInfoWindowView;
		private LatLong location;
		private TextView txtTitle;
		private TextView txtDescription;

		private LayoutInflater inflater;

		/**
		 * The content is filled once at construction. Later position changes create a new window
		 * rather than updating this one.
		 */
		MarkerInfoWindow(LatLong latlon) {
			this.location = latlon;
			inflater = getMyActivity().getLayoutInflater();
			markerInfoWindowView = inflater.inflate(
					R.layout.bonuspack_bubble_nova, null);
			txtTitle = (TextView) markerInfoWindowView
					.findViewById(R.id.bubble_title);
			txtDescription = (TextView) markerInfoWindowView
					.findViewById(R.id.bubble_description);

			// Tapping the popup removes it from the map. The marker layer that anchors it stays.
			markerInfoWindowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.removeView(markerInfoWindowView);
				}
			});
			updateWindow();
		}

		View getMarkerInfoWindowView() {
			return markerInfoWindowView;
		}

		/**
		 * Both values are read when the window is built, so they show when the popup opened, not
		 * when the location was stored.
		 */
		String updateTime() {
			return simpleShortTimeFormat.format(new Date());
		}

		String updateDatum() {
			return DatumEnTijdUtils.getTodayDateAsNiceFormatString();
		}

		/**
		 * set the popup contents.
		 * 
		 */
		public void updateWindow() {
			
			String snippet;
			// The address variant is used only when the address preference is on.
			if (mapPrefs.getLocatieInfoAdresPopupPref() == true) {

				String adres;
				// On a fast connection the address lookup runs on the calling thread before the
				// popup is shown. Otherwise a fixed "no data" text is used.
				if (Connectivity.isConnectedFast(NovaApplication
						.getContext())) {
					// niet async/via intentservice want dan
					// kan de labelwaarde niet worden gezet

						adres = getAdresgegevens(location.getLatitude(),
								location.getLongitude());
					
				} else {
					adres = "\ngeen gegevens beschikbaar\n(geen/slechte internetverbinding)";
				}
				// Format arguments in order are the grid string, the latitude and longitude
				// rounded to 4 decimals, the date, the time, and the address (the last only in
				// this variant).
				snippet = String.format(getResources().getString(
						R.string.msg_ingestelde_locatie_tekst2),
						locationUtil
								.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(
										location.getLatitude(), location
												.getLongitude())), String.valueOf(LocationUtil.round(
												location.getLatitude(), 4)),
						String.valueOf(LocationUtil.round(
								location.getLongitude(), 4)), updateDatum(),
						updateTime(), adres);
			} else {
				snippet = String.format(getResources().getString(
						R.string.msg_ingestelde_locatie_tekst3), locationUtil
						.convertWSG84toDutchGridAsPrettyStringWithSeparator(new LatLong(
								location.getLatitude(), location.getLongitude())),
						String.valueOf(LocationUtil.round(location.getLatitude(), 4)),
								String.valueOf(LocationUtil.round(location.getLongitude(), 4)),
										updateDatum(), updateTime());
			}

			txtTitle.setText(getResources().getString(R.string.msg_ingestelde_locatie_titel));
			txtDescription.setText(snippet);
		}

	}

}
