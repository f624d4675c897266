/*
 * Locks or releases an activity's screen orientation through setRequestedOrientation. Callers pass
 * a Configuration orientation value to selectLockOrientation, and unlockOrientation hands the
 * choice back to the system.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationUtils {
	
	private OrientationUtils() {		
	}

    private static void lockOrientationLandscape(Activity activity) { 
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
    } 
  
    private static void lockOrientationPortrait(Activity activity) { 
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    } 
    
    public static void unlockOrientation(Activity activity) { 
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
    }     	
    
	/**
	 * Any value other than portrait, including undefined or square, locks landscape.
	 */
	public static void selectLockOrientation(Activity activity, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lockOrientationPortrait(activity);
        } else {
                lockOrientationLandscape(activity);
        }
	}

}
