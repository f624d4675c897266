/*
 * Stores one boolean flag per species group in the "SoortgroepPrefs" preference file, plus a
 * combined string "alleActieveGroepenPref" that holds a dash-wrapped code for each flag that is
 * set. Flag writers only change the flags, so persistAlleActieveGroepenPref must run afterwards
 * for the combined string to match them. isActieveGroep, getSelectedGroepenAsPrettyString and
 * initStartupTheme all read that combined string. Static methods take the Activity on each call,
 * while instance methods use the one given at construction. initStartupTheme turns the combined
 * string into a theme code in the default preference file.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.domain.Soortgroep;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that can be used to persist and retrieve preferences regarding Soortgroepen.
 */
public class SoortgroepPrefs {

    /**
     * Used by the instance readers and writers and by clearStatusAlleSoortgroepen.
     */
    private Activity activity;

    public SoortgroepPrefs(Activity activity) {
        this.activity = activity;
    }

    public SoortgroepPrefs(Activity activity, boolean resetSettings) {
        // Assigned before the reset below, because clearStatusAlleSoortgroepen writes through this
        // field.
        this.activity = activity;

        // With resetSettings true, all six flags and the combined string are emptied when the
        // object is created.
        if (resetSettings) {
            clearStatusAlleSoortgroepen();
        }
    }

