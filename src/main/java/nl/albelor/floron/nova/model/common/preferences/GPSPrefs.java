/*
 * Reads GPS-tracking settings from the AppConstants.DEFAULTPREFS preference file and turns list
 * choices into tracking parameters. The choices are stored as strings and parsed with
 * Integer.parseInt, so a stored value that is not an integer throws NumberFormatException.
 * gpstrackingSnelheidsbegrenzingPref selects the maximum speed and the update interval.
 * gpstrackingOpnameniveauPref selects the minimum point distance and the minimum new-track
 * distance.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.constants.GPSConstants;
import nl.albelor.floron.nova.util.PreferencesUtil;

public class GPSPrefs {
    public static boolean retrieveGpstrackingPref(Activity activity) {
        // Returns false when the key has never been written.
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingPref", false);
    }

    public static int retrieveGpstrackingOpnameniveauPref(Activity activity) {
        // A missing key gives 0 here, while getMinGPSTrackingDistanceFromPrefs and
        // getMinimalNewTrackDistance read the same key with default "1".
        return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingOpnameniveauPref", "0"));
    }

    public static int retrieveGpstrackingSnelheidsbegrenzingPrefPref(Activity activity) {
        return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingSnelheidsbegrenzingPref", "0"));
    }

    public static int retrieveGpstrackingDaglijstPref(Activity activity) {
        return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingDaglijstPref", "0"));
    }

    public static int retrieveGpstrackingGebiedslijstPref(Activity activity) {
        return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingGebiedslijstPref", "0"));
    }

    public static int retrieveGpstrackingKmhlijstPref(Activity activity) {
        return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingKmhlijstPref", "0"));
    }

    /**
     * Choices 0, 1 and 2 map to the three lower GPSConstants speeds. Any other number, including a
     * negative one, falls to TRACKMAXSNELHEID_AUTOHOOG. A missing key reads "0" and gives
     * TRACKMAXSNELHEID_LOPEN.
     */
    public static float getGPSTrackingMaxSpeedFromPrefs(Activity activity) {
        float maxspeed;

        switch (Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingSnelheidsbegrenzingPref", "0"))) {
            case 0:
                maxspeed = GPSConstants.TRACKMAXSNELHEID_LOPEN;
                break;
            case 1:
                maxspeed = GPSConstants.TRACKMAXSNELHEID_FIETSEN;
                break;
            case 2:
                maxspeed = GPSConstants.TRACKMAXSNELHEID_AUTOLAAG;
                break;
            default:
                maxspeed = GPSConstants.TRACKMAXSNELHEID_AUTOHOOG;
        }

        return maxspeed;
    }

    /**
     * Choices 0 to 3 each have their own GPSConstants distance. A missing key reads "1" and, like
     * any out-of-range number, gives TRACKAFSTAND_GEMIDDELD.
     */
    public static float getMinGPSTrackingDistanceFromPrefs(Activity activity) {
        float mindistance;

        switch (Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingOpnameniveauPref", "1"))) {
            case 0:
                mindistance = GPSConstants.TRACKAFSTAND_GEDETAILLEERD;
                break;
            case 1:
                mindistance = GPSConstants.TRACKAFSTAND_GEMIDDELD;
                break;
            case 2:
                mindistance = GPSConstants.TRACKAFSTAND_GROF;
                break;
            case 3:
                mindistance = GPSConstants.TRACKAFSTAND_ZEERGROF;
                break;
            default:
                mindistance = GPSConstants.TRACKAFSTAND_GEMIDDELD;
        }

        return mindistance;
    }

    /**
     * Reads the same key as getMinGPSTrackingDistanceFromPrefs. Choices 0 and 1 give 25, 2 gives
     * 50, 3 gives 100 and anything else 25, so the missing-key default "1" also yields 25.
     */
    public static float getMinimalNewTrackDistance(Activity activity) {
        float minNewTrackDistance;

        switch (Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingOpnameniveauPref", "1"))) {
            case 0:
            case 1:
                minNewTrackDistance = 25;
                break;
            case 2:
                minNewTrackDistance = 50;
                break;
            case 3:
                minNewTrackDistance = 100;
                break;
            default:
                minNewTrackDistance = 25;
        }

        return minNewTrackDistance;
    }

    /**
     * Reads the same key as getGPSTrackingMaxSpeedFromPrefs. Choice 0 gives 5, 1 gives 2, and 2, 3
     * or any other number gives 1, so the interval falls as the choice rises.
     */
    public static int getGpsTrackingInterval(Activity activity) {
        int gpsTrackingInterval;

        switch (Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "gpstrackingSnelheidsbegrenzingPref", "0"))) {
            case 0:
                gpsTrackingInterval = 5;
                break;
            case 1:
                gpsTrackingInterval = 2;
                break;
            default:
                gpsTrackingInterval = 1;
        }

        return gpsTrackingInterval;
    }
}
