/*
 * Shows the about screen, where an image view cycles through a set of map drawables via
 * FasterAnimationsContainer, and version and developer texts are shown according to the
 * screen-orientation preference. A SensorService created in onCreate is registered for the
 * proximity sensor in onResume and unregistered in onPause. Calls to updateProximityNearCount swap
 * the animation between the plain frames and the named frames. The animation container is built in
 * onCreate, swapped by setNearImageContainer and stopped in onDestroy, so every use of it relies
 * on onCreate having run first.
 */
package nl.albelor.floron.nova.activities.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.tigerlee.libs.FasterAnimationsContainer;

import io.fabric.sdk.android.Fabric;

import java.util.Objects;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.services.SensorService;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.DeviceUtil;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.ThemeUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;

public class AboutActivity extends AppCompatActivity {
    /**
     * Interval handed to addAllFrames for every frame, both in the first animation and in each
     * swap.
     */
    private static final int ANIMATION_INTERVAL = 2000;
    private static final int[] IMAGE_RESOURCES = {
            R.drawable.verspreidingskaart_tef_klein,
            R.drawable.verspreidingskaart_bokkenorchis_klein,
            R.drawable.verspreidingskaart_late_stekelnoot_klein,
            R.drawable.verspreidingskaart_aardaker_klein,
            R.drawable.verspreidingskaart_addertong_klein,
            R.drawable.verspreidingskaart_lamsoor_klein,
            R.drawable.verspreidingskaart_duist_klein,
            R.drawable.verspreidingskaart_bezemkruiskruid_klein
    };
    /**
     * Same eight entries in the same order as IMAGE_RESOURCES, but the _met_naam_ drawables;
     * setNearImageContainer always loads one array or the other as a whole.
     */
    private static final int[] IMAGE_RESOURCES_NAMED = {
            R.drawable.verspreidingskaart_tef_met_naam_klein,
            R.drawable.verspreidingskaart_bokkenorchis_met_naam_klein,
            R.drawable.verspreidingskaart_late_stekelnoot_met_naam_klein,
            R.drawable.verspreidingskaart_aardaker_met_naam_klein,
            R.drawable.verspreidingskaart_addertong_met_naam_klein,
            R.drawable.verspreidingskaart_lamsoor_met_naam_klein,
            R.drawable.verspreidingskaart_duist_met_naam_klein,
            R.drawable.verspreidingskaart_bezemkruiskruid_met_naam_klein
    };

    /* ----- proximity sensor start ------ */
    private SensorService sensorService;
    private int proximityNearCount;

    /**
     * Trace from 0: the first call makes 1 and changes nothing, the second makes 2 and shows the
     * named frames, the third would make 3, so the count resets to 0 and the plain frames return;
     * the fifth call shows the named frames again. The count therefore stays within 0..2.
     */
    public void updateProximityNearCount() {
        proximityNearCount++;
        if (proximityNearCount == 2) {
            setNearImageContainer(true);
        } else if (proximityNearCount > 2) {
            proximityNearCount = 0;
            setNearImageContainer(false);
        }
    }

    @SuppressWarnings("unused")
    public void setProximitySensorStatus(String status) {
    }
    /* ----- proximity sensor einde ------ */

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so each resume and pause
        // registers and unregisters once.
        if (sensorService != null) {
            sensorService.unregisterProximitySensor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check is needed here because onCreate assigns sensorService before onResume
        // runs.
        sensorService.registerProximitySensor();
    }

    private FasterAnimationsContainer mFasterAnimationsContainer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFasterAnimationsContainer.stop();
        mFasterAnimationsContainer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before anything else, so it also covers exceptions from the rest of onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler( this, MainActivity.class));
        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);

        sensorService = new SensorService(this);
        sensorService.initProximitySensor();

        FileUtils.doBackup(this);

        // The theme must be applied before setContentView because views take their styling when
        // the layout is inflated.
        ThemeUtil.setAppTheme(this);
        int schermorientatieModusPref = MainPrefs.retrieveSchermorientatieModusPref(this);
        OrientationUtils.selectLockOrientation(this, schermorientatieModusPref);
        setContentView(R.layout.activity_about);

        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.menu_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView developerPortraitText = findViewById(R.id.textDeveloperPortraitModus);
        TextView developerLandscapeText = findViewById(R.id.textDeveloperLandschapeModus);
        TextView copyrightText = findViewById(R.id.textCopyright);
        TextView releaseText = findViewById(R.id.releaseTextView);
        TextView versionText = findViewById(R.id.versionTextView);
        ImageView aboutMapImage = findViewById(R.id.imgLogo);

        // Starts with the plain frames; it must be built here because setNearImageContainer and
        // onDestroy use the container without a null check.
        mFasterAnimationsContainer = FasterAnimationsContainer.getInstance(aboutMapImage);
        mFasterAnimationsContainer.init(aboutMapImage);
        mFasterAnimationsContainer.addAllFrames(IMAGE_RESOURCES, ANIMATION_INTERVAL);
        mFasterAnimationsContainer.start();

        if (schermorientatieModusPref == 0) {
            developerPortraitText.setVisibility(View.GONE);
            copyrightText.setVisibility(View.INVISIBLE);
            releaseText.setVisibility(View.INVISIBLE);
            versionText.setVisibility(View.INVISIBLE);
        } else {
            developerLandscapeText.setVisibility(View.GONE);
        }

        releaseText.setText(R.string.app_name);
        // Set even when the view is invisible, giving for example "versie <app_version>
        // <beta_version>" from the two string resources.
        versionText.setText("versie " + getResources().getString(R.string.app_version) + " " + getResources().getString(R.string.beta_version));

        System.out.println("NOVA-model" + DeviceUtil.getModelName());
        System.out.println("NOVA-device" + DeviceUtil.getDeviceName());
        System.out.println("NOVA-realsdevice" + DeviceUtil.getRealDeviceName());
    }

    /**
     * Stopping and clearing first keeps the old frames out of the new cycle; restarting then plays
     * the chosen set with the same interval.
     */
    private void setNearImageContainer(boolean isNear) {
        mFasterAnimationsContainer.stop();
        mFasterAnimationsContainer.removeAllFrames();
        if(isNear) {
            mFasterAnimationsContainer.addAllFrames(IMAGE_RESOURCES_NAMED, ANIMATION_INTERVAL);
        }else{
            mFasterAnimationsContainer.addAllFrames(IMAGE_RESOURCES, ANIMATION_INTERVAL);
        }
        mFasterAnimationsContainer.start();
    }

    @SuppressWarnings("unused")
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " NOVA niet gevonden in Google Play", Toast.LENGTH_LONG).show();
        }
    }
}
