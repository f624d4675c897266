/*
 * Tests how MapUtil sends a form to one of three map activities according to the stored default
 * map choice, and what each map then draws: the km-square outline, the observation marker and, for
 * the two offline maps, the file the tiles come from. Further tests place a location by hand,
 * where a point outside the km-square is refused and an accepted one is handed back to the entry
 * screen. The last tests start and stop GPS tracking from the form list and check the track the
 * Google map draws. The shared setup stores one form with a visit day for today. Tracking is fed
 * through the shadowed LocationManager, and the track database is polled because the tracker
 * records on its own thread.
 */
package nl.albelor.floron.nova.activities.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.Kmhok;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.osmdroid.MBTileProvider;
import nl.albelor.floron.nova.osmdroid.MBTileSource;
import nl.albelor.floron.nova.osmdroid.NovaMapView;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.GpsStatusShadow;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.MapUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three maps as MapUtil opens them for a form: km-square, observation marker, a place chosen
 * by hand, and the GPS tracks of the visit days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ZoomknoppenShadow.class)
public class KaartenTest {

    /**
     * Plain activity used only as a Context for preferences, DAOs and MapUtil.
     */
    private Activity scherm;
    /**
     * Set only by mainMetTracking; fix and wachtOpPunten read it, so a test must call
     * mainMetTracking before either of them.
     */
    private MainActivity main;
    /**
     * The form as read back after insertion, so it carries its database id, which the list lookup
     * and the track queries depend on.
     */
    private Formulier formulier;
    /**
     * Never stored; it only supplies the marker and the start position that MapUtil puts in the
     * map intent.
     */
    private Waarneming waarneming;

    /**
     * Runs before each test. Fine location is granted up front, so location access is not refused
     * to the maps or the tracker.
     */
    @Before
    public void formulierMetWaarneming() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scherm = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesUtil.setBooleanPrefValue("appModusPrefs", scherm, "useSdcardPref", false);

