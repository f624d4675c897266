/*
 * Robolectric walk through the app's start-up: system properties send the login and taxa service
 * calls to a stub server, then the launcher activity is built and the loop builds each activity
 * the previous one started. For every screen it prints the visible texts, progress bars, images
 * and open dialogs, recursing through the view tree. The walk ends when no further activity is
 * started, or when a started class cannot be loaded. AsyncTasks run inline, so background work has
 * finished by the time a screen is printed.
 */
package nl.albelor.floron.nova;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README): starts the launcher from the MAIN/LAUNCHER intent,
 * follows each activity the app starts and prints what each screen shows. Run it with the stub
 * server running: {@code mvn -B test -Dtest=StartApp} (server address: -Dnova.stub=127.0.0.1:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String stub = "http://" + System.getProperty("nova.stub", "127.0.0.1:8089");
        System.setProperty("nova.url.login", stub + "/login/verify_credentials.aspx");
        System.setProperty("nova.url.atlaslogin", stub + "/login/verify_credentials.aspx");
        // One property per taxa service, e.g. "nova.url.codevelden" becomes the stub address
        // followed by "/webservices/taxa/codevelden.aspx".
        for (String dienst : new String[]{"soortgroepen", "soortenlijst", "codevelden"}) {
            System.setProperty("nova.url." + dienst, stub + "/webservices/taxa/" + dienst + ".aspx");
        }
        // Running each AsyncTask on the calling thread makes its result part of setup and idle
        // instead of arriving later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is the one the package manager resolves for the package's
        // MAIN/LAUNCHER entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // An unloadable class ends the walk with a printed line, not a test failure.
                System.out.println("== " + name + " is started, but is not in the build yet");
                return;
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling the main looper runs posted work so that the printout shows the settled
            // screen.
            shadowOf(activity.getMainLooper()).idle();
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            // The list holds every dialog shown so far, so isShowing filters it down to the
            // dialogs that are still open.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("  -- dialog");
                    print(dialog.getWindow().getDecorView(), "    ");
                }
            }
            // The next started intent is taken from this activity; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== no further screen started: the app waits for its user");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A text view prints its text, or else its hint in brackets; one with neither prints
            // nothing. Buttons are TextViews and print their label.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println(indent + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "[progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "]");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
