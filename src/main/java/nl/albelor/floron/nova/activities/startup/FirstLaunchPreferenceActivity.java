/*
 * Shows the first-launch settings screen and, when the user presses back, decides whether those
 * settings are complete and the atlas login works before the screen may close. The activity stores
 * the shared preferences in a static field before adding the fragment. The fragment registers a
 * change listener on them, keeps each preference's summary and title marker in step with its
 * value, and keeps the login and password preference objects in static fields.
 * checkAllPreferencesSet reads the stored values back, runs the login check and re-titles those
 * same two preferences from its outcome; onDestroy then clears both references.
 */
package nl.albelor.floron.nova.activities.startup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class FirstLaunchPreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static so that the nested fragment can register its listener on it, which means it must be
     * assigned before the fragment's onCreate runs.
     */
    private static SharedPreferences prefs;
    /**
     * Set by the fragment when it handles the login and password entries, and read by
     * checkAllPreferencesSet to re-title them after a login check; both are cleared in onDestroy.
     */
    private static Preference loginnaamPreference;
    private static Preference wachtwoordPreference;

    private static boolean isEmailValid(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);

        // With readAgain false, the XML defaults are written only if they were not applied before,
        // so values the user entered on an earlier launch stay.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_first_launch, false);
        OrientationUtils.selectLockOrientation(this, MainPrefs.retrieveSchermorientatieModusPref(this));
        // Assigned before the fragment transaction, whose commit runs later, so the fragment finds
        // it set when it registers its listener.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getFragmentManager()
              .beginTransaction()
              .replace(android.R.id.content, new MyPreferenceFragment())
              .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginnaamPreference = null;
        wachtwoordPreference = null;
    }

    /**
     * super is not called, so back never closes the screen by itself; it closes only when
     * setReturnIntent reaches finish().
     */
    @Override
    public void onBackPressed() {
        setReturnIntent();
    }

    private void setReturnIntent() {
        Intent returnIntent = new Intent();
        // 1 or any unlisted code, such as a 200 response, sets RESULT_OK and finishes; 0, 400 and
        // -1 show an error toast and keep the screen open.
        int allPreferencesCheck = checkAllPreferencesSet();
        if (allPreferencesCheck == 1) {
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (allPreferencesCheck == 0) {
            setResult(RESULT_CANCELED, returnIntent);
            Toaster.showColoredToast(getApplicationContext(), 1, 1,
                    getApplicationContext().getResources().getString(R.string.msg_aanmelden_verspreidingsatlas_onvolledig),
                    1, R.drawable.background_error);
        } else if (allPreferencesCheck == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Reached after checkAllPreferencesSet has already marked both login titles as
            // rejected; no result is set and the screen stays open.
            Toaster.showColoredToast(getApplicationContext(), 1, 1,
                    getApplicationContext().getResources().getString(R.string.msg_aanmelden_verspreidingsatlas_onjuist),
                    1, R.drawable.background_error);
        } else if (allPreferencesCheck == -1) {
            Toaster.showColoredToast(getApplicationContext(), 1, 1,
                    getApplicationContext().getResources().getString(R.string.msg_aanmelden_verspreidingsatlas_geen_connectie),
                    1, R.drawable.background_error);
        } else {
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * Controleer of alle instellingen ingevuld zijn en controleer dan de inloggegevens.
     *
     * @return 0 als niet alle instellingen ingevuld zijn, anders de uitkomst van de logincontrole.
     */
    private int checkAllPreferencesSet() {
        // Counts how many of the four required text settings hold a real value.
        int returnval = 0;

        String waarnemerNaamValue = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                this,
                "waarnemerNaamPref",
                "onbekend");

        String emailadresValue = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                this,
                "emailadresPref",
                "onbekend"
        );

        String loginnaamValue = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                this,
                "loginnaamVerspreidingsatlasPref",
                "onbekend"
        );

        String wachtwoordValue = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                this,
                "wachtwoordVerspreidingsatlasPref",
                "onbekend"
        );

        // A value counts when it is non-empty and not "onbekend", the default returned when the
        // key is unset. The observer number is not part of this check. Example: name, e-mail and
        // login set but password empty gives 3, so the flag is stored false and 0 is returned.
        if (!StringUtils.isEmpty(waarnemerNaamValue) && !StringUtils.equals(waarnemerNaamValue, "onbekend")) {
            returnval++;
        }
        if (!StringUtils.isEmpty(emailadresValue) && !StringUtils.equals(emailadresValue, "onbekend")) {
            returnval++;
        }
        if (!StringUtils.isEmpty(loginnaamValue) && !StringUtils.equals(loginnaamValue, "onbekend")) {
            returnval++;
        }
        if (!StringUtils.isEmpty(wachtwoordValue) && !StringUtils.equals(wachtwoordValue, "onbekend")) {
            returnval++;
        }
        if (returnval == 4) {
            // The flag is stored true as soon as all four values are filled, before the login
            // check and whatever its outcome.
            PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, this,
                    "initLaunchSettingsPref", true);
            // check verspreidingsatlas login:
            int responseCode = NetworkUtil.checkLoginCredentialsFromPrefs(this);
            // A 400 response appends the marker parsed from hex 2715, the same one the fragment
            // uses for an invalid e-mail address, to both the login and the password titles.
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                String loginNaamTitle = getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2715", 16);
                loginnaamPreference.setTitle(loginNaamTitle);
                String wwTitle = getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2715", 16);
                wachtwoordPreference.setTitle(wwTitle);
            } else if (responseCode == -1) {
                // -1 appends " ?" to both titles; the fragment replaces these suffixes the next
                // time either field is edited.
                loginnaamPreference.setTitle(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title) + " ?");
                wachtwoordPreference.setTitle(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title) + " ?");
            }
            // The response code itself becomes the result, so setReturnIntent maps it to a toast
            // or to closing the screen.
            returnval = responseCode;
        } else {
            PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, this,
                    "initLaunchSettingsPref", false);
            returnval = 0;
        }
        return returnval;
    }

    /**
     * Builds the preference list from the same XML and refreshes summaries and titles, both at
     * start and on every change.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        private SharedPreferences.OnSharedPreferenceChangeListener listener;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_first_launch);

            // Kept in a field because SharedPreferences holds its registered listeners only
            // weakly; a local would be collected and updates would stop.
            listener =
                    new SharedPreferences.OnSharedPreferenceChangeListener() {
                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                            // findPreference returns null for keys not shown on this screen;
                            // updatePrefSummary then matches no instanceof check and does nothing.
                            updatePrefSummary(findPreference(key));
                        }
                    };

            // The listener is held in a field, since SharedPreferences keeps registered
            // listeners weakly.
            prefs.registerOnSharedPreferenceChangeListener(listener);

            PreferenceScreen preferenceScreen = this.getPreferenceScreen();
            // Performs a click on the first item of the screen's list, so that preference acts at
            // once when the screen opens, for example by opening its edit dialog.
            preferenceScreen.onItemClick(null, null, 0, 0L);

            // Walks the whole tree: a group recurses into each child, and each leaf gets its
            // summary and title refreshed once.
            initSummary(preferenceScreen);

        }

        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) p;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    initSummary(pGrp.getPreference(i));
                }
            } else {
                updatePrefSummary(p);
            }
        }

        private void updatePrefSummary(Preference p) {
            // A list preference shows the label of its selected entry rather than the stored
            // value.
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            }
            if (p instanceof EditTextPreference) {
                handleEditTextPreferences(p);
            }
            if (p instanceof MultiSelectListPreference) {
                try {
                    p.setSummary(((EditTextPreference) p).getText());
                } catch (java.lang.ClassCastException e) {
                    // geen EditTextPreference; summary blijft ongewijzigd
                }
            }
        }

        /**
         * Entries are told apart by checking whether the title contains the resource title rather
         * than equals it, because earlier calls may already have appended a marker or " ?" to the
         * title.
         */
        private void handleEditTextPreferences(Preference p) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            if (p.getTitle().toString().contains(getResources().getString(R.string.waarnemerNaamPref_title))) {
                // Empty or null text restores the resource summary and title, which drops any
                // marker added earlier.
                if (editTextPref.getText() != null && !editTextPref.getText().isEmpty()) {
                    p.setSummary(editTextPref.getText());
                    String waarnemerNaamTitle = getResources().getString(R.string.waarnemerNaamPref_title) + " " + (char) Integer.parseInt("2713", 16);
                    p.setTitle(waarnemerNaamTitle);
                } else {
                    p.setSummary(getResources().getString(R.string.waarnemerNaamPref_summary));
                    p.setTitle(getResources().getString(R.string.waarnemerNaamPref_title));
                }
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.emailadresPref_title))) {
                if (editTextPref.getText() != null && !editTextPref.getText().isEmpty()) {
                    // A filled e-mail address always shows as the summary; the regex only decides
                    // whether the title gets the 2713 marker or the 2715 marker.
                    if (isEmailValid(editTextPref.getText())) {
                        p.setSummary(editTextPref.getText());
                        String emailTitle = getResources().getString(R.string.emailadresPref_title) + " " + (char) Integer.parseInt("2713", 16);
                        p.setTitle(emailTitle);
                    } else {
                        p.setSummary(editTextPref.getText());
                        String emailTitle = getResources().getString(R.string.emailadresPref_title) + " " + (char) Integer.parseInt("2715", 16);
                        p.setTitle(emailTitle);
                    }
                } else {
                    p.setSummary(getResources().getString(R.string.emailadresPref_summary));
                    p.setTitle(getResources().getString(R.string.emailadresPref_title));
                }
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title))) {
                // Stored so that checkAllPreferencesSet and the password branch can re-title this
                // entry later.
                loginnaamPreference = p;
                if (editTextPref.getText() != null && !editTextPref.getText().isEmpty()) {
                    p.setSummary(editTextPref.getText());
                    String emailTitle = getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2713", 16);
                    p.setTitle(emailTitle);

                    // The password counts as filled when its summary is the six-asterisk mask,
                    // which only the password branch below sets.
                    if (wachtwoordPreference != null && StringUtils.equals(wachtwoordPreference.getSummary(), "******")) {
                        String emailTitle2 = getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2713", 16);
                        wachtwoordPreference.setTitle(emailTitle2);
                    }
                } else {
                    p.setSummary(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_summary));
                    p.setTitle(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title));
                }
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title))) {
                wachtwoordPreference = p;
                if (editTextPref.getText() != null && !editTextPref.getText().isEmpty()) {
                    // The summary shows a fixed mask instead of the text, so the password itself
                    // never appears on screen.
                    p.setSummary("******");
                    String wachtwoordTitle = getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2713", 16);
                    p.setTitle(wachtwoordTitle);

                    // Re-marks the login title as well, replacing a 2715 marker or " ?" that a
                    // failed login check may have left on it.
                    if (loginnaamPreference != null) {
                        String emailTitle2 = getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title) + " " + (char) Integer.parseInt("2713", 16);
                        loginnaamPreference.setTitle(emailTitle2);
                    }
                } else {
                    p.setSummary(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_summary));
                    p.setTitle(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title));
                }
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.floronWaarnemerNummerPref_title))) {
                if (editTextPref.getText() != null && !editTextPref.getText().isEmpty()) {
                    p.setSummary(editTextPref.getText());
                    String waarnemerNummerTitle = getResources().getString(R.string.floronWaarnemerNummerPref_title) + " " + (char) Integer.parseInt("2713", 16);
                    p.setTitle(waarnemerNummerTitle);
                } else {
                    p.setSummary(getResources().getString(R.string.floronWaarnemerNummerPref_summary));
                    p.setTitle(getResources().getString(R.string.floronWaarnemerNummerPref_title));
                }
            } else {
                // Any other edit-text preference simply shows its current text as the summary.
                p.setSummary(editTextPref.getText());
            }
        }

    }
}
