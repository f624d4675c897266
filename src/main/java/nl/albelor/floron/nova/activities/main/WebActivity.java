/*
 * Hosts a WebViewFragment that loads the "url" extra, under a toolbar titled with the "title"
 * extra. Theme and orientation lock are applied from the preferences before the layout is
 * inflated, and up navigation simply finishes the activity.
 */
package nl.albelor.floron.nova.activities.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.ui.fragments.WebViewFragment;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.ThemeUtil;

/**
 * Toont de webpagina uit extra "url" in een WebViewFragment, met extra "title" als titel.
 * Zet geen resultaat: de aanroeper van de soortinformatie rekent op RESULT_CANCELED.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would not use it.
        ThemeUtil.setAppTheme(this);
        OrientationUtils.selectLockOrientation(this, MainPrefs.retrieveSchermorientatieModusPref(this));
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment itself, so adding one
        // again would put a second fragment in the placeholder.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The URL goes to the fragment as an argument, so it survives recreation together with
            // the fragment.
            bundle.putString("url", getIntent().getStringExtra("url"));
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.web_placeholder, webViewFragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
