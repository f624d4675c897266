/*
 * Restarts the app at MainActivity in a fresh task. Before that, it removes the app from the
 * notification bar when MainPrefs reports isNovaPro as true.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Intent;

import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;

public class RebootApp {
	
	public static void now(Activity activity) {
	 	
		shutdownNotificationbar(activity);
		
        Intent restartNovaIntent = new Intent(activity, MainActivity.class);
        // Combining CLEAR_TASK with NEW_TASK removes every activity of the existing task, so
        // MainActivity becomes its only activity.
        restartNovaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(restartNovaIntent);			
		
	}	

	private static void shutdownNotificationbar(Activity activity) {
		if (new MainPrefs(activity).isNovaPro()) {					 		
			AppInitUtil.removeAppFromNotificationbar(activity);
		}
	}
}
