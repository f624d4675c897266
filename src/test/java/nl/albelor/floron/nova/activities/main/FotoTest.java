/*
 * Robolectric tests of an observation's photos: taking them with the camera, picking them from the
 * gallery, showing them in the grid and deleting them in the pager. Before each test, a form and
 * an observation are stored, the photo directories are created, and MediaScanner is registered as
 * the media store provider. The camera's intent is answered by alsCamera, which writes a rotated
 * JPEG through the output URI the app passed. Results travel between screens through
 * receiveResult, and each test then checks the stored file at the path opgeslagen gives, the
 * form's photo count and the grid.
 */
package nl.albelor.floron.nova.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.startup.DaglijstTask;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.GpsStatusShadow;
import nl.albelor.floron.nova.util.AppInitUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos of an observation: taken with the camera from the photo grid or the input screen, or
 * picked from the gallery; shown in the grid, deleted in the pager. The camera is a device, so the
 * test answers its intent with a JPEG of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FotoTest.TekstToast.class, GpsStatusShadow.class})
public class FotoTest {

    // Stored in the database before each test and passed to the screens through extras().
    private Formulier formulier;
    private Waarneming waarneming;

    @Before
    public void formulierMetWaarneming() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        formulier = new Formulier();
        formulier.setAppid("NOVA-1.0");
        formulier.setUuid("uuid-formulier");
        formulier.setSoortgroep("V");
        formulier.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());
        // The same prefs handover as in FormulierenTest: the form is stored, inserted, and read
        // back with its id.
        FormulierDAO.storeFormulierInPrefs(activity, formulier, 0);
        FormulierDAO.insertFormulier(activity, activity);
        formulier = FormulierDAO.retrieveFormulierFromPrefs(activity);
        waarneming = new Waarneming("NOVA-1.0", "V", "uuid-waarneming").setNlnaam("Akkerdistel").setWtnaam("Cirsium arvense");
        waarneming.setFormulierid(formulier.getId());
        // The observation's id comes from the insert, so the photo stored for it can be linked to
        // it.
        waarneming.setId(WaarnemingDAO.insertWaarneming(activity, waarneming));
        // as the start does (SplashActivity)
        AppInitUtil.createExternalNovaDir(AppConstants.NOVA_PHOTODIR, activity);
        AppInitUtil.checkPhotoStorageDirs(activity);
        // Registered under MediaStore.AUTHORITY, so the app's media store queries and calls reach
        // MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    /** As on a device for the app's target SDK (29): a text toast has its own view, which Toaster colours. */
    @Implements(Toast.class)
    public static class TekstToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Keeps the shadow's bookkeeping of shown toasts and adds only the view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    /**
     * The device's media store. Below target SDK 30 the platform has it scan the camera's output
     * file (this one hands the file uri back); a picked image's row names the picked file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Whatever the URI, the answer is one row holding the path of gekozen(), under the
            // first column requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{gekozen().getPath()});
            return cursor;
        }

        /**
         * The remaining operations are not used here and answer null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraFotoWordtVerkleindGedraaidOpgeslagenGeteldEnGetoond() throws Exception {
        PictureGridViewerActivity grid = fotoRaster();
        neemFoto(grid);

        BitmapFactory.Options maat = new BitmapFactory.Options();
        maat.inJustDecodeBounds = true;
        // Reads only the size of the stored file, without decoding its pixels.
        BitmapFactory.decodeFile(opgeslagen().getPath(), maat);
        // 1600x1200 on its side (EXIF 6) becomes 1200x900, turned upright.
        assertEquals(900, maat.outWidth);
        assertEquals(1200, maat.outHeight);
        // One photo counts both as photo evidence on the observation and as an attached photo on
        // the form.
        assertEquals(1, WaarnemingDAO.getAantalWaarnemingenMetFotobewijsOpFormulier(grid, formulier));
        assertEquals(1, FormulierDAO.getFormulier(grid, formulier.getId()).getAantalbijgevoegdefotos());
        GridView gridView = grid.findViewById(R.id.grid_fotoview);
        assertEquals(1, gridView.getAdapter().getCount());
        // With one photo in the grid, the "no photos" view is hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.empty_fotoview).getVisibility());
    }

    @Test
    public void fotoknopVanHetInvoerschermNeemtDeFotoEnDeFototellerToontHem() throws Exception {
        Activity scherm = Robolectric.buildActivity(Activity.class).setup().get();
        // Location permission and notification policy access are granted before MainActivity
        // starts, so the input screen can open without a request.
        shadowOf(scherm.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((NotificationManager) scherm.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", scherm, "soortgroepPlantenPref", true);
        // Uses the day list form as the selected active form, so the input tab has a form to add
        // observations to.
        Formulier daglijst = DaglijstTask.initDaglijstformulier(scherm);
        FormulierPrefs.persistGeselekteerdAciefFormulierId(scherm, (int) daglijst.getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.pager);
        // Tab 1 is the input screen; its fragment view exists only after the looper has run.
        tabs.setCurrentItem(1);
        shadowOf(main.getMainLooper()).idle();
        View invoer = ((NovaPagerAdapter) tabs.getAdapter()).getRegisteredFragment(1).getView();

        // the camera button ignores a tap within 4 s of the last one, the first one included
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        invoer.findViewById(R.id.fotocamera).performClick();
        // The fragment starts the camera through its activity, so the camera is answered on main.
        alsCamera(main);
        shadowOf(main.getMainLooper()).idle();
        TextView fototeller = invoer.findViewById(R.id.fototellerTextView);
        // The photo counter shows the Dutch word for one.
        assertEquals(TekstTellerEnum.een.getDutch(), fototeller.getText().toString());

        fototeller.performClick();
        PictureGridViewerActivity grid = Robolectric.buildActivity(PictureGridViewerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, ((GridView) grid.findViewById(R.id.grid_fotoview)).getAdapter().getCount());
        // The photo lies in the day list form's own directory under nova/photos.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "nova/photos/" + daglijst.getUuid()).list().length);
    }

    @Test
    public void fotoUitDeGalerijWordtOpgeslagenEnGeteld() throws Exception {
        PictureGridViewerActivity grid = fotoRaster();
        assertTrue(shadowOf(grid).clickMenuItem(R.id.menuitem_naar_fotokiezer));
        Intent galerij = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galerij.getAction());
        // The image must exist at gekozen() before the result comes in, since the app reads the
        // path from the media row and copies it.
        schrijfJpeg(gekozen(), 1200, 1200);
        // Any content URI will do, because MediaScanner.query answers every query with gekozen()'s
        // path.
        shadowOf(grid).receiveResult(galerij, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        assertTrue(opgeslagen().isFile());
        assertEquals(1, FormulierDAO.getFormulier(grid, formulier.getId()).getAantalbijgevoegdefotos());
        assertEquals(1, ((GridView) grid.findViewById(R.id.grid_fotoview)).getAdapter().getCount());
    }

    @Test
    public void pagerVerwijdertDeFoto() throws Exception {
        PictureGridViewerActivity grid = fotoRaster();
        neemFoto(grid);
        GridView gridView = grid.findViewById(R.id.grid_fotoview);
        // Tapping the first photo opens the pager for it.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        Intent naarPager = shadowOf(grid).getNextStartedActivityForResult().intent;

        PictureViewPagerActivity pager = Robolectric.buildActivity(PictureViewPagerActivity.class, naarPager).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(shadowOf(pager).clickMenuItem(R.id.menuitem_verwijder_foto));

        // Deleting removes the file, lowers the form's count to 0 and closes the pager with
        // RESULT_OK.
        assertFalse(opgeslagen().exists());
        assertEquals(0, FormulierDAO.getFormulier(pager, formulier.getId()).getAantalbijgevoegdefotos());
        assertTrue(pager.isFinishing());
        ShadowActivity shadowPager = shadowOf(pager);
        assertEquals(Activity.RESULT_OK, shadowPager.getResultCode());
        // The grid gets the pager's result by hand, which makes it reload and show the empty view.
        shadowOf(grid).receiveResult(naarPager, shadowPager.getResultCode(), shadowPager.getResultIntent());
        assertEquals(0, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.empty_fotoview).getVisibility());
    }

    @Test
    public void verzondenFormulierWeigertNieuweEnVerwijderdeFotos() {
        // The status is changed on the in-memory form only. It reaches the screens through
        // extras(), not through the database.
        formulier.setFormulierstatus(FormulierStatusEnum.VERZONDEN.getStatusId());
        formulier.setDatumverzonden("2021-05-13");
        Menu gridMenu = menu(fotoRaster());
        // A sent form hides both ways of adding photos, and the pager hides delete.
        assertFalse(gridMenu.findItem(R.id.menuitem_naar_fotocamera).isVisible());
        assertFalse(gridMenu.findItem(R.id.menuitem_naar_fotokiezer).isVisible());

        PictureViewPagerActivity pager = Robolectric.buildActivity(PictureViewPagerActivity.class, extras()).setup().get();
        assertFalse(menu(pager).findItem(R.id.menuitem_verwijder_foto).isVisible());
    }

    private PictureGridViewerActivity fotoRaster() {
        return Robolectric.buildActivity(PictureGridViewerActivity.class, extras()).setup().get();
    }

    private Intent extras() {
        // The screens read the form and the observation from the extras "formulier" and
        // "waarneming".
        return new Intent().putExtra("formulier", formulier).putExtra("waarneming", waarneming);
    }

    private static Menu menu(Activity activity) {
        // Idling first lets the screen inflate its toolbar menu.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void neemFoto(PictureGridViewerActivity grid) throws Exception {
        // clickMenuItem returns false if the item was not handled, which fails the test.
        assertTrue(shadowOf(grid).clickMenuItem(R.id.menuitem_naar_fotocamera));
        alsCamera(grid);
    }

    /** Answers the camera that the screen started: a 1600x1200 JPEG lying on its side. */
    private static void alsCamera(Activity scherm) throws Exception {
        // Takes the camera intent that the screen started for a result.
        Intent camera = shadowOf(scherm).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app must hand the camera a content URI, not a file path.
        Uri uitvoer = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", uitvoer.getScheme());
        // The image is built in a temp file first, because ExifInterface edits a file on disk
        // before it is copied through the URI.
        File opname = File.createTempFile("camera", ".jpg");
        schrijfJpeg(opname, 1600, 1200);
        ExifInterface exif = new ExifInterface(opname.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // the camera writes through the URI it was given
        try (OutputStream out = scherm.getContentResolver().openOutputStream(uitvoer)) {
            Files.copy(opname.toPath(), out);
        }
        // The result intent is empty; the app looks for the photo at the output URI it gave.
        shadowOf(scherm).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The stored first photo of the observation: nova/photos/<form>/<appid>-<observation>#1.jpg */
    private static File opgeslagen() {
        return new File(Environment.getExternalStorageDirectory(), "nova/photos/uuid-formulier/NOVA-1.0-uuid-waarneming#1.jpg");
    }

    private static File gekozen() {
        // The gallery image picked by fotoUitDeGalerijWordtOpgeslagenEnGeteld, in the public DCIM
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gekozen.jpg");
    }

    private static void schrijfJpeg(File file, int breedte, int hoogte) throws Exception {
        // Creates the parent directory in case it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as JPEG at quality 90.
            Bitmap.createBitmap(breedte, hoogte, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
