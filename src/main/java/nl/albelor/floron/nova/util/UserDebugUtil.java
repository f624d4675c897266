/*
 * Shows a long coloured info toast only when the observer number stored for this device matches a
 * given number or equals the fixed number "3981". The single-number overload checks one value, and
 * the array overload stops at the first match so the toast appears at most once.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.widget.Toast;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.ui.helper.Toaster;

import org.apache.commons.lang3.StringUtils;

class UserDebugUtil {

  public static void showToastmessageToUser(Activity thisact, String usernumber, String boodschap) {
    String waarnemernummer = CrashlyticsUtil.getWaarnemernummer(thisact);

    if (StringUtils.equals(waarnemernummer, usernumber) || StringUtils.equals(waarnemernummer, "3981")) {
      Toaster.showColoredToast(thisact, 1, 16, boodschap, Toast.LENGTH_LONG, R.drawable.background_info);
    }
  }

  public static void showToastmessageToUser(Activity thisact, String[] usernumbers, String boodschap) {
    String waarnemernummer = CrashlyticsUtil.getWaarnemernummer(thisact);

    // An empty array never enters the loop, so no toast is shown, even for the fixed number.
    for (int i = 0; i < usernumbers.length; i++) {
      if (StringUtils.equals(waarnemernummer, usernumbers[i]) || StringUtils.equals(waarnemernummer, "3981")) {
        Toaster.showColoredToast(thisact, 1, 16, boodschap, Toast.LENGTH_LONG, R.drawable.background_info);
        break;
      }
    }
  }
}
