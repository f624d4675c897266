/*
 * Checks that with novaEditionPref set to "1", starting MainActivity posts notification 1 with the
 * ongoing flag set. Following that notification's content intent must open MainActivity on pager
 * item 1, the input tab. GpsStatusShadow is used so that the activity's GPS status calls work
 * under Robolectric.
 */
package nl.albelor.floron.nova.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.ui.fragments.waarneming.GpsStatusShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class AppInitUtilTest {

    @Test
    public void proNotificationOpensTheInputTab() {
        // Commits this preference before the activity is built, so the activity sees it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("novaEditionPref", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificatie = shadowOf(manager).getNotification(1);
        assertTrue((notificatie.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent[] intents = shadowOf(notificatie.contentIntent).getSavedIntents();
        // Taking the last saved intent works whether the pending intent holds a single intent or a
        // stack of them.
        Intent invoer = intents[intents.length - 1];
        // A second activity is started from that intent, and it has to land on page 1 by itself.
        MainActivity geopend = Robolectric.buildActivity(MainActivity.class, invoer).setup().get();
        assertEquals(1, ((ViewPager) geopend.findViewById(R.id.pager)).getCurrentItem());
    }
}
