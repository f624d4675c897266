package nl.albelor.floron.nova.util;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;

import org.apache.commons.lang3.StringUtils;

class UserUtil {


  /**
   * Check of het ingestelde waarnemernummer dat van de superuser is.
   *
   * @param thisact is de prefs.xml activiteit
   * @return true als het waarnemernummer dat van de superuser is
   */
  public static boolean isSuperuser(Activity thisact) {
    // The default "0" means an unset preference never counts as superuser.
    String waarnemernummer = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, thisact, "floronWaarnemerNummerPref", "0");
    boolean utFavoriet = false;
    if (!StringUtils.isEmpty(waarnemernummer)) {
      // Only the observer number "3981" is taken as superuser.
      if (StringUtils.equals(waarnemernummer, "3981")) {
        utFavoriet = true;
      }
    }
    return utFavoriet;
  }

}
