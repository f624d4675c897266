package nl.albelor.floron.nova.activities.main;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.albelor.floron.nova.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void drawerWebsiteLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("url", "http://www.soortenbank.nl/zoeken.php");
        intent.putExtra("title", "Soortenbank");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://www.soortenbank.nl/zoeken.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Soortenbank", web.getSupportActionBar().getTitle());
    }
}
