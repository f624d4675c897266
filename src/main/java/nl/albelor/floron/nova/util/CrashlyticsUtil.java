/*
 * Reads the observer's number, e-mail address and name from the default shared preferences and
 * attaches them to Crashlytics reports as user identifier, e-mail and name. logUser sets all three
 * at once, and each getter falls back to a fixed default when the preference is unset.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

import nl.albelor.floron.nova.constants.AppConstants;

import org.apache.commons.lang3.StringUtils;

public class CrashlyticsUtil {

    public static void logUser(Activity activity) {
        Crashlytics.setUserIdentifier(getWaarnemernummer(activity));
        Crashlytics.setUserEmail(getEmailadres(activity));
        Crashlytics.setUserName(getWaaarnemerNaam(activity));
    }

    public static String getWaaarnemerNaam(Activity activity) {
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "waarnemerNaamPref", "waarnemer");
    }

    public static String getWaarnemernummer(Activity activity) {
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "floronWaarnemerNummerPref","0");
    }

    public static String getEmailadres(Activity activity) {
        String emailPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "emailadresPref", "waarnemer@company.example");
        // The stored preference is compared with the same placeholder used as the default. While
        // that placeholder is still in place, a fixed support address is reported instead of the
        // observer's own.
        return StringUtils.equals(emailPref, "waarnemer@company.example") ? "support@company.example" : emailPref;
    }
}
