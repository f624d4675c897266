/*
 * Robolectric test of the about screen: a shadow proximity sensor with maximum range 5 is
 * registered before any activity is built, the screen is opened through the main screen's
 * navigation menu, and the version text is checked. It then feeds proximity readings and checks
 * which map the logo view shows. Images are compared only by the colour of their top-left pixel
 * against the decoded drawable resources.
 */
package nl.albelor.floron.nova.activities.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import nl.albelor.floron.nova.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Reads the top-left pixel of the bitmap the view shows; the cast requires the view to hold a
     * BitmapDrawable.
     */
    private static int kleur(ImageView kaart) {
        return ((BitmapDrawable) kaart.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int kleur(int resId) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId).getPixel(0, 0);
    }

    @Test
    public void showsVersionAndSwapsMapsOnEverySecondNearEvent() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With a maximum range of 5, the readings 0 and 5 stand for near and far.
        Sensor nabijheid = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(nabijheid).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(nabijheid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_overplantobs, 0);
        // The menu action starts the about screen; its intent is taken from the main activity and
        // used to build it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String versie = about.getString(R.string.app_version);
        assertEquals("versie " + versie + " beta", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());

        ImageView kaart = about.findViewById(R.id.imgLogo);
        assertEquals(kleur(R.drawable.verspreidingskaart_tef_klein), kleur(kaart));
        float[] dichtbij = {0f}, ver = {5f};
        // Three events in the order near, far, near, each delivered to the listeners at once.
        for (float[] waarde : new float[][]{dichtbij, ver, dichtbij}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(nabijheid, waarde).build());
        }
        // After that sequence the map with the name is shown.
        assertEquals(kleur(R.drawable.verspreidingskaart_tef_met_naam_klein), kleur(kaart));
        // One more near reading brings back the plain map.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(nabijheid, dichtbij).build());
        assertEquals(kleur(R.drawable.verspreidingskaart_tef_klein), kleur(kaart));
    }
}
