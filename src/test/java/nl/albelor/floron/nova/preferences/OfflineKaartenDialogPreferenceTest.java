/*
 * Exercises the offline-maps preference dialog against a local stub server. Setup writes a
 * 300000-byte random map into the stub's FTP home, points the app's FTP properties at the stub,
 * and runs the first start so that the nova folders exist. It also reports mounted external
 * storage with plenty of room. The tests then toggle wifi and the registered free space to drive
 * the dialog through three cases: a download followed by a delete, a refusal for lack of room, and
 * a refusal for lack of wifi.
 */
package nl.albelor.floron.nova.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.startup.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The offline-maps dialog of the settings: a map from the stub's FTP server into nova/maps, and back out. */
@RunWith(RobolectricTestRunner.class)
public class OfflineKaartenDialogPreferenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    /**
     * These are the contents of the served map, and the downloaded file is compared against them
     * byte for byte.
     */
    private final byte[] kaart = new byte[300000];

    @Before
    public void setUp() throws Exception {
        File ftp = tmp.newFolder();
        // The fixed seed 9 makes the map contents identical on every run.
        new Random(9).nextBytes(kaart);
        new File(ftp, "private/nova").mkdirs();
        Files.write(new File(ftp, "private/nova/opentopo.mbtiles").toPath(), kaart);
        System.setProperty("ftp.home", ftp.getPath());
        // Port 0 is passed and the FTP addresses are then asked of the running server, so no port
        // is fixed in the test.
        server = StubServer.start(0);
        System.setProperty("nova.ftp.public", server.ftp(true));
        System.setProperty("nova.ftp.private", server.ftp(false));
        // the end of the splash task makes the nova folders, nova/maps among them
        ((SplashActivity) SettingsActivityTest.eersteStart(server)).onSplashImageLoadingTaskFinished(true);
        // external storage with 4 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same figure is registered for total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void tearDown() {
        // Stops the stub and clears the FTP root property. The nova.ftp properties are simply
        // overwritten by the next setup.
        server.stop();
        System.clearProperty("ftp.home");
    }

    /**
     * Replaces the shadowed wifi network info with a connected or disconnected one; the dialog
     * checks it when a download is requested.
     */
    private static void wifi(boolean aan) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                aan ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, aan ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Builds the settings activity, finds the preference by its key, opens it, and returns the
     * dialog the preference created.
     */
    private static AlertDialog openKaartenDialoog() {
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content);
        OfflineKaartenDialogPreference kaarten = (OfflineKaartenDialogPreference) settings.findPreference("offlineKaartenPref");
        // DialogPreference.onClick is protected, hence the call through reflection.
        ReflectionHelpers.callInstanceMethod(kaarten, "onClick");
        return (AlertDialog) kaarten.getDialog();
    }

    @Test
    public void kaartWordtGedownloadEnWeerVerwijderd() throws Exception {
        wifi(true);
        AlertDialog dialoog = openKaartenDialoog();
        Button download = dialoog.findViewById(R.id.buttonOpentopoDownload);
        // Before any download, the button label offers the download.
        assertEquals("Opentopo downloaden", download.getText().toString());

        download.performClick();

        File maps = new File(Environment.getExternalStorageDirectory(), "nova/maps");
        // The download finishes asynchronously, so the test polls until the file appears instead
        // of checking right after the click.
        SettingsActivityTest.wachtTot(() -> new File(maps, "opentopo.mbtiles").exists());
        assertArrayEquals(kaart, Files.readAllBytes(new File(maps, "opentopo.mbtiles").toPath()));
        // No file with the .NOVADOWNLOAD suffix remains once the download has completed.
        assertFalse(new File(maps, "opentopo.mbtiles.NOVADOWNLOAD").exists());
        assertEquals("Opentopo gedownload", download.getText().toString());

        dialoog.findViewById(R.id.buttonOpentopoDelete).performClick();
        // Deleting asks for confirmation first. The positive button of the newest dialog confirms
        // it, and idling the main looper lets the deletion and the relabelling of the button run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(maps, "opentopo.mbtiles").exists());
        assertEquals("Opentopo downloaden", download.getText().toString());
    }

    @Test
    public void zonderVijfhonderdMbVrijWordtDeDownloadGeweigerd() throws Exception {
        wifi(true);
        // 400 MB free: less than the map and 500 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The registration just above replaces the one from setup for the same directory, so this
        // click sees the smaller figure.
        openKaartenDialoog().findViewById(R.id.buttonOpentopoDownload).performClick();

        // The failure toast is awaited as the latest one. The earlier toast about lack of room is
        // checked among all shown toasts, because only the latest can be compared by its text.
        SettingsActivityTest.wachtTot(() -> "Downloaden kaart is mislukt".equals(ShadowToast.getTextOfLatestToast().trim()));
        assertTrue(ShadowToast.showedToast(" Onvoldoende ruimte op device "));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "nova/maps/opentopo.mbtiles").exists());
    }

    @Test
    public void zonderWifiWordtDeDownloadGeweigerd() {
        wifi(false);
        AlertDialog dialoog = openKaartenDialoog();

        // Without wifi, the refusal comes as an alert dialog at once, with no waiting needed.
        dialoog.findViewById(R.id.buttonOpentopoDownload).performClick();

        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Geen wifi", shadowOf(melding).getTitle().toString());
        assertEquals("Kaarten worden alleen via wifi gedownload", shadowOf(melding).getMessage().toString());
        // The maps folder made during setup stays empty.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "nova/maps").list().length);
    }
}