    /**
     * Set the startup color on the basis of the relevant preference
     * @param activity
     */
    public static void initStartupTheme(Activity activity) {

        // Reads the combined string; it is empty if it was never written.
        String tmp = retrieveAlleActieveGroepenPref(activity);

        // remove '-', if any. A '-' will make the remaining string be seen as more than one group.
        tmp = StringUtils.remove(tmp, '-');

        // After the dashes are removed, "-P-" becomes "P" (one letter, so theme "P") and
        // "-CEFGHMW-" becomes "CEFGHMW" (kept as is). "-B--V-" becomes "BV" and "" stays empty, so
        // both fall through to the planten theme.
        if (tmp.length() == 1 || tmp.equals("CEFGHMW")) {

            // The result goes to the default preference file, not to "SoortgroepPrefs".
            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity,
                    "appThemePref", tmp);

        } else {

            // if nothing can be said, or more than one soortgroep is set, always go with planten
            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity,
                    "appThemePref", SoortgroepEnum.PLANTEN.getSoortgroepid());

        }
    }

    /**
     * Returns the mossen flag alone; the korstmossen flag is not read here.
     */
    public static boolean retrieveSoortgroepAlleMossenPref(Activity activity) {
        boolean pref = retrieveSoortgroepMossenPref(activity);
        return pref;
    }

    /**
     * Every flag reader defaults to false for a key that was never stored.
     */
    private static boolean retrieveSoortgroepMossenPref(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepMossenPref", false);
    }

    private static boolean retrieveSoortgroepKorstmossenPref(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepKorstmossenPref", false);
    }

    public static boolean retrieveSoortgroepPaddenstoelenPref(Activity activity) {
		return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
				"soortgroepPaddenstoelenPref", false);
	}

	public static boolean retrieveSoortgroepPlantenPref(Activity activity) {
		return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
				"soortgroepPlantenPref", false);
	}

	public static boolean retrieveSoortgroepWeekdierenPref(Activity activity) {
		return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
				"soortgroepWeekdierenPref", false);
	}

    public static boolean retrieveSoortgroepAnemoonPref(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity, "soortgroepAnemoonPref", false);
    }

    /**
     * The empty-string default means a missing combined string matches no group in the checks that
     * use it.
     */
    public static String retrieveAlleActieveGroepenPref(Activity activity) {
        return PreferencesUtil.getStringPrefValue("SoortgroepPrefs", activity, "alleActieveGroepenPref", StringUtils.EMPTY);
    }

    /**
     * A non-null selectedGroepAsString is mapped directly, and any value not listed, such as "V"
     * or "B" alone, returns "Planten". A null value falls back to the stored combined string.
     */
    public static String getSelectedGroepenAsPrettyString(Activity activity, String selectedGroepAsString) {

        if (selectedGroepAsString != null) {

            // check if specified soortgroep is the anemoon group (ie CEFGHMW)
            if (selectedGroepAsString.equals("CEFGHMW")) {
                return "Anemoon";
            }

            // check if specified soortgroep is the mosses/lichens group (ie BL)
            if (selectedGroepAsString.equals("BL")) {
                return "(Korst)mossen";
            }

            // if not, return name of the specified group
            if (selectedGroepAsString.equals("S")) {
                return "Weekdieren";
            } else if (selectedGroepAsString.equals("P")) {
                return "Paddenstoelen";
            } else {
                return "Planten";
            }
        }

        // determine which soortgroepen are active and return as clear textual representation
        String s = retrieveAlleActieveGroepenPref(activity);

        // Uses exact equality, so only a single active group gets a name. "-B--L-" (mossen and
        // korstmossen both set) does not match "-B-" or "-L-" and returns "Alle".
        if (s.equals("-B-") || s.equals("-L-")) {
            return "(Korst)mossen";
        } else if (s.equals("-P-")) {
            return "Paddenstoelen";
        } else if (s.equals("-S-")) {
            return "Weekdieren";
        } else if (s.equals("-V-")) {
            return "Planten";
        } else if (s.equals("-CEFGHMW-")) {
            return "Anemoon";
        } else {
            // Reached for an empty combined string and for any combination of groups.
            return "Alle";
        }
    }

    /**
     * The key must be one of the six flag keys for the readers in this class to see the value.
     */
    public static void persistSoortgroepPref(Activity activity, String prefKey, boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity, prefKey, value);
    }

    /**
     * Maps a group id to its flag key. An id matching none of the branches writes nothing.
     */
    public static void persistSoortgroepPref(Activity activity, Soortgroep sg, boolean selected) {
        if (sg.getGroepid().equals("B")) {
            persistSoortgroepPref(activity, "soortgroepMossenPref", selected);
        } else if (sg.getGroepid().equals("L")) {
            persistSoortgroepPref(activity, "soortgroepKorstmossenPref", selected);
        } else if (sg.getGroepid().equals("P")) {
            persistSoortgroepPref(activity, "soortgroepPaddenstoelenPref", selected);
        } else if (sg.getGroepid().equals("V")) {
            persistSoortgroepPref(activity, "soortgroepPlantenPref", selected);
        } else if (sg.getGroepid().equals("S")) {
            persistSoortgroepPref(activity, "soortgroepWeekdierenPref", selected);
        } else if (StringUtils.contains("CEFGHMW", sg.getGroepid())) {
            persistSoortgroepPref(activity, "soortgroepAnemoonPref", selected);
        }
    }

    /**
     * Reads the six flags directly, so the result does not depend on persistAlleActieveGroepenPref
     * having been called.
     */
    public static boolean hasActieveSoortGroepen(Activity activity) {
        return retrieveSoortgroepMossenPref(activity)
                || retrieveSoortgroepKorstmossenPref(activity)
                || retrieveSoortgroepPaddenstoelenPref(activity)
                || retrieveSoortgroepPlantenPref(activity)
                || retrieveSoortgroepWeekdierenPref(activity)
                || retrieveSoortgroepAnemoonPref(activity);
    }

    /**
     * Rebuilds and overwrites the combined string in a fixed order (B, L, P, S, CEFGHMW, V). For
     * example, mossen and planten set gives "-B--V-", and no flags set gives "".
     */
    public static void persistAlleActieveGroepenPref(Activity activity) {

        StringBuilder result = new StringBuilder(StringUtils.EMPTY);

        if (retrieveSoortgroepMossenPref(activity)) {
            result.append("-B-");
        }
        if (retrieveSoortgroepKorstmossenPref(activity)) {
            result.append("-L-");
        }
        if (retrieveSoortgroepPaddenstoelenPref(activity)) {
            result.append("-P-");
        }
        if (retrieveSoortgroepWeekdierenPref(activity)) {
            result.append("-S-");
        }
        if (retrieveSoortgroepAnemoonPref(activity)) {
            result.append("-CEFGHMW-");
        }
        // Planten is appended last whatever order the flags were set in.
        if (retrieveSoortgroepPlantenPref(activity)) {
            result.append("-V-");
        }

        PreferencesUtil.setStringPrefValue("SoortgroepPrefs", activity, "alleActieveGroepenPref", result.toString());
    }

    /**
     * Case-insensitive substring search for "-" + id + "-". "v" matches "-V-", but "G" does not
     * match "-CEFGHMW-"; the anemoon group only matches with the full id "CEFGHMW".
     */
    public static boolean isActieveGroep(Activity activity, String soortgroepid) {

        String groepen = PreferencesUtil.getStringPrefValue("SoortgroepPrefs", activity, "alleActieveGroepenPref", "");
        return StringUtils.containsIgnoreCase(groepen, "-" + soortgroepid + "-");

    }

    /**
     * Resets all six flags and empties the combined string, so isActieveGroep finds nothing
     * afterwards.
     */
    private void clearStatusAlleSoortgroepen() {
        persistSoortgroepPref(activity, "soortgroepMossenPref", false);
        persistSoortgroepPref(activity, "soortgroepKorstmossenPref", false);
        persistSoortgroepPref(activity, "soortgroepPaddenstoelenPref", false);
        persistSoortgroepPref(activity, "soortgroepPlantenPref", false);
        persistSoortgroepPref(activity, "soortgroepWeekdierenPref", false);
        persistSoortgroepPref(activity, "soortgroepAnemoonPref", false);

        PreferencesUtil.setStringPrefValue("SoortgroepPrefs", activity, "alleActieveGroepenPref", StringUtils.EMPTY);
    }

    /**
     * Builds the key from the name, for example "Planten" gives "soortgroepPlantenPref". The name
     * must match the key's casing exactly, otherwise the false default is returned.
     */
    public static boolean retrieveSoortgroepPref(Activity activity, String soortgroep) {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroep" + soortgroep + "Pref", false);
    }

    /**
     * The instance readers below use the same keys as the static ones, but through the stored
     * activity.
     */
    public boolean retrieveSoortgroepKorstmossenPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity, "soortgroepKorstmossenPref", false);
    }

    public boolean retrieveSoortgroepMossenPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity, "soortgroepMossenPref", false);
    }

    public boolean retrieveSoortgroepPaddenstoelenPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepPaddenstoelenPref", false);
    }

    public boolean retrieveSoortgroepPlantenPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepPlantenPref", false);
    }

    public boolean retrieveSoortgroepWeekdierenPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepWeekdierenPref", false);
    }

    public boolean retrieveSoortgroepAnemoonPref() {
        return PreferencesUtil.getBooleanPrefValue("SoortgroepPrefs", activity, "soortgroepAnemoonPref", false);
    }

    private String retrieveAlleActieveGroepenPref() {
        return PreferencesUtil.getStringPrefValue("SoortgroepPrefs", activity, "alleActieveGroepenPref", "");
    }

    /**
     * The instance writers change one flag only; the combined string stays stale until
     * persistAlleActieveGroepenPref is called.
     */
    public void persistSoortgroepKorstmossenPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepKorstmossenPref", value);
    }

    public void persistSoortgroepMossenPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepMossenPref", value);
    }

    public void persistSoortgroepPaddenstoelenPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepPaddenstoelenPref", value);
    }

    public void persistSoortgroepPlantenPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepPlantenPref", value);
    }

    public void persistSoortgroepWeekdierenPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity,
                "soortgroepWeekdierenPref", value);
    }

    public void persistSoortgroepAnemoonPref(boolean value) {
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", activity, "soortgroepAnemoonPref", value);
    }

}
