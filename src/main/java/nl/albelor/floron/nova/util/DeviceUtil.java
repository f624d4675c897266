package nl.albelor.floron.nova.util;

import android.os.Build;

/**
 * Names of the device the app runs on.
 */
public class DeviceUtil {

	/**
	 * The model as Build.MODEL gives it, e.g. "SM-T280".
	 */
	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The hardware's own device name (Build.DEVICE), which differs from the sales model.
	 */
	public static String getRealDeviceName() {
		return Build.DEVICE;
	}
}
