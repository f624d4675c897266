/*
 * Checks that choosing the website entry in MainActivity's navigation drawer starts WebActivity,
 * and that WebActivity, built from the intent the drawer produced, loads the search page and shows
 * its name as the action bar title.
 */
package nl.albelor.floron.nova.activities.main;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.albelor.floron.nova.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void drawerWebsiteLoadsItsUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_soortenbankweb, 0);
        // Under Robolectric the drawer only records the start, so the recorded intent is taken and
        // used to build WebActivity here, carrying over whatever the drawer put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://www.soortenbank.nl/zoeken.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Soortenbank", web.getSupportActionBar().getTitle());
    }
}
