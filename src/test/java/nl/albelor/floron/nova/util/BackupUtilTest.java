/*
 * Tests backup and restore from the drawer's dialog, and the automatic backup when quitting, all
 * on a real MainActivity. A stub HTTP server started once per class serves the species-group list,
 * and its address reaches the app through a system property. Before each test, AsyncTask work is
 * made to run inline on the calling thread, and the plant group, the active-groups value and an
 * observer are stored in preferences. Each test then opens the dialog through the navigation menu,
 * clicks its buttons, idles the main looper, and checks toasts, the obs.backup file and database
 * rows.
 */
package nl.albelor.floron.nova.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.ui.fragments.waarneming.GpsStatusShadow;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup and restore from the drawer, and the backup on quitting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class BackupUtilTest {

    /**
     * Shared by every test in the class. It is started in startServer and stopped in stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 leaves the choice of a free port to the system. server.url then builds the full
        // address from that port.
        server = StubServer.start(0);
        // The property must be set before any activity starts, which is why this happens in
        // @BeforeClass.
        System.setProperty("nova.url.soortgroepen", server.url("/webservices/taxa/soortgroepen.aspx"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // With this executor the AsyncTask background work runs synchronously inside the click, so
        // one idle() afterwards is enough to see the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Enables the plant group and sets the active-groups value to "-V-", as stored in this
        // preference.
        app.getSharedPreferences("SoortgroepPrefs", 0).edit()
                .putBoolean("soortgroepPlantenPref", true).putString("alleActieveGroepenPref", "-V-").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("floronWaarnemerNummerPref", "1234").putString("waarnemerNaamPref", "Tester").commit();
    }

    /**
     * Opens the backup-and-restore dialog the way the drawer does, and returns the dialog that was
     * shown last.
     */
    private static AlertDialog backupDialoog(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_backupandrestore, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void restoreBringsBackTheBackedUpData() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Inserts a visit day to act as the marker. Its id is used to check that the restore
        // brings it back.
        long id = BezoekdagDAO.insertBezoekdag(main, new Bezoekdag(0, "2021-05-12", "09:15", "11:40", "2:25", "09:00", null, "2:40", 2, 1));

        AlertDialog dialoog = backupDialoog(main);
        // Restore is expected to be disabled when the dialog opens, before this test has made a
        // backup.
        assertFalse(dialoog.findViewById(R.id.restoreButton).isEnabled());
        dialoog.findViewById(R.id.backupButton).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(main.getString(R.string.msg_backup_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.getBackupDir() + "obs.backup").exists());

        // The marker row is deleted after the backup, so only a working restore can make it
        // reappear.
        BezoekdagDAO.verwijderBezoekdag(main, id);
        assertNull(BezoekdagDAO.getBezoekdagOpId(main, id));

        dialoog.findViewById(R.id.restoreButton).performClick();
        // The restore asks for confirmation first, and the positive button of that second dialog
        // starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(main.getString(R.string.msg_restore_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(BezoekdagDAO.getBezoekdagOpId(main, id));
        // the species-group list is fetched anew after a restore
        for (int i = 0; i < 100 && StamDAO.getAlleSoortgroepen(main).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(main.getMainLooper()).idle();
        }
        assertFalse(StamDAO.getAlleSoortgroepen(main).isEmpty());
    }

    @Test
    public void failedBackupKeepsTheEarlierBackup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialoog = backupDialoog(main);
        dialoog.findViewById(R.id.backupButton).performClick();
        shadowOf(main.getMainLooper()).idle();
        File backup = new File(FileUtils.getBackupDir() + "obs.backup");
        // The size of the first good backup is recorded, so any overwrite by the failed attempt
        // would show as a different size.
        long lengte = backup.length();

        // a database file that is gone cannot be zipped
        assertTrue(main.getDatabasePath("gpstrack.db").delete());
        dialoog.findViewById(R.id.backupButton).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(main.getString(R.string.msg_backup_failed), ShadowToast.getTextOfLatestToast());
        // After the failure toast, the backup file still has its earlier size.
        assertEquals(lengte, backup.length());
    }

    @Test
    public void backupAndRestoreAreRefusedWhileTracking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This flag in FormPrefs stands for a GPS track in progress, and the dialog must read it
        // when it opens.
        main.getSharedPreferences("FormPrefs", 0).edit().putBoolean("runningGPSTrack", true).commit();

        AlertDialog dialoog = backupDialoog(main);
        assertFalse(dialoog.findViewById(R.id.backupButton).isEnabled());
        assertFalse(dialoog.findViewById(R.id.restoreButton).isEnabled());
        // Besides both buttons being disabled, a toast explains why backup and restore are not
        // possible.
        assertEquals(main.getString(R.string.msg_backup_restore_niet_mogelijk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitWithAutomaticBackupBacksUpBeforeClosing() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("automatischBackupBijAfsluitenPref", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before quitting there is no backup yet, so the file found afterwards must come from the
        // quit.
        assertFalse(new File(FileUtils.getBackupDir() + "obs.backup").exists());
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_afsluitenplantobs, 0);
        // Confirming the quit dialog has to produce the backup and then finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(new File(FileUtils.getBackupDir() + "obs.backup").exists());
        assertTrue(main.isFinishing());
    }
}