        Formulier nieuw = new Formulier();
        nieuw.setSoortgroep("V");
        nieuw.setType(FormulierTypeEnum.GEBIEDSLIJST.getType());
        nieuw.setTypenaam(FormulierTypeEnum.GEBIEDSLIJST.getNaam());
        nieuw.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());
        nieuw.setNaam("Gebiedslijst Amersfoort");
        nieuw.setKmhoktype("KMHOK");
        nieuw.setKmhokx(155);
        nieuw.setKmhoky(463);
        nieuw.setDatumaangemaakt(DatumEnTijdUtils.getTodayDateAsString());
        // insertFormulier gets no form argument, so the form is put in the preferences first and
        // the stored copy is read back afterwards instead of using nieuw.
        FormulierDAO.storeFormulierInPrefs(scherm, nieuw, 0);
        FormulierDAO.insertFormulier(scherm, scherm);
        formulier = FormulierDAO.retrieveFormulierFromPrefs(scherm);
        // A visit day for today; the track test later expects its track to be listed under today's
        // tracks.
        BezoekdagDAO.insertBezoekdag(scherm, new Bezoekdag(formulier, DatumEnTijdUtils.getTodayDateAsString()));

        waarneming = new Waarneming();
        waarneming.setSoortgroep("V");
        waarneming.setNlnaam("Akkerdistel");
        waarneming.setLatitude(52.1555);
        waarneming.setLongitude(5.3875);
    }

    /**
     * The default map choice is persisted before getMapIntent is called, because the tests expect
     * the target activity to follow that choice. The observation's own coordinates are passed as
     * the position.
     */
    private Intent kaartIntent(KaartTypeEnum kaart, StartCallEnvEnum vanuit) {
        KaartPrefs.persistDefaultKaartkeuzePref(scherm, kaart);
        return MapUtil.getMapIntent(scherm, formulier, waarneming, waarneming.getLatitude(), waarneming.getLongitude(), vanuit);
    }

    @Test
    public void googleKaartToontKmhokEnWaarneming() {
        Intent intent = kaartIntent(KaartTypeEnum.GOOGLESTRAAT, StartCallEnvEnum.ENV_DETAILSCHERM);
        // The stored GOOGLESTRAAT choice must route the form to GoogleMapActivity.
        assertEquals(GoogleMapActivity.class.getName(), intent.getComponent().getClassName());

        GoogleMapActivity kaart = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();

        GoogleMap map = ((MapFragment) kaart.getFragmentManager().findFragmentById(R.id.map)).getMap();
        Kmhok kmhok = new Kmhok(155, 463);
        // The km-square outline is the first polyline. It is a closed ring of five points, the
        // four corners plus the first one again, so going round from bottom-left puts the opposite
        // top-right corner at index 2.
        Polyline kmhokLijn = map.getPolylines().get(0);
        assertEquals(5, kmhokLijn.getPoints().size());
        assertEquals(kmhok.getBottomLeftCorner().getLatitude(), kmhokLijn.getPoints().get(0).latitude, 1e-9);
        assertEquals(kmhok.getTopRightCorner().getLongitude(), kmhokLijn.getPoints().get(2).longitude, 1e-9);
        Marker marker = map.getMarkers().get(0);
        assertEquals(52.1555, marker.getPosition().latitude, 1e-9);
        // The observation marker uses the normal flower icon.
        assertEquals(R.drawable.ic_map_flower_normal, marker.getIcon().getResourceId());
    }

    @Test
    public void osmdroidKaartToontKmhokEnWaarneming() throws Exception {
        // The OPENTOPO map reads its tiles from this MBTiles file on external storage, so the file
        // must exist before the activity is built.
        OfflineKaarten.schrijfMbtiles(new File(Environment.getExternalStorageDirectory(), "nova/maps/opentopo.mbtiles"));
        Intent intent = kaartIntent(KaartTypeEnum.OPENTOPO, StartCallEnvEnum.ENV_DETAILSCHERM);
        assertEquals(OsmdroidMapActivity.class.getName(), intent.getComponent().getClassName());

        OsmdroidMapActivity kaart = Robolectric.buildActivity(OsmdroidMapActivity.class, intent).setup().get();

        NovaMapView mapView = kaart.findViewById(R.id.osmdroidmap);
        org.osmdroid.views.overlay.Polyline kmhokLijn = null;
        org.osmdroid.views.overlay.Marker marker = null;
        // If an overlay type appears more than once, the last one found is kept; if a type is
        // missing, its variable stays null and the assertion after it fails with a
        // NullPointerException.
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof org.osmdroid.views.overlay.Polyline) kmhokLijn = (org.osmdroid.views.overlay.Polyline) overlay;
            if (overlay instanceof org.osmdroid.views.overlay.Marker) marker = (org.osmdroid.views.overlay.Marker) overlay;
        }
        assertEquals("Kmhok", kmhokLijn.getTitle());
        assertEquals(5, kmhokLijn.getPoints().size());
        assertEquals(52.1555, marker.getPosition().getLatitude(), 1e-6);
        // de tegels komen uit het MBTiles-bestand
        MBTileSource bron = ((MBTileProvider) mapView.getTileProvider()).getModuleProvider().getTileSource();
        // This is the zoom-16 tile at the north-west corner of GEBIED, the first of the four tiles
        // schrijfMbtiles wrote. MapTile takes the XYZ row while the file stores the flipped
        // MBTiles row, so a non-null stream shows the provider maps one row onto the other.
        assertNotNull(bron.getInputStream(new MapTile(16, MercatorProjection.longitudeToTileX(OfflineKaarten.GEBIED[0], (byte) 16), MercatorProjection.latitudeToTileY(OfflineKaarten.GEBIED[3], (byte) 16))));
    }

    @Test
    public void openstreetKaartToontKmhokEnWaarneming() throws Exception {
        // The OPENSTREET map opens this mapsforge file; without it the renderer layer would have
        // no data store.
        OfflineKaarten.schrijfMapsforge(new File(Environment.getExternalStorageDirectory(), "nova/maps/netherlands.map"));
        Intent intent = kaartIntent(KaartTypeEnum.OPENSTREET, StartCallEnvEnum.ENV_DETAILSCHERM);
        assertEquals(OpenstreetMapActivity.class.getName(), intent.getComponent().getClassName());

        OpenstreetMapActivity kaart = Robolectric.buildActivity(OpenstreetMapActivity.class, intent).setup().get();

        org.mapsforge.map.android.view.MapView mapView = kaart.findViewById(R.id.osmmap);
        org.mapsforge.map.layer.overlay.Polyline kmhokLijn = null;
        org.mapsforge.map.layer.overlay.Marker marker = null;
        for (Layer layer : mapView.getLayerManager().getLayers()) {
            if (layer instanceof org.mapsforge.map.layer.overlay.Polyline) kmhokLijn = (org.mapsforge.map.layer.overlay.Polyline) layer;
            if (layer instanceof org.mapsforge.map.layer.overlay.Marker) marker = (org.mapsforge.map.layer.overlay.Marker) layer;
        }
        assertEquals(5, kmhokLijn.getLatLongs().size());
        assertEquals(52.1555, marker.getLatLong().latitude, 1e-6);
        // de kaart leest het mapsforge-bestand
        assertTrue(((TileRendererLayer) mapView.getLayerManager().getLayers().get(0)).getMapDataStore().boundingBox().contains(52.1555, 5.3875));
    }

    @Test
    public void plekBuitenHetKmhokWordtGeweigerd() {
        // Started as for a new observation, so the map offers dropping a location by hand.
        GoogleMapActivity kaart = Robolectric.buildActivity(GoogleMapActivity.class, kaartIntent(KaartTypeEnum.GOOGLESTRAAT, StartCallEnvEnum.ENV_NIEUWEWAARNEMING)).setup().get();
        GoogleMap map = ((MapFragment) kaart.getFragmentManager().findFragmentById(R.id.map)).getMap();

        // The camera is moved first and the drop item is clicked afterwards, so the dropped place
        // follows where the camera points. The point 52.17, 5.40 lies outside km-square 155/463
        // and is refused.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.17, 5.40), 16));
        shadowOf(kaart).clickMenuItem(R.id.menuitem_map__droplocation);
        assertFalse(kaart.getGpsPositionMarkerInfoHolder().isHasManualLocation());

        // The point 52.1571, 5.3892 lies inside the square; the next test reads it back as
        // 155.136/463.214.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.1571, 5.3892), 16));
        shadowOf(kaart).clickMenuItem(R.id.menuitem_map__droplocation);
        assertTrue(kaart.getGpsPositionMarkerInfoHolder().isHasManualLocation());
    }

    @Test
    @Config(shadows = GpsStatusShadow.class)
    public void plekVanDeKaartKomtInHetInvoerscherm() {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", scherm, "soortgroepPlantenPref", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 of the pager holds the observation entry fragment.
        pager.setCurrentItem(1);
        // het kaarticoon negeert tikken binnen 3 s na de start van de klok
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(4));
        InvoerWaarnemingFragment invoer = (InvoerWaarnemingFragment) ((NovaPagerAdapter) pager.getAdapter()).getRegisteredFragment(1);

        invoer.getView().findViewById(R.id.mapPositieImageView).performClick();
        // The 200 ms let the work posted by the click run, so the map start has been recorded.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult vraag = shadowOf(main).getNextStartedActivityForResult();
        // A request started from a fragment keeps the fragment's own code in the low 16 bits and
        // adds the fragment's index above them, so the mask recovers the code the entry screen
        // used.
        assertEquals(9, vraag.requestCode & 0xffff);
        GoogleMapActivity kaart = Robolectric.buildActivity(GoogleMapActivity.class, vraag.intent).setup().get();
        GoogleMap map = ((MapFragment) kaart.getFragmentManager().findFragmentById(R.id.map)).getMap();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.1571, 5.3892), 16));
        shadowOf(kaart).clickMenuItem(R.id.menuitem_map__droplocation);
        shadowOf(kaart).clickMenuItem(R.id.menuitem_map__savelocation);
        // Robolectric does not deliver results between activities built separately, so the map's
        // result code and intent are handed back to MainActivity here.
        shadowOf(main).receiveResult(vraag.intent, shadowOf(kaart).getResultCode(), shadowOf(kaart).getResultIntent());
        shadowOf(main.getMainLooper()).idle();

        assertEquals(GpsPositieTypeEnum.KAART, invoer.getLocatieViewControler().getGpspositieType());
        // The chosen point reads 155.136/463.214, which lies within km-square 155/463 from the
        // setup.
        assertEquals("155.136/463.214", ((TextView) invoer.getView().findViewById(R.id.gpslocatieTextView)).getText().toString());
    }

    @Test
    @Config(shadows = GpsStatusShadow.class)
    public void vergrendelenStartDeTrackEnOntgrendelenStoptHem() throws InterruptedException {
        // Start mode "1" of the area-list tracking preference; a long click on the form's symbol
        // toggles tracking.
        View symbool = mainMetTracking("gpstrackingGebiedslijstPref", "1");
        long start = System.currentTimeMillis();
        // The first fix comes before the long click, and one point is expected as soon as tracking
        // starts.
        fix(52.1551, 5.3871, start);
        symbool.performLongClick();
        wachtOpPunten(1);
        // Thirty seconds and some 70 m later, so a second point is recorded.
        fix(52.1556, 5.3877, start + 30000);
        wachtOpPunten(2);
        // stilstaan voegt niets toe
        Thread.sleep(2500);
        assertEquals(2, wachtOpPunten(2).size());

        // The second long click stops tracking, so the fix sent after it must leave the count at
        // 2.
        symbool.performLongClick();
        fix(52.1562, 5.3889, start + 60000);
        Thread.sleep(2500);
        assertEquals(2, wachtOpPunten(2).size());

        // Opened from the main menu, the map draws today's track: two points, the later fix last,
        // in soft red, with the button counting 1 of 1 tracks.
        GoogleMapActivity kaart = Robolectric.buildActivity(GoogleMapActivity.class, kaartIntent(KaartTypeEnum.GOOGLESTRAAT, StartCallEnvEnum.ENV_HOOFDMENU)).setup().get();
        GoogleMap map = ((MapFragment) kaart.getFragmentManager().findFragmentById(R.id.map)).getMap();
        Polyline trackLijn = map.getPolylines().get(0);
        assertEquals(2, trackLijn.getPoints().size());
        assertEquals(52.1556, trackLijn.getPoints().get(1).latitude, 1e-9);
        assertEquals(ContextCompat.getColor(kaart, R.color.soft_red), trackLijn.getColor());
        assertEquals("Tracks van vandaag: 1 van 1", ((Button) kaart.findViewById(R.id.textButtonTrackInfo)).getText().toString());
    }

    @Test
    @Config(shadows = GpsStatusShadow.class)
    public void kmhoklijstBegintDeTrackBijBinnenkomstVanHetKmhok() throws InterruptedException {
        // The form becomes a km-square list and is written back, so the tracker uses the km-square
        // list preference set below.
        formulier.setType(FormulierTypeEnum.KILOMETERHOK.getType());
        formulier.setTypenaam(FormulierTypeEnum.KILOMETERHOK.getNaam());
        FormulierDAO.updateFormulier(scherm, formulier);
        // Start mode "3": the track only begins once a fix lies inside the km-square.
        View symbool = mainMetTracking("gpstrackingKmhlijstPref", "3");
        long start = System.currentTimeMillis();
        // Both this fix and the next lie south of the square, so no track may exist yet.
        fix(52.1530, 5.3850, start);
        symbool.performLongClick();
        fix(52.1540, 5.3862, start + 20000);
        Thread.sleep(2500);
        assertTrue(GPSTrackDAO.getGPSTracksFormulier(main, formulier).isEmpty());

        // binnen het kmhok: het eerste punt begint de track, het volgende telt vanaf daar
        fix(52.1560, 5.3890, start + 50000);
        wachtOpPunten(1);
        fix(52.1566, 5.3899, start + 70000);
        List<GPSTracklog> punten = wachtOpPunten(2);
        assertEquals(2, punten.size());
        // The first point lies about 14 m west of 155.136, which gives rdx 155122.
        assertEquals(155122, punten.get(0).getRdx());
        // The first point of a track has covered no distance.
        assertEquals(0.0, punten.get(0).getAfgelegdeafstand(), 0);
        // The second fix lies roughly 67 m north and 61 m east of the first, which makes about
        // 90.8 m.
        assertEquals(90.84, punten.get(1).getAfgelegdeafstand(), 0.01);
    }

    /** MainActivity van de PRO-editie met GPS-tracking in de gegeven startmodus; geeft het symbool van het formulier in de lijst. */
    private View mainMetTracking(String startmodusPref, String startmodus) {
        // Edition "1" is the PRO edition named in the comment above, which offers tracking.
        PreferencesUtil.setStringPrefValue(null, scherm, "novaEditionPref", "1");
        PreferencesUtil.setBooleanPrefValue(null, scherm, "gpstrackingPref", true);
        PreferencesUtil.setStringPrefValue(null, scherm, startmodusPref, startmodus);
        // tot 50 km/u: elke seconde een meting
        PreferencesUtil.setStringPrefValue(null, scherm, "gpstrackingSnelheidsbegrenzingPref", "2");
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", scherm, "soortgroepPlantenPref", true);
        // The form is marked as the active selection before MainActivity starts.
        FormulierPrefs.persistGeselekteerdAciefFormulierId(scherm, (int) formulier.getId());
        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ListView lijst = main.findViewById(R.id.formulierlijst);
        View symbool = null;
        // The list is searched for the form by id, and a fresh row view is built to take its
        // symbol. If the form is not listed, null is returned.
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            if (((Formulier) lijst.getAdapter().getItem(i)).getId() == formulier.getId()) {
                symbool = lijst.getAdapter().getView(i, null, lijst).findViewById(R.id.imageView);
            }
        }
        return symbool;
    }

    private void fix(double lat, double lon, long tijd) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Accuracy is 5 m. The timestamp comes from the caller, so the test controls the spacing
        // between fixes (30 s, 20 s) apart from the wall clock.
        fix.setAccuracy(5);
        fix.setTime(tijd);
        // de locatiedienst levert hoogstens elke seconde een fix (requestLocationUpdates 1000 ms)
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Elapsed realtime is taken after the clock has been advanced, so the fix counts as the
        // newest one.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling runs the location listeners on the main looper before the call returns.
        shadowOf(main.getMainLooper()).idle();
    }

    /** De tracker meet op een eigen thread; wacht tot zijn track in gpstrack.db zoveel punten heeft. */
    private List<GPSTracklog> wachtOpPunten(int aantal) throws InterruptedException {
        List<GPSTracklog> punten = new ArrayList<>();
        for (int i = 0; i < 300 && punten.size() < aantal; i++) {
            Thread.sleep(50);
            shadowOf(main.getMainLooper()).idle();
            List<GPSTrack> tracks = GPSTrackDAO.getGPSTracksFormulier(main, formulier);
            punten = tracks.isEmpty() ? punten : GPSTrackDAO.getActieveTracklog(main, tracks.get(0));
        }
        return punten;
    }
}
