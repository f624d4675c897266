/*
 * Robolectric test that a crash handed to the default uncaught-exception handler, as it stands
 * once MainActivity is set up, exits with status 0, kills the process and starts MainActivity
 * again with the exception as an extra. It also checks that the restarted activity shows the
 * recovery text in a toast. A temporary SecurityManager turns the exit into an exception so the
 * test run survives. The previous handler and security manager are put back afterwards.
 */
package nl.albelor.floron.nova.util;

import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnCaughtExceptionHandlerTest {

    @Test
    public void crashRestartsMainActivityWithAMessage() {
        // Kept so that the handler in place before this test can be restored for the tests that
        // run after it.
        Thread.UncaughtExceptionHandler vorige = Thread.getDefaultUncaughtExceptionHandler();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager beveiliging = System.getSecurityManager();
        // The handler ends the process with System.exit, which would end the test run too.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the rest of the test run, including the later
            // setSecurityManager call that restores the old manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler must call System.exit, so the SecurityException from checkExit leaves
            // this call.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("kapot"));
            // Reached only if the handler returns without exiting.
            fail("the process goes on after the crash");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(beveiliging);
            Thread.setDefaultUncaughtExceptionHandler(vorige);
        }
        // Besides exiting, the handler must have called Process.killProcess on its own pid, which
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent herstart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), herstart.getComponent().getClassName());
        assertEquals("kapot", ((Throwable) herstart.getSerializableExtra("exception")).getMessage());

        // A new MainActivity built from the restart intent must find the exception extra and toast
        // the recovery string, padded with one space on each side.
        Robolectric.buildActivity(MainActivity.class, herstart).setup();
        assertEquals(" " + main.getString(R.string.nova_recovering_main) + " ", ShadowToast.getTextOfLatestToast());
        Thread.setDefaultUncaughtExceptionHandler(vorige);
    }
}
