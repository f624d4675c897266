/*
 * Reads and writes single boolean, int and string values in shared preferences. Every method first
 * picks the store: a null prefsName selects the default shared preferences of the given context,
 * and any other name opens that named file with mode 0 (private). Setters write through commit, so
 * the value is persisted by the time they return. Getters return defaultValue when the key is
 * absent.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtil {

	/**
	 * Holds the store chosen by the most recent call. Every method reassigns it before use, so no
	 * call depends on an earlier one having run.
	 */
	private static SharedPreferences prefs;

	public static boolean getBooleanPrefValue(String prefsName, Activity activity, String preferenceTag, boolean defaultValue) {
	
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		// A value stored under this key with another type makes getBoolean throw
		// ClassCastException rather than return the default; the same holds for the int and string
		// getters.
		return (prefs.getBoolean(preferenceTag, defaultValue));
	}	

	public static boolean getBooleanPrefValue(String prefsName, Context context, String preferenceTag, boolean defaultValue) {
		
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	} else {
    		prefs = context.getSharedPreferences(prefsName, 0);
    	}
	    	
		return (prefs.getBoolean(preferenceTag, defaultValue));
	}	
	
	public static void setBooleanPrefValue(String prefsName, Activity activity, String preferenceTag, boolean value) {
		
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(preferenceTag, value);
		editor.commit();
	}	

	public static int getIntPrefValue(String prefsName, Activity activity, String preferenceTag, int defaultValue) {
	
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		return (prefs.getInt(preferenceTag, defaultValue));
	}	

	public static void setIntPrefValue(String prefsName, Activity activity, String preferenceTag, int value) {
		
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(preferenceTag, value);
		editor.commit();
	}

	public static String getStringPrefValue(String prefsName, Activity activity, String preferenceTag, String defaultValue) {
	
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		return (prefs.getString(preferenceTag, defaultValue));
	}	
	
	/**
	 * Parses the stored string as an int, so a stored "15" gives 15. A non-numeric stored value or
	 * default, or a null default with nothing stored, throws NumberFormatException to the caller.
	 */
	public static int getIntValueOfStringPrefValue(String prefsName, Activity activity, String preferenceTag, String defaultValue) {

		String prefWaarde;
		
		if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		prefWaarde = (prefs.getString(preferenceTag, defaultValue));
		
		return (Integer.parseInt(prefWaarde));
	}	

	public static void setStringPrefValue(String prefsName, Activity activity, String preferenceTag, String value) {
		
    	if (prefsName == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	} else {
    		prefs = activity.getSharedPreferences(prefsName, 0);
    	}
	    	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(preferenceTag, value);
		editor.commit();
	}	
	
}
