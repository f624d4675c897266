/*
 * Saves the position held by a LocationUtil into the "LocatiePrefs" shared preferences and
 * restores it later. Only the integer RD x, y and accuracy keys are read back; the WGS84 position
 * is then recomputed from them with convertDutchGridtoWSG84, so the two float keys written here
 * are not used on restore.
 */
package nl.albelor.floron.nova.dao;

import android.app.Activity;
import android.content.SharedPreferences;

import nl.albelor.floron.nova.model.common.RDLocatie;
import nl.albelor.floron.nova.util.LocationUtil;

public class LocatieDAO {

	private static SharedPreferences prefs = null;

	public static void storeLocatieInPrefs(Activity activity, LocationUtil locatieUtil) {
		prefs = activity.getSharedPreferences("LocatiePrefs", 0);
    	SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putFloat("locatie.x", (float) locatieUtil.getLocWSG84().getLongitude());
		prefEditor.putFloat("rdlocatie.y", (float) locatieUtil.getLocRD().getLatitude());
		// Casting to int drops the fractional part of the RD coordinates and accuracy.
		prefEditor.putInt("rdlocatie.rdx", (int) locatieUtil.getLocRD().getLongitude());
		prefEditor.putInt("rdlocatie.rdy", (int) locatieUtil.getLocRD().getLatitude());
		prefEditor.putInt("rdlocatie.accuracy", (int) locatieUtil.getLocRD().getAccuracy());
		prefEditor.commit();
	}
	
	public static LocationUtil retrieveLocatieFromPrefs(Activity activity) {
		LocationUtil locatieUtil = new LocationUtil();
		RDLocatie rdLocatie = new RDLocatie();
		
		prefs = activity.getSharedPreferences("LocatiePrefs", 0);
		// With nothing stored, all three values default to 0.
		rdLocatie.setLongitude(prefs.getInt("rdlocatie.rdx", 0));
		rdLocatie.setLatitude(prefs.getInt("rdlocatie.rdy", 0));
		rdLocatie.setAccuracy(prefs.getInt("rdlocatie.accuracy", 0));
		
		locatieUtil.setLocRD(rdLocatie);
		locatieUtil.setLocWSG84(LocationUtil.convertDutchGridtoWSG84(rdLocatie));
		
		return locatieUtil;
	}

}
