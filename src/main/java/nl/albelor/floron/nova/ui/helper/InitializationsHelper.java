/*
 * Resets observation state kept in named preference stores and removes old visit days through the
 * DAO layer. Every method is static and takes the activity as the context for the preference and
 * DAO calls.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;

import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.PreferencesUtil;

public class InitializationsHelper {

    /**
     * Reads the edit-mode flag before clearing it. Reversing that order would make the GPS-lock
     * reset below never run.
     */
    public static void initNieuweWaarneming(Activity activity) {
        // in wijzigenmodus wordt ook de gps-lockstatus gereset
        boolean wijzigenmodus = PreferencesUtil.getBooleanPrefValue("ManagingPrefs",
                activity, "wijzigenModusPref", false);
        if (wijzigenmodus) {
            initGpsLockStatusWaarneming(activity);
        }
        // wijzigenmodus altijd uitzetten
        PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity,
                "wijzigenModusPref", false);

        // het onderhanden zijnde object wordt opgeschoond
        Waarneming onderHanden = new Waarneming();
        // Replaces the stored in-progress observation with an empty Waarneming.
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(activity, onderHanden);
    }

    public static void initGpsLockStatusWaarneming(Activity activity) {
        PreferencesUtil.setStringPrefValue("LocatiePrefs", activity,
                "gpslockstatusPref", "0");
    }

    /**
     * Resets the GPS lock after initNieuweWaarneming, so at startup it is always reset, even when
     * edit mode was off; with edit mode on it is written twice, to the same value.
     */
    public static void initWaarnemingStartup(Activity activity) {
        initNieuweWaarneming(activity);
        initGpsLockStatusWaarneming(activity);
    }

    /**
     * Delegates directly to BezoekdagDAO.
     */
    public static void verwijderOudeBezoekdagen(Activity activity) {
        BezoekdagDAO.verwijderOudeBezoekdagen(activity);
    }

}
