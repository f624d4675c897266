package nl.albelor.floron.nova.services;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import nl.albelor.floron.nova.activities.main.AboutActivity;

/**
 * Sensoren van de app. De automatische standby-modus leest de versnellings- en magneetveldsensor:
 * ligt het toestel met het scherm naar beneden, dan wordt het scherm gedimd, en zodra het weer
 * rechtop of plat met het scherm naar boven ligt, krijgt het zijn gewone helderheid terug. Daarnaast
 * de nabijheidssensor van het Over-scherm.
 */
public class SensorService implements SensorEventListener {

    private static final float STANDBY_HELDERHEID = 0.01f;

    private Activity activity;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor proximity;
    private float[] gravity;
    private float[] geomagnetic;
    private boolean standby = false;

    public SensorService(Activity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void initScreenRotationSensors() {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void registerScreenRotationSensors() {
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterScreenRotationSensors() {
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        setStandby(false);
    }

    public void initProximitySensor() {
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void registerProximitySensor() {
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterProximitySensor() {
        sensorManager.unregisterListener(this, proximity);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values.clone();
                bepaalStandby();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                bepaalStandby();
                break;
            case Sensor.TYPE_PROXIMITY:
                meldNabijheid(event.values[0] < event.sensor.getMaximumRange());
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * De derde kolom van de rotatiematrix is de richting van het scherm: een negatieve
     * z-component betekent dat het scherm naar de grond wijst.
     */
    private void bepaalStandby() {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotatie = new float[9];
        if (SensorManager.getRotationMatrix(rotatie, null, gravity, geomagnetic)) {
            setStandby(rotatie[8] < 0);
        }
    }

    private void setStandby(boolean nieuweStandby) {
        if (standby == nieuweStandby) {
            return;
        }
        standby = nieuweStandby;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = standby ? STANDBY_HELDERHEID : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Het Over-scherm wisselt zijn animatie bij elke tweede nadering van de nabijheidssensor.
     */
    private void meldNabijheid(boolean dichtbij) {
        if (activity instanceof AboutActivity) {
            ((AboutActivity) activity).setProximitySensorStatus(dichtbij ? "dichtbij" : "ver");
            if (dichtbij) {
                ((AboutActivity) activity).updateProximityNearCount();
            }
        }
    }
}
