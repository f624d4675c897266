/*
 * Drives SplashActivity's first launch against a local stub server: the sign-in dialog, the user
 * details stored from the server's reply, the first-launch settings screen and the start of
 * MainActivity, plus a second launch that skips all of this. The server starts once for the class,
 * and its addresses are passed on through system properties. AsyncTasks run inline, so each server
 * call has finished by the time a click returns. The helpers sign in, then leave the settings
 * screen and pass its result back by hand.
 */
package nl.albelor.floron.nova.activities.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import nl.albelor.floron.nova.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Compared with the class name of the started component.
     */
    private static final String MAIN = "nl.albelor.floron.nova.activities.main.MainActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // The login and taxon endpoints are pointed at the stub server before any activity is
        // built.
        System.setProperty("nova.url.login", server.url("/login/verify_credentials.aspx"));
        System.setProperty("nova.url.soortgroepen", server.url("/webservices/taxa/soortgroepen.aspx"));
        System.setProperty("nova.url.codevelden", server.url("/webservices/taxa/codevelden.aspx"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void tasksOnTheMainThread() {
        // AsyncTasks run on the calling thread, so the sign-in request has completed when
        // performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the launcher and signs in on the first-launch dialog. */
    private static SplashActivity startAndSignIn(String login, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Idling lets the first-launch dialog appear before it is looked up.
        shadowOf(splash.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.loginnaam)).setText(login);
        ((EditText) dialog.findViewById(R.id.wachtwoordOnzichtbaar)).setText(password);
        // The positive button submits the typed login and password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    /** Checks the details on the first-launch settings screen, as the user does by going back. */
    private static FirstLaunchPreferenceActivity leaveFirstLaunchSettings(SplashActivity splash, Intent started) {
        FirstLaunchPreferenceActivity settings = Robolectric.buildActivity(FirstLaunchPreferenceActivity.class, started).setup().get();
        // Going back checks the details. The screen finishes only when they are accepted, and only
        // then is its result code passed to the splash, with no data.
        settings.onBackPressed();
        if (settings.isFinishing()) {
            shadowOf(splash).receiveResult(started, shadowOf(settings).getResultCode(), null);
        }
        return settings;
    }

    @Test
    public void firstLaunchWithValidLoginStoresUserAndLeavesDemoMode() {
        // Credentials the stub server accepts.
        SplashActivity splash = startAndSignIn("waarnemer1", "veldwerk-2024");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // The mode preference becomes 1 after sign-in; 0 is only the default used when the
        // preference is missing.
        assertEquals(1, prefs.getInt("appModusPrefs", 0));
        // Email address, observer name and number are taken from the server's reply.
        assertEquals("waarnemer1@nova.test", prefs.getString("emailadresPref", null));
        assertEquals("Jan Veldwerker", prefs.getString("waarnemerNaamPref", null));
        assertEquals("4711", prefs.getString("floronWaarnemerNummerPref", null));

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstLaunchPreferenceActivity.class.getName(), started.getComponent().getClassName());
        // Leaving the settings screen with valid details finishes it, after which the splash
        // starts MainActivity.
        assertTrue(leaveFirstLaunchSettings(splash, started).isFinishing());
        assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsFirstLaunchOpen() {
        // A password the stub rejects: a toast shows, the dialog stays open, no mode is stored and
        // nothing is started.
        SplashActivity splash = startAndSignIn("waarnemer1", "fout");
        assertEquals(splash.getString(R.string.msg_logingegevens_onjuist), ShadowToast.getTextOfLatestToast().trim());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).contains("appModusPrefs"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // on the settings screen after a valid sign-in, a password changed to a wrong one keeps it open
        splash = startAndSignIn("waarnemer1", "veldwerk-2024");
        // commit writes the preference synchronously, so the settings screen sees the wrong
        // password when it checks.
        PreferenceManager.getDefaultSharedPreferences(splash).edit().putString("wachtwoordVerspreidingsatlasPref", "fout").commit();
        assertFalse(leaveFirstLaunchSettings(splash, shadowOf(splash).getNextStartedActivity()).isFinishing());
    }

    @Test
    public void secondStartSkipsFirstLaunch() {
        SplashActivity first = startAndSignIn("waarnemer1", "veldwerk-2024");
        leaveFirstLaunchSettings(first, shadowOf(first).getNextStartedActivity());
        // The dialog from the first launch is cleared, so the check below only sees dialogs from
        // the second launch.
        ShadowAlertDialog.reset();

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(second.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MAIN, shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(second).getInt("appModusPrefs", 0));
        // The second launch has also created the backup and photo directories on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "nova/backups").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "nova/photos").isDirectory());
    }
}
