/*
 * Reports a first install by comparing the package's first-install and last-update times, which
 * stay equal until an update. A failed package lookup yields false.
 */
package nl.albelor.floron.nova.util;

import android.content.Context;
import android.content.pm.PackageManager;

import nl.albelor.floron.nova.NovaApplication;

class PackageUtil {

	public static boolean isFirstInstall() {
		 
	    try {
	        Context context = NovaApplication.getContext();
	        	
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
	                == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
	        
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}	
}
