/*
 * Shows the app's settings screen and keeps its preference entries, their summaries and the app's
 * stored state in step with what the user changes. The activity applies theme and orientation,
 * holds a wake lock while it is visible, and hosts a nested fragment that inflates the preference
 * tree from XML. The fragment walks that tree once in onCreate to fill summaries and sync
 * checkboxes. After that, three shared-preference listeners, registered only between onResume and
 * onPause, react to each later change. Checkbox changes grey out dependent entries, species-group
 * checkboxes start a download or clear local tables, login edits are checked remotely, and an
 * edition switch prunes options and restarts the app; static fields carry the activity, listeners,
 * edition, login baseline and the checkbox awaiting a download result.
 */
package nl.albelor.floron.nova.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Map;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.interfaces.SoortgroepenDownloadTaskDelegate;
import nl.albelor.floron.nova.model.common.NovaEditionEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Soortgroep;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.RebootApp;
import nl.albelor.floron.nova.util.ThemeUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the shared-preference listener with an empty body and the download delegate, whose
 * two-argument completion method is the only one with logic; the change handling itself lives in
 * the fragment's lambda listeners.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        SoortgroepenDownloadTaskDelegate {

    /**
     * Created in the fragment's onCreate, then registered and unregistered as a group in its
     * onResume and onPause, so every change to the screen's SharedPreferences reaches all three.
     * Holding them in fields matters because SharedPreferences keeps registered listeners only
     * weakly, so an unreferenced lambda could be collected while still registered.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener, novaEditionListener, novaRequireRebootListener;
    /**
     * Edition parsed from novaEditionPref during the initial tree walk. A listener-driven change
     * that parses to this same edition is ignored, so only a real switch prunes options and
     * restarts the app.
     */
    private static NovaEditionEnum novaEditionCurrent;
    /**
     * Set to the newest instance in onCreate before the fragment is attached. The static fragment
     * and the static helper use it as their Context and UI-thread handle, so it must be assigned
     * before any of them runs.
     */
    private static Activity activity;
    /**
     * Each holds the login name followed directly by the password, with 'onbekend' for an unset
     * field. The before value is the baseline taken during the initial walk; the after value is
     * recomputed on each login or password edit, and any difference triggers a remote credential
     * check.
     */
    private static String loginstringBefore = "", loginstringAfter = "";
    /**
     * Type chosen in onCreate, acquired in onResume and released in onPause, so it is held only
     * while this screen is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Label passed to PowerManager for whichever of the two lock types this screen creates.
     */
    private static final String TAG = "nl.albelor.floron.plantobs.ScreenOnWakeLocPreferenceActivity.WAKE_LOCK_TAG";

    /**
     * Has no body; the shown code never registers the activity itself, so preference changes are
     * handled only by the fragment's three listeners.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before the fragment transaction below, because the fragment's onCreate reads the
        // static activity to fetch the active-groups string.
        activity = this;
        // Theme and orientation lock are applied before super.onCreate, so the window and the
        // fragment's views are created with them. A later change of either pref takes effect only
        // through the app restart in doRebootForPref.
        ThemeUtil.setAppPrefTheme(this);
        OrientationUtils.selectLockOrientation(this, MainPrefs.retrieveSchermorientatieModusPref(this));
        // With readAgain false, the XML defaults are written only if they were never written
        // before, so values the user already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Read from the default preferences group with false as the fallback when the key is
        // absent.
        boolean screenOn = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, this, "standbyModusPref", false);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With standby mode on, only a partial lock is taken, which keeps the CPU running but lets
        // the screen turn off; otherwise a screen-bright lock keeps the display lit while settings
        // are open. The type is fixed per instance, so a new standbyModusPref value relies on the
        // restart done in doRebootForPref.
        if (screenOn)
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        else wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);

        // Runs after the theme is set; the fragment is then swapped into the content view and
        // holds the whole preference tree.
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Only delegates; nested preference screens open as dialogs, and their keys are left to
        // default handling in initializeActionBar.
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the acquire in onResume. Wake locks are reference counted by default, so each
        // resume and pause pair leaves the count where it started.
        wakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired without a timeout, so the lock stays held until the matching release in
        // onPause.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        // Only delegates; the fragment's listeners are already detached in its onPause.
        super.onDestroy();
    }

    /**
     * Single-argument variant required by the delegate interface; it does nothing here, and the
     * two-argument variant below handles the result.
     */
    @Override
    public void taskSoortgroepenDownloadCompletionResult(boolean isValidResult) {
    }

    /**
     * Success updates the pending checkbox and persists the group as active. Failure unticks the
     * pending checkbox and shows an error toast.
     */
    @Override
    public void taskSoortgroepenDownloadCompletionResult(boolean isValidResult, String additionalMessage) {
        if (isValidResult) {
            // Posts the work to the UI thread, where preferences and toasts must be touched, so
            // this callback may be delivered from any thread.
            activity.runOnUiThread(() -> {
                // soortgroepCheckboxPref is the checkbox that started the most recent install.
                // additionalMessage is placed in front of the fixed text, so a message of 1200
                // gives '1200 soorten geïnstalleerd'.
                if (soortgroepCheckboxPref != null)
                    soortgroepCheckboxPref.setSummary(additionalMessage + " soorten geïnstalleerd");
                // Stores this group as active under the checkbox's key, then refreshes the
                // combined active-groups value that verwijderSoortgroep and the fragment read
                // back.
                SoortgroepPrefs.persistSoortgroepPref(activity, soortgroepCheckboxPref.getKey(), true);
                SoortgroepPrefs.persistAlleActieveGroepenPref(activity);
            });
        } else {
            // On failure, the tick the user set is taken back. While the fragment is resumed,
            // setChecked also persists false and re-enters updatePrefSummary. There, an unticked
            // box for a group still marked 'nee' takes no action.
            activity.runOnUiThread(() -> {
                if (soortgroepCheckboxPref != null)
                    soortgroepCheckboxPref.setChecked(false);
                Toaster.showColoredToast(activity, 1, 1,
                        activity.getResources().getString(R.string.msg_download_soortgroepen_mislukt),
                        1, R.drawable.background_error);
            });
        }
    }

    /**
     * Also required by the delegate interface and left empty here.
     */
    @Override
    public void taskSoortgroepenDownloadCompletionResultFinished(boolean isValidResult) {
    }

    /**
     * Static slot shared between the fragment, which sets it in installeerSoortgroep, and the
     * activity's completion callback. Only one pending checkbox is held, so starting a second
     * install before the first reports replaces it.
     */
    private static CheckBoxPreference soortgroepCheckboxPref;

    /**
     * As a static nested class it can be recreated by the framework with its no-argument
     * constructor. It reaches the hosting activity through the static activity field, not through
     * an outer instance.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        /**
         * True while checkbox states are being copied from the database. It turns false once every
         * group listed in alleActieveSoortgroepen has been matched. After that, a checkbox's state
         * is treated as a user request to install or remove that group.
         */
        boolean firsttimeCheckboxesPrefShowup = true;
        String[] algmeneInstellingen = new String[]{
                "appHasDimSensorsPrefs",
        };
        String[] formulierInstellingen = new String[]{
                "toonAltijdDagformulierPref",
        };
        /**
         * Keys recoloured together when the spraakinvoer checkbox is visited; only the
         * CheckBoxPreference entries among them are also enabled or disabled.
         */
        String[] spraakInstellingen = new String[]{
                "spraakInvoerDictafoonfunctiePref",
                "spraakInvoerStartStopGeluidPref",
                "spraakInvoerAttentiesignaalPref",
                "spraakInvoerHerkenningGeslachtsnamenPref",
                "spraakInvoerBruteforceZoekenPref",
        };
        /**
         * Keys tied to the change-user-data checkbox. floronWaarnemerNummerPref among them is
         * always shown grey and disabled, and in the LITE edition every one of them is disabled.
         */
        String[] gebruikergegevensInstellingen = new String[]{
                "waarnemerNaamPref",
                "emailadresPref",
                "loginnaamVerspreidingsatlasPref",
                "wachtwoordVerspreidingsatlasPref",
                "floronWaarnemerNummerPref",
        };
        /**
         * Keys recoloured, made selectable or not, and for checkboxes enabled or not, according to
         * the one-click-save checkbox.
         */
        String[] snelleModusInstellingen = new String[]{
                "oneClickAcknowledgePref",
                "oneClickHideSavebuttonPref",
                "oneClickExcludeSpecialPref",
                "oneClickExcludeRarePref",
                "oneClickExcludeDoublesPref",
                "toonSnelleInvoerPopupAlertsPref",
        };
        /**
         * Keys governed by the GPS-tracking checkbox; only the ListPreference entries are enabled
         * or disabled and get a summary built from a label array.
         */
        String[] gpsTrackingInstellingen = new String[]{
                "gpstrackingOpnameniveauPref",
                "gpstrackingSnelheidsbegrenzingPref",
                "gpstrackingDaglijstPref",
                "gpstrackingGebiedslijstPref",
                "gpstrackingKmhlijstPref",
        };
        String[] soortgroepenInstellingen = new String[]{
                "soortgroepMossenPref",
                "soortgroepKorstmossenPref",
                "soortgroepPaddenstoelenPref",
                "soortgroepPlantenPref",
                "soortgroepWeekdierenPref",
                "soortgroepAnemoonPref",
        };
        String[] kaartInfoInstellingen = new String[]{
                "locatieAdresInfoPopupPref",
        };
        /**
         * Active-groups string copied in onCreate and used up during the first pass. Each matched
         * group's '-id-' segment is removed from it, and an empty result ends the first pass.
         */
        String alleActieveSoortgroepen;

        /**
         * Static, because it needs only the given screen and the static activity. For a nested
         * screen shown as a dialog, it turns on home-as-up, swaps in a white back arrow and makes
         * a tap on the up area dismiss the dialog.
         */
        static void initializeActionBar(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();
            // A screen that has not been opened as a dialog has none, and then nothing is changed.
            if (dialog != null) {
                dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
                View homeBtn = dialog.findViewById(android.R.id.home);
                // Returning false leaves every key, back included, to the dialog's default
                // handling.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> false);
                if (homeBtn != null) {
                    // Relies on the first child of the home view's parent being the arrow
                    // ImageView; the cast throws if the action bar layout is arranged otherwise.
                    ImageView backBtn = (ImageView) ((ViewGroup) homeBtn.getParent()).getChildAt(0);
                    Drawable d = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back_white_24dp);
                    backBtn.setImageDrawable(d);
                    View.OnClickListener dismissDialogClickListener = v -> dialog.dismiss();
                    // The click target depends on the layout around the home view. If home sits in
                    // a FrameLayout inside a LinearLayout, the LinearLayout gets the listener. A
                    // FrameLayout with any other parent gets it itself. Otherwise the home view
                    // does.
                    ViewParent homeBtnContainer = homeBtn.getParent();
                    if (homeBtnContainer instanceof FrameLayout) {
                        ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                        if (containerParent instanceof LinearLayout) {
                            containerParent.setOnClickListener(dismissDialogClickListener);
                        } else {
                            ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                        }
                    } else {
                        homeBtn.setOnClickListener(dismissDialogClickListener);
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the same XML whose defaults the activity wrote, so every key the handlers
            // look up by name must exist in it.
            addPreferencesFromResource(R.xml.preferences);
            // The run CEFGHMW, the same seven ids that removing the collector group resets, is
            // collapsed to C. That way the collector group counts as one entry when segments are
            // stripped during the first pass.
            alleActieveSoortgroepen = SoortgroepPrefs.retrieveAlleActieveGroepenPref(activity)
                    .replace("CEFGHMW", "C");

            // Each lambda looks up the changed key in this fragment. A key with no preference on
            // the screen gives null, which the handlers' instanceof checks pass over without
            // acting.
            listener = (sharedPreferences, key) -> updatePrefSummary(findPreference(key));
            novaEditionListener = (sharedPreferences, key) -> updateNovaEdition(findPreference(key));
            novaRequireRebootListener = (sharedPreferences, key) -> doRebootForPref(findPreference(key));

            // Runs in onCreate, before onResume registers the listeners, so the setChecked and
            // setSummary calls made during this walk do not feed back into the handlers.
            initSummary(getPreferenceScreen());
        }

        /**
         * Concatenates the stored name and password with no separator, each defaulting to
         * 'onbekend'. For example, name 'jan' and password 'x1' give 'janx1'. Only equality with
         * the baseline is ever tested.
         */
        private String getVerspreidingsAtlasLoginStringFromPrefs() {
            return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "loginnaamVerspreidingsatlasPref", "onbekend")
                    + PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "wachtwoordVerspreidingsatlasPref", "onbekend");
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            super.onPreferenceTreeClick(preferenceScreen, preference);
            // Only nested screens get the action-bar handling; every click returns false, whether
            // or not a screen was handled.
            if (preference instanceof PreferenceScreen) {
                PreferenceScreen nestedScreenPreference = (PreferenceScreen) preference;
                initializeActionBar(nestedScreenPreference);
            }
            return false;
        }

        /**
         * Depth-first walk over the preference tree that applies updatePrefSummary to each leaf;
         * groups themselves get no summary.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) p;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    Preference child = pGrp.getPreference(i);
                    initSummary(child);
                    // Handlers may remove the child just visited from this group, for example a
                    // pruned checkbox. The next child then moves into slot i, so i is stepped
                    // back. With children A, B, C and B removed at i=1, C now sits at index 1; i
                    // becomes 0 and the loop's increment returns to 1.
                    if (i < pGrp.getPreferenceCount() && pGrp.getPreference(i) != child) i--;
                }
            } else {
                updatePrefSummary(p);
            }
            // Re-taken at every node of the walk. When the walk ends, both values equal the stored
            // login, so only a later edit can make them differ.
            loginstringBefore = getVerspreidingsAtlasLoginStringFromPrefs();
            loginstringAfter = loginstringBefore;

            // The edition is an index stored as a string, defaulting to '0'; Integer.parseInt
            // throws NumberFormatException if the stored text is not numeric.
            novaEditionCurrent = NovaEditionEnum.findNovaEditionEnumByIndex(Integer.parseInt(PreferencesUtil.getStringPrefValue(null, activity, "novaEditionPref", "0")));
        }

        /**
         * Called by the edition listener for every changed key. It acts only on novaEditionPref,
         * passing userChanged true so that a real switch restarts the app.
         */
        private void updateNovaEdition(Preference pref) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                // Shows the chosen entry's label as summary, as updatePrefSummary also does for
                // the same change.
                pref.setSummary(listPref.getEntry());
                if (StringUtils.equals(pref.getKey(), "novaEditionPref")) {
                    handleNovaLiteInstellingen(listPref.getValue(), true);
                }
            }
        }

        /**
         * None of the four types checked is a subclass of another, so each preference takes at
         * most one branch; other types pass through unchanged.
         */
        private void updatePrefSummary(Preference p) {
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
                if (StringUtils.equals(p.getKey(), "novaEditionPref")) {
                    // userChanged false runs the LITE pruning with no early return and no restart.
                    // This path is taken during the initial walk and, alongside updateNovaEdition,
                    // on each later edition change.
                    handleNovaLiteInstellingen(listPref.getValue(), false);
                }
            }
            if (p instanceof EditTextPreference) {
                handleEditTextPreferences(p);
            }
            // Each checkbox handler first compares the checkbox title with its own string resource
            // and does nothing on a mismatch. Calling them all in sequence therefore lets only the
            // matching one act.
            if (p instanceof CheckBoxPreference) {
                handleAlgmeneInstellingen(p);
                handleFormulierInstellingen(p);
                handleStandaardOpmerkingen(p);
                handleGebruikergegevensPreferences(p);
                handleSpraakPreferences(p);
                handleSnelleModusPreferences(p);
                handleGPSTrackingPreferences(p);
                // Only keys starting with 'soortgroep' reach the species-group handler, which then
                // picks its block by title.
                if (StringUtils.startsWith(p.getKey(), "soortgroep"))
                    handleSoortgroepPreferences(p);
            }
            if (p instanceof MultiSelectListPreference) {
                MultiSelectListPreference editTextPref = (MultiSelectListPreference) p;
                p.setSummary(editTextPref.getSummary());
            }
        }

        /**
         * Starts an asynchronous download of one group and stores the checkbox in the static slot,
         * where the activity's completion callback finds it. The activity passed to the service is
         * also the download delegate.
         */
        private void installeerSoortgroep(CheckBoxPreference checkboxPref, String groepid) {
            soortgroepCheckboxPref = checkboxPref; // set static variable
            SoortegroepenDownloadService soortegroepenDownloadService = new SoortegroepenDownloadService(activity);
            soortegroepenDownloadService.doJSONSoortgroepenSingleDownloadAsync(groepid);
        }

        private void verwijderSoortgroep(CheckBoxPreference checkboxPref, Soortgroep soortgroep) {
            // eerst testen of dit niet de laatste actieve soortgroep is
            String alleSoortgroepenIncludingAnemoon = SoortgroepPrefs.retrieveAlleActieveGroepenPref(activity)
                    .replace("CEFGHMW", "C");
            // A length of exactly three is treated as one remaining group, such as one id between
            // two dashes like '-X-'. In that case the box is re-ticked and an info toast shown.
            // Re-ticking re-enters the handler with a ticked box for a group marked 'ja', which
            // matches neither action.
            if (alleSoortgroepenIncludingAnemoon.length() == 3) {
                checkboxPref.setChecked(true);
                Toaster.showColoredToast(activity, 1, 1,
                        activity.getResources().getString(R.string.msg_soortgroepen_minimaal_een_groep),
                        1, R.drawable.background_info);
            } else {
                // preferences bijwerken
                SoortgroepPrefs.persistSoortgroepPref(activity, checkboxPref.getKey(), false);
                // The group's own pref is written false first, then the combined active-groups
                // value is refreshed.
                SoortgroepPrefs.persistAlleActieveGroepenPref(activity);
                // soorttabel leegmaken
                if (soortgroep.getGroepid().equals("C")) {
                    // For the collector group 'C', the table cleared is the one named by
                    // SoortgroepEnum.ANEMOON, not the one in the passed record.
                    StamDAO.clearSoorttabel(activity, new Soortgroep(SoortgroepEnum.ANEMOON.getSoortgroepid(), SoortgroepEnum.ANEMOON.getSoortgroeptabel()));
                } else {
                    StamDAO.clearSoorttabel(activity, soortgroep);
                }
                // soortgroep/anemoon bijwerken naar inactief
                if (soortgroep.getGroepid().equals("C"))
                    for (final String sgid : new String[]{"C", "E", "F", "G", "H", "M", "W"}) {
                        // For 'C', each of the seven ids in the collector run is reset, matching
                        // the CEFGHMW collapse applied to the active-groups string; any other
                        // group resets only its own record.
                        final Soortgroep sgr = StamDAO.getSoortgroep(activity, sgid);
                        sgr.setGeselecteerd("nee"); // disable
                        sgr.setAantalentries(0);
                        sgr.setAantalsoorten(0);
                        // The 'nee' written here, together with the zeroed counts, is what
                        // handleSoortgroepPreferences later reads to treat the group as not
                        // installed.
                        sgr.setLaatstedownloadva("2000-01-01");
                        StamDAO.updateSoortgroep(activity, sgr);
                    }
                else {
                    final Soortgroep sgr = StamDAO.getSoortgroep(activity, soortgroep.getGroepid());
                    sgr.setGeselecteerd("nee"); // disable
                    sgr.setAantalentries(0);
                    sgr.setAantalsoorten(0);
                    sgr.setLaatstedownloadva("2000-01-01");
                    StamDAO.updateSoortgroep(activity, sgr);
                }
                // preference bijwerken
                checkboxPref.setSummary("niet geïnstalleerd");
                // The user has normally already unticked the box; setting it again keeps it in
                // line with the 'niet geïnstalleerd' summary.
                checkboxPref.setChecked(false);
                // Herbereken updatable status
                SoortegroepenDownloadService.valideerSoortgroepen(activity);
            }
        }

        /**
         * Six near-identical blocks, one per species-group checkbox, each chosen by comparing the
         * checkbox title with a string resource. During the first pass, a block copies the
         * database state into the box and its summary. Afterwards, a ticked box for a group marked
         * 'nee' installs it when the device is online, and an unticked box for a group marked 'ja'
         * removes it. Any other combination does nothing.
         */
        private void handleSoortgroepPreferences(Preference p) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            Soortgroep soortgroep = null;
            // MOSSEN
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_mossen_title))) {
                // Reads the group's database record: geselecteerd holds 'ja' or 'nee', and
                // aantalsoorten holds the count shown in the summary.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.MOSSEN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    // First pass: the box follows the database, not the other way round. During
                    // the initial walk no listeners are registered, so these setChecked calls
                    // start no install or removal.
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    // A tick for a group the database marks 'nee' means the user asked to install
                    // it.
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        if (NetworkUtil.heeftInternetToegang(activity)) {
                            installeerSoortgroep(checkboxPref, soortgroep.getGroepid());
                        } else {
                            // Offline, the tick is taken back. The persisted false re-enters this
                            // handler as an unticked, uninstalled group and stops there.
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        // An untick for an installed group removes it, subject to the last-group
                        // check in verwijderSoortgroep.
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // KORSTMOSSEN
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_korstmossen_title))) {
                // Same flow as the block above, for the korstmossen group.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.KORSTMOSSEN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        // The online check here passes getActivity() where the other blocks pass
                        // the static activity; both refer to the hosting activity while the
                        // fragment is attached.
                        if (NetworkUtil.heeftInternetToegang(getActivity())) {
                            installeerSoortgroep(checkboxPref, soortgroep.getGroepid());
                        } else {
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // PADDENSTOELEN
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_paddenstoelen_title))) {
                // Same flow for the paddenstoelen group.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.PADDENSTOELEN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        if (NetworkUtil.heeftInternetToegang(activity)) {
                            installeerSoortgroep(checkboxPref, soortgroep.getGroepid());
                        } else {
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // PLANTEN
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_planten_title))) {
                // Same flow for the planten group. Whether this group is active also decides, in
                // handleFormulierInstellingen, whether the day-form option is shown.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.PLANTEN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        if (NetworkUtil.heeftInternetToegang(activity)) {
                            installeerSoortgroep(checkboxPref, soortgroep.getGroepid());
                        } else {
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // WEEKDIEREN
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_weekdieren_title))) {
                // Same flow for the weekdieren group.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.WEEKDIEREN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        if (NetworkUtil.heeftInternetToegang(activity)) {
                            installeerSoortgroep(checkboxPref, soortgroep.getGroepid());
                        } else {
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // VERZAMELGROEP [ANEMOON]
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.pref_soortgroep_anemoon_title))) {
                // The collector checkbox reads its installed state from the KREEFTACHTIGEN record.
                // An install request, however, is sent with the id 'ANEMOON' rather than that
                // record's id.
                soortgroep = StamDAO.getSoortgroep(activity, SoortgroepEnum.KREEFTACHTIGEN.getSoortgroepid());
                if (firsttimeCheckboxesPrefShowup) {
                    if (soortgroep.getGeselecteerd().equals("ja")) {
                        checkboxPref.setSummary(soortgroep.getAantalsoorten() + " soorten geïnstalleerd");
                        checkboxPref.setChecked(true);
                    } else {
                        checkboxPref.setSummary("niet geïnstalleerd");
                        checkboxPref.setChecked(false);
                    }
                } else {
                    if (checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("nee")) {
                        if (NetworkUtil.heeftInternetToegang(activity)) {
                            installeerSoortgroep(checkboxPref, "ANEMOON");
                        } else {
                            checkboxPref.setChecked(false);
                        }
                    } else {
                        if (!checkboxPref.isChecked() && soortgroep.getGeselecteerd().equals("ja")) {
                            verwijderSoortgroep(checkboxPref, soortgroep);
                        }
                    }
                }
            }
            // During the first pass only, the matched group's '-id-' segment is cut out of the
            // copy taken in onCreate. With '-X--Y-', matching X leaves '-Y-' and matching Y leaves
            // '', which ends the first pass. A box whose group is absent from the string removes
            // nothing.
            if (firsttimeCheckboxesPrefShowup) {
                if (soortgroep != null) {
                    alleActieveSoortgroepen = alleActieveSoortgroepen.replace("-" + soortgroep.getGroepid() + "-", "");
                    if (alleActieveSoortgroepen.isEmpty()) firsttimeCheckboxesPrefShowup = false;
                }
            }
        }

        /**
         * Prunes the options the LITE edition does not offer, pins their values, and restarts the
         * app when the user made the switch. The pref argument is the list's value and serves as
         * the fallback when no stored edition is found.
         */
        private void handleNovaLiteInstellingen(String pref, boolean userChanged) {
            NovaEditionEnum novaEditionEnumNew = NovaEditionEnum.findNovaEditionEnumByIndex(Integer.parseInt(PreferencesUtil.getStringPrefValue(null, activity, "novaEditionPref", pref)));
            // filter on changes
            if (userChanged && novaEditionEnumNew == novaEditionCurrent) return; // no changes

            // With userChanged true, an edition equal to the one read during the initial walk
            // returns early, so a no-op change neither prunes nor restarts. With userChanged false
            // the LITE pruning always runs, so each build of the screen hides these options again.
            if (novaEditionEnumNew == NovaEditionEnum.LITE) { // nova LITE is activated
                PreferenceScreen pScreen;
                Preference pref2Remove;

                // Algemene instellingen | schermorientatie
                pScreen = (PreferenceScreen) findPreference("algemeneAppInstellingen");
                // Each step pairs a fixed value with taking the entry off its parent screen,
                // guarded by null checks. findPreference returns null for an entry already
                // removed, so a repeated run of this method skips what is gone.
                pref2Remove = findPreference("schermorientatieModusPref");
                if (pScreen != null && pref2Remove != null) {
                    // The value is written before the entry is removed, so the hidden option stays
                    // pinned to it; for checkboxes, setChecked does the same through the
                    // preference itself.
                    PreferencesUtil.setStringPrefValue(null, activity, "schermorientatieModusPref", "1");
                    pScreen.removePreference(pref2Remove);
                }
                // Algemene instellingen | cameramodus
                pref2Remove = findPreference("cameraModusPref");
                if (pScreen != null && pref2Remove != null) {
                    PreferencesUtil.setStringPrefValue(null, activity, "cameraModusPref", "0");
                    pScreen.removePreference(pref2Remove);
                }
                // Algemene instellingen | swipenPref
                CheckBoxPreference chkboxPref2Remove = (CheckBoxPreference) findPreference("swipenPref");
                // setChecked persists through the preference. While listeners are registered, it
                // therefore also re-enters the handlers for that key before the entry is removed.
                if (pScreen != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreen.removePreference(chkboxPref2Remove);
                }

                // GebruikersGegevens | wijizigenGebruikersgegevensPref
                pScreen = (PreferenceScreen) findPreference("gebruikersGegevens");
                // Besides removing its checkbox, this group disables every user-data entry. The
                // loop casts each key's preference to EditTextPreference, so all five keys must
                // exist as text preferences in the XML.
                chkboxPref2Remove = (CheckBoxPreference) findPreference("wijizigenGebruikersgegevensPref");
                if (pScreen != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreen.removePreference(chkboxPref2Remove);
                    for (String pref2Disable : gebruikergegevensInstellingen) {
                        EditTextPreference editTextPrefDisable = (EditTextPreference) findPreference(pref2Disable);
                        editTextPrefDisable.setEnabled(false);
                    }
                }

                // FormulierInstellingen | toonAltijdDagformulierPref
                pScreen = (PreferenceScreen) findPreference("formulierInstellingen");
                // Forced on and then hidden, so the day-form option keeps a fixed on value under
                // LITE.
                chkboxPref2Remove = (CheckBoxPreference) findPreference("toonAltijdDagformulierPref");
                if (pScreen != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreen.removePreference(chkboxPref2Remove);
                }

                // InvoerInstellingen | snelleModusInstellingen
                PreferenceScreen pScreenParent = (PreferenceScreen) findPreference("invoerInstellingen");
                // Whole sub-screens under invoerInstellingen are removed at once. Before that, the
                // related master checkbox, looked up by key, is switched off.
                pScreen = (PreferenceScreen) findPreference("snelleModusInstellingen");
                if (pScreenParent != null && pScreen != null) {
                    chkboxPref2Remove = (CheckBoxPreference) findPreference("oneClickSavePref");
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(pScreen);
                }

                // InvoerInstellingen | spraakInvoerInstellingen
                pScreen = (PreferenceScreen) findPreference("spraakInvoerInstellingen");
                if (pScreenParent != null && pScreen != null) {
                    chkboxPref2Remove = (CheckBoxPreference) findPreference("spraakInvoerPref");
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(pScreen);
                }

                // InvoerInstellingen | detailveldInstellingen
                pScreen = (PreferenceScreen) findPreference("detailveldInstellingen");
                // The detail-field sub-screen is removed without pinning any value.
                if (pScreenParent != null && pScreen != null) {
                    pScreenParent.removePreference(pScreen);
                }

                // InvoerInstellingen | soortOnthoudenPref
                chkboxPref2Remove = (CheckBoxPreference) findPreference("soortOnthoudenPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                // InvoerInstellingen | keyboardUpPref
                chkboxPref2Remove = (CheckBoxPreference) findPreference("keyboardUpPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                // InvoerInstellingen | mapManualPositioningPref
                pref2Remove = findPreference("mapManualPositioningPref");
                // This entry's value is pinned through PreferencesUtil as a string rather than
                // through the preference object.
                if (pScreenParent != null && pref2Remove != null) {
                    PreferencesUtil.setStringPrefValue(null, activity, "mapManualPositioningPref", "0");
                    pScreenParent.removePreference(pref2Remove);
                }

                // GPS Instellingen | gpstrackingInstellingen
                pScreenParent = (PreferenceScreen) findPreference("gpsInstellingen");
                // When the tracking sub-screen is removed, the GPS screen's summary is replaced
                // with a fixed text about what remains.
                pScreen = (PreferenceScreen) findPreference("gpstrackingInstellingen");
                if (pScreenParent != null && pScreen != null) {
                    pScreenParent.removePreference(pScreen);
                    pScreenParent.setSummary("Instellen toegestane afwijking GPS");
                }
                // GPS Instellingen | provider management
                pref2Remove = findPreference("locatieProviderManagementPref");
                // Both provider entries are removed without pinning their values.
                if (pScreenParent != null && pref2Remove != null) {
                    pScreenParent.removePreference(pref2Remove);
                }
                // GPS Instellingen | locatieProviderPref
                pref2Remove = findPreference("locatieProviderPref");
                if (pScreenParent != null && pref2Remove != null) {
                    pScreenParent.removePreference(pref2Remove);
                }

                // Kaart Instellingen | defaultKaartkeuzePref
                pScreenParent = (PreferenceScreen) findPreference("kaartInstellingen");
                pref2Remove = findPreference("defaultKaartkeuzePref");
                // Map choice and zoom level are pinned to fixed string indices before removal.
                if (pScreenParent != null && pref2Remove != null) {
                    PreferencesUtil.setStringPrefValue(null, activity, "defaultKaartkeuzePref", "0");
                    pScreenParent.removePreference(pref2Remove);
                }
                // Kaart Instellingen | kaartzoomlevelPref
                pref2Remove = findPreference("kaartzoomlevelPref");
                if (pScreenParent != null && pref2Remove != null) {
                    PreferencesUtil.setStringPrefValue(null, activity, "kaartzoomlevelPref", "1");
                    pScreenParent.removePreference(pref2Remove);
                }
                // Kaart Instellingen | locatieInfoPopupPref
                chkboxPref2Remove = (CheckBoxPreference) findPreference("locatieInfoPopupPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                // Kaart Instellingen | cameraAnimatiePref
                chkboxPref2Remove = (CheckBoxPreference) findPreference("cameraAnimatiePref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }

                // NOTIFICATIE INSTELLINGEN
                pScreenParent = (PreferenceScreen) findPreference("notificatieInstellingen");
                // notificatieInstellingen | nieuweModusNotificatiePref
                chkboxPref2Remove = (CheckBoxPreference) findPreference("nieuweModusNotificatiePref");
                // Each notification option is pinned to its own fixed on or off value, which
                // differs between options, before being hidden.
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("kleurZeldzameSoortPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("soortinformatiePref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("satelliteStatusGPSPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(false);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("extraNotificatieFotoPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("infoButtonGPSPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("infoButtonSoortPref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }
                chkboxPref2Remove = (CheckBoxPreference) findPreference("waarschuwBijVerwijderenKopiePref");
                if (pScreenParent != null && chkboxPref2Remove != null) {
                    chkboxPref2Remove.setChecked(true);
                    pScreenParent.removePreference(chkboxPref2Remove);
                }

                // Only the user's own switch shows the restart notice and restarts; the initial
                // walk prunes without either.
                if (userChanged) {
                    // reboot
                    activity.runOnUiThread(() -> Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.app_reboot_nova_lite),
                            1, R.drawable.background_info));
                    RebootApp.now(activity);
                }
            } else { // nova PRO is activated, do not remove options that were changed to be disabled/overruled
                // Switching away from LITE removes nothing and restores none of the values pinned
                // under LITE. The restart builds the screen again from XML, where every option is
                // present.
                if (userChanged) {
                    // reboot
                    activity.runOnUiThread(() -> Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.app_reboot_nova_pro),
                            1, R.drawable.background_info));
                    RebootApp.now(activity);
                }
            }
        }

        /**
         * Restarts the app for the five keys listed, among them theme, orientation and standby,
         * which this activity applies only in onCreate. Matching on preference type as well as key
         * means a listed key arriving with another type does nothing.
         */
        private void doRebootForPref(Preference pref) {
            if (pref instanceof ListPreference) {
                if (StringUtils.equals(pref.getKey(), "appThemePref")
                        || StringUtils.equals(pref.getKey(), "schermorientatieModusPref")) {
                    RebootApp.now(activity);
                }
            } else if (pref instanceof CheckBoxPreference) {
                if (StringUtils.equals(pref.getKey(), "standbyModusPref")
                        || StringUtils.equals(pref.getKey(), "swipenPref")
                        || StringUtils.equals(pref.getKey(), "spraakInvoerPref")) {
                    RebootApp.now(activity);
                }
            }
        }

        /**
         * Hides the standby option when the device reports no usable dim sensors;
         * appHasDimSensorsPrefs defaults to true, so a missing value keeps it visible. A removal
         * during the initial walk is what the index step-back in initSummary accounts for.
         */
        private void handleAlgmeneInstellingen(Preference p) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            // Standby modus
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.standby_modus_title))) {
                // If appsensors not usable, do not show these options
                if (!PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "appHasDimSensorsPrefs", true)) {
                    PreferenceScreen pScreen = (PreferenceScreen) findPreference("algemeneAppInstellingen");
                    pScreen.removePreference(checkboxPref);
                }
            }
        }

        /**
         * Hides the always-day-form option unless the planten group is active. Once removed, it
         * comes back only when the screen is built again, even if planten is installed in the
         * meantime.
         */
        private void handleFormulierInstellingen(Preference p) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            // Altijd daglijst bovenaan in formulier
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.altijd_daglijst_bovenaan_title))) {
                // If Soortgroep plantenlijst not activated, do not show these options
                if (!SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.PLANTEN.getSoortgroepid())) {
                    PreferenceScreen pScreen = (PreferenceScreen) findPreference("formulierInstellingen");
                    pScreen.removePreference(checkboxPref);
                }
            }
        }

        /**
         * Ties the standard-remark text entry to its checkbox: a black title and enabled while
         * ticked, a light grey title and disabled otherwise.
         */
        private void handleStandaardOpmerkingen(Preference p) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            // disable standard remark text when usage is disabled!
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.standaard_opmerkingen_title))) {
                Spannable titleColored;
                boolean checked = checkboxPref.isChecked();
                int colorTitle;

                if (checked) {
                    colorTitle = Color.BLACK;
                } else {
                    colorTitle = Color.LTGRAY;
                }

                EditTextPreference standaardOpmerkingenPref = (EditTextPreference) findPreference("standaardOpmerkingenTekstPref");
                titleColored = new SpannableString(standaardOpmerkingenPref.getTitle());
                // The whole title is wrapped in one foreground span of the chosen colour.
                titleColored.setSpan(new ForegroundColorSpan(colorTitle), 0, titleColored.length(), 0);
                standaardOpmerkingenPref.setTitle(titleColored);
                standaardOpmerkingenPref.setEnabled(checked);
            }
        }

        /**
         * Ties the user-data entries to the change-user-data checkbox: black and enabled when
         * ticked, light grey and disabled when not.
         */
        private void handleGebruikergegevensPreferences(Preference p) {
            Spannable summaryColored, titleColored;
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.wijzigGebruikersgegevensPref_title))) {
                boolean checked = checkboxPref.isChecked();
                int colorTitle, colorSummary;
                boolean shouldEnable;
                if (checked) {
                    colorTitle = Color.BLACK;
                    colorSummary = Color.BLACK;
                    shouldEnable = true;
                } else {
                    colorTitle = Color.LTGRAY;
                    colorSummary = Color.LTGRAY;
                    shouldEnable = false;
                }

                for (String pref2Disable : gebruikergegevensInstellingen) {
                    // floronWaarnemerNummerPref is greyed and disabled whatever the checkbox says;
                    // its value is written by validateNewLogin after a successful login.
                    if (StringUtils.equals(pref2Disable, "floronWaarnemerNummerPref")) {
                        // Always disable floronWaarnemerNummerPref
                        Preference prefItem2Disable = findPreference(pref2Disable);
                        // Title and summary are both rewrapped in the colour, so an entry's
                        // enabled state and its look change together.
                        titleColored = new SpannableString(prefItem2Disable.getTitle());
                        titleColored.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, titleColored.length(), 0);
                        prefItem2Disable.setTitle(titleColored);
                        summaryColored = new SpannableString(prefItem2Disable.getSummary());
                        summaryColored.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, summaryColored.length(), 0);
                        prefItem2Disable.setSummary(summaryColored);
                        if (prefItem2Disable instanceof EditTextPreference) {
                            ((EditTextPreference) prefItem2Disable).setEnabled(false);
                        }
                    } else {
                        Preference prefItem2Disable = findPreference(pref2Disable);
                        titleColored = new SpannableString(prefItem2Disable.getTitle());
                        titleColored.setSpan(new ForegroundColorSpan(colorTitle), 0, titleColored.length(), 0);
                        prefItem2Disable.setTitle(titleColored);
                        summaryColored = new SpannableString(prefItem2Disable.getSummary());
                        summaryColored.setSpan(new ForegroundColorSpan(colorSummary), 0, summaryColored.length(), 0);
                        prefItem2Disable.setSummary(summaryColored);
                        if (prefItem2Disable instanceof EditTextPreference) {
                            ((EditTextPreference) prefItem2Disable).setEnabled(shouldEnable);
                        }
                    }
                }
            }
        }

        private void handleSpraakPreferences(Preference p) {
            Spannable summaryColored, titleColored;
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.spraakinvoer_title))) {
                boolean checked = checkboxPref.isChecked();
                int colorTitle, colorSummary;
                boolean shouldEnable;
                if (checked) {
                    colorTitle = Color.BLACK;
                    colorSummary = Color.BLACK;
                    shouldEnable = true;
                } else {
                    colorTitle = Color.LTGRAY;
                    colorSummary = Color.LTGRAY;
                    shouldEnable = false;
                }

                // Same colouring pattern, driven by the speech-input checkbox.
                for (String pref2Disable : spraakInstellingen) {
                    Preference prefItem2Disable = findPreference(pref2Disable);
                    titleColored = new SpannableString(prefItem2Disable.getTitle());
                    titleColored.setSpan(new ForegroundColorSpan(colorTitle), 0, titleColored.length(), 0);
                    prefItem2Disable.setTitle(titleColored);
                    summaryColored = new SpannableString(prefItem2Disable.getSummary());
                    summaryColored.setSpan(new ForegroundColorSpan(colorSummary), 0, summaryColored.length(), 0);
                    prefItem2Disable.setSummary(summaryColored);
                    // Entries in the list that are not checkboxes are only recoloured, never
                    // disabled.
                    if (prefItem2Disable instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) prefItem2Disable).setEnabled(shouldEnable);
                    }
                }
            }
        }

        private void handleSnelleModusPreferences(Preference p) {
            Spannable summaryColored, titleColored;
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.snelle_modus_one_click_save_title))) {
                boolean checked = checkboxPref.isChecked();
                int colorTitle, colorSummary;
                boolean shouldEnable;
                if (checked) {
                    colorTitle = Color.BLACK;
                    colorSummary = Color.BLACK;
                    shouldEnable = true;
                } else {
                    colorTitle = Color.LTGRAY;
                    colorSummary = Color.LTGRAY;
                    shouldEnable = false;
                }

                // Same colouring pattern, driven by the one-click-save checkbox.
                for (String pref2Disable : snelleModusInstellingen) {
                    Preference prefItem2Disable = findPreference(pref2Disable);
                    titleColored = new SpannableString(prefItem2Disable.getTitle());
                    titleColored.setSpan(new ForegroundColorSpan(colorTitle), 0, titleColored.length(), 0);
                    prefItem2Disable.setTitle(titleColored);
                    summaryColored = new SpannableString(prefItem2Disable.getSummary());
                    summaryColored.setSpan(new ForegroundColorSpan(colorSummary), 0, summaryColored.length(), 0);
                    prefItem2Disable.setSummary(summaryColored);
                    // Selectability is switched for every entry, not only checkboxes, so greyed
                    // entries of any type cannot be tapped.
                    prefItem2Disable.setSelectable(shouldEnable);
                    if (prefItem2Disable instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) prefItem2Disable).setEnabled(shouldEnable);
                    }
                }
            }
        }

        private void handleGPSTrackingPreferences(Preference p) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) p;
            if (checkboxPref.getTitle().toString().equals(getResources().getString(R.string.gpstracking_title))) {
                Spannable summaryColored, titleColored;
                boolean checked = checkboxPref.isChecked();
                int colorTitle, colorSummary;
                boolean shouldEnable;
                if (checked) {
                    colorTitle = Color.BLACK;
                    colorSummary = Color.BLACK;
                    shouldEnable = true;
                } else {
                    colorTitle = Color.LTGRAY;
                    colorSummary = Color.LTGRAY;
                    shouldEnable = false;
                }

                // Same colouring pattern, driven by the GPS-tracking checkbox, but list summaries
                // are rebuilt from label arrays.
                for (String pref2Disable : gpsTrackingInstellingen) {
                    Preference prefItem2Disable = findPreference(pref2Disable);
                    titleColored = new SpannableString(prefItem2Disable.getTitle());
                    titleColored.setSpan(new ForegroundColorSpan(colorTitle), 0, titleColored.length(), 0);
                    prefItem2Disable.setTitle(titleColored);
                    // Entries that are not lists keep their enabled state; only their title is
                    // recoloured.
                    if (prefItem2Disable instanceof ListPreference) {
                        ListPreference listPref2Disable = (ListPreference) prefItem2Disable;
                        listPref2Disable.setEnabled(shouldEnable);
                        String prefTitle = listPref2Disable.getTitle().toString();
                        String summary = "";
                        // The title picks the label array, and the stored value is its index, so a
                        // value of '2' selects the third label. A title matching none of them
                        // leaves an empty summary.
                        if (prefTitle.equals(getResources().getString(R.string.gpstracking_daglijst_title))) {
                            summary = getResources().getStringArray(R.array.gpstracking_daglijst_labels)[Integer.parseInt(listPref2Disable.getValue())];
                        } else if (prefTitle.equals(getResources().getString(R.string.gpstracking_gebiedslijst_title))) {
                            summary = getResources().getStringArray(R.array.gpstracking_gebiedslijst_labels)[Integer.parseInt(listPref2Disable.getValue())];
                        } else if (prefTitle.equals(getResources().getString(R.string.gpstracking_kmh_title))) {
                            summary = getResources().getStringArray(R.array.gpstracking_kmh_labels)[Integer.parseInt(listPref2Disable.getValue())];
                        } else if (prefTitle.equals(getResources().getString(R.string.gpstracking_opnameniveau_title))) {
                            summary = getResources().getStringArray(R.array.gpstracking_opnameniveau_labels)[Integer.parseInt(listPref2Disable.getValue())];
                        } else if (prefTitle.equals(getResources().getString(R.string.gpstracking_snelheidsbegrenzing_title))) {
                            summary = getResources().getStringArray(R.array.gpstracking_snelheidsbegrenzing_labels)[Integer.parseInt(listPref2Disable.getValue())];
                        }
                        summaryColored = new SpannableString(summary);
                        summaryColored.setSpan(new ForegroundColorSpan(colorSummary), 0, summaryColored.length(), 0);
                        listPref2Disable.setSummary(summaryColored);
                        // Selectability follows the same flag as the enabled state, so a disabled
                        // list cannot be opened.
                        listPref2Disable.setSelectable(shouldEnable);
                    }
                }
            }
        }

        /**
         * Checks a login against the remote service and reports the outcome in a toast. A null
         * argument stands for that field's currently stored value, so each caller passes only the
         * field it edited.
         */
        private void validateNewLogin(String newLoginName, String newPass) {
            if (newLoginName == null)
                newLoginName = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "loginnaamVerspreidingsatlasPref", "onbekend");
            if (newPass == null)
                newPass = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "wachtwoordVerspreidingsatlasPref", "onbekend");
            // Two codes have meaning here: 400 means the credentials were rejected, and -1 means
            // no check was possible. Any other value is handled as success.
            int returnCode = NetworkUtil.checkLoginCredentials(getActivity(), newLoginName, newPass);
            if (returnCode == 400) {
                Toaster.showColoredToast(activity, 1, 1,
                        activity.getResources().getString(R.string.msg_logingegevens_onjuist), 1, R.drawable.background_error);
            } else {
                if (returnCode == -1) {
                    Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.msg_logingegevens_controle_nietmogelijk), 1, R.drawable.background_error);
                } else {
                    // On success, appModusPrefs is set to 1 and the user's details are fetched to
                    // fill in the observer number.
                    Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.msg_aanmelding_ok_message1), 1, R.drawable.background_info);
                    // Automatically set status to 'Aangemeld' bij rechtstreekse invoer
                    PreferencesUtil.setIntPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "appModusPrefs", 1);

                    // Retrieve waarnemernummer for provided user and update preferences
                    Map<String, String> loginCredentialDetails = NetworkUtil.getLoginCredentialDetails(activity, newLoginName, newPass);
                    // A null details map leaves the stored number untouched, and a map with an
                    // empty or missing 'usrid' resets it to '0'. The summary is updated only when
                    // a number was found.
                    if (loginCredentialDetails != null) {
                        String floronwnr = loginCredentialDetails.get("usrid");
                        if (!StringUtils.isEmpty(floronwnr)) {
                            // Write new floronwnr
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "floronWaarnemerNummerPref", floronwnr);
                            findPreference("floronWaarnemerNummerPref").setSummary(floronwnr);
                        } else {
                            // Reset floronwnr to 0
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "floronWaarnemerNummerPref", "0");
                        }
                    }
                }
            }
        }

        /**
         * Sets each text pref's summary to its value, falling back to a resource text when empty;
         * the rule applied is chosen by matching the title. Login name and password also trigger a
         * credential check when the combined login differs from the baseline, and an empty one
         * shows an error toast.
         */
        private void handleEditTextPreferences(Preference p) {
            EditTextPreference editprefs = (EditTextPreference) p;
            if (p.getTitle().toString().equals(getResources().getString(R.string.maximaleafwijkingInMetersEditTextPref_title))) {
                if (!StringUtils.isEmpty(editprefs.getText())) {
                    p.setSummary(editprefs.getText());
                } else {
                    p.setSummary(getResources().getString(R.string.maximaleafwijkingInMetersEditTextPref_summary));
                }
            } else if (p.getTitle().toString().equals(getResources().getString(R.string.floronWaarnemerNummerPref_title))) {
                if (!StringUtils.isEmpty(editprefs.getText())) {
                    p.setSummary(editprefs.getText());
                } else {
                    p.setSummary(getResources().getString(R.string.floronWaarnemerNummerPref_summary));
                }
            } else if (p.getTitle().toString().equals(getResources().getString(R.string.waarnemerNaamPref_title))) {
                if (!StringUtils.isEmpty(editprefs.getText())) {
                    p.setSummary(editprefs.getText());
                } else {
                    p.setSummary(getResources().getString(R.string.waarnemerNaamPref_summary));
                }
            } else if (p.getTitle().toString().equals(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_title))) {
                // The combined login is read back from storage, so the stored name and password
                // are paired. When a listener calls this method, the edited text has already been
                // persisted.
                if (!StringUtils.isEmpty(editprefs.getText())) {
                    // check if combination of login/password actually validates
                    loginstringAfter = getVerspreidingsAtlasLoginStringFromPrefs();
                    // check if loginstring changed and if yes perform validation
                    if (!StringUtils.equals(loginstringBefore, loginstringAfter)) {
                        // Only the edited name is passed; validateNewLogin takes the password from
                        // storage.
                        validateNewLogin(editprefs.getText(), null);
                    }
                    p.setSummary(editprefs.getText());
                } else {
                    p.setSummary(getResources().getString(R.string.loginnaamVerspreidingsatlasPref_summary));
                    Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.msg_logingegevens_geen_loginnaam), 1, R.drawable.background_error);
                }
            } else if (p.getTitle().toString().equals(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_title))) {
                // Same handling for the password field, except that its value never appears as
                // summary.
                if (!StringUtils.isEmpty(editprefs.getText())) {
                    // check if combination of login/password actually validates
                    loginstringAfter = getVerspreidingsAtlasLoginStringFromPrefs();
                    // check if loginstring changed and if yes perform validation
                    if (!StringUtils.equals(loginstringBefore, loginstringAfter)) {
                        // Only the edited password is passed; validateNewLogin takes the name from
                        // storage.
                        validateNewLogin(null, editprefs.getText());
                    }
                    // wachtwoord niet zichtbaar, maar wel lengte tonen
                    char bullet = (char) Integer.parseInt("2022", 16);
                    // Shows one bullet per password character instead of the text, so a
                    // six-character password shows six bullets.
                    p.setSummary(StringUtils.repeat(String.valueOf(bullet), editprefs.getText().length()));
                } else {
                    p.setSummary(getResources().getString(R.string.wachtwoordVerspreidingsatlasPref_summary));
                    Toaster.showColoredToast(activity, 1, 1,
                            activity.getResources().getString(R.string.msg_logingegevens_geen_wachtwoord), 1, R.drawable.background_error);
                }
            } else {
                // Any other text pref shows its current text as summary.
                p.setSummary(editprefs.getText());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listeners are attached only while the fragment is resumed, so changes written during
            // onCreate's walk or while the screen is paused are not handled.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(novaEditionListener);
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(novaRequireRebootListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Detaches the same three listener objects that onResume attached.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(novaEditionListener);
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(novaRequireRebootListener);
        }

    }

}
