/*
 * Reads and writes the tally-list sort order as a string preference under the key
 * "streeplijstSorteringPref", converting between the stored type string and
 * StreeplijstSorteringEnum.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

class StreeplijstSorteerAdjuster {

    public static StreeplijstSorteringEnum getStreeplijstSorteringFromPrefs(Activity activity) {

        // When nothing is stored, the default is the string form of TIJDLAATSTEBOVENAAAN, which
        // findSorteringByType then turns back into an enum value.
        StreeplijstSorteringEnum sorteringEnum = StreeplijstSorteringEnum.findSorteringByType(
                PreferencesUtil.getStringPrefValue(
                        null,
                        activity,
                        "streeplijstSorteringPref",
                        String.valueOf(StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN)
                )
        );

        return sorteringEnum;
    }

    public static void storeStreeplijstSorteringInPrefs(Activity activity, StreeplijstSorteringEnum sortering) {
        // Stores getType(), the form findSorteringByType reads back; sortering must not be null.
        PreferencesUtil.setStringPrefValue(
                AppConstants.DEFAULTPREFS,
                activity,
                "streeplijstSorteringPref",
                sortering.getType()
        );
    }

}
