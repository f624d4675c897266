/*
 * Drives the settings screen against a stub atlas server. The shared first start points the login
 * and taxa web-service URLs at the stub and lets the splash activity fetch groups and codes into
 * stam.db. It returns once they are there; OfflineKaartenDialogPreferenceTest reuses it and the
 * polling helper wachtTot. The tests install and remove species groups through their checkboxes,
 * update a group from the forms list after the served data changes, switch the edition, change
 * screen orientation, and change the login. Each time they check stam.db, the preferences, toasts,
 * summaries, and any restarted activity.
 */
package nl.albelor.floron.nova.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.startup.SplashActivity;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The settings screen with the stub server as the atlas: species groups, edition, restarts, login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Holds the altered atlas data of the update test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    /**
     * This is the splash activity from the first start. It serves as the Context for StamDAO and
     * the preferences.
     */
    private Activity app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = eersteStart(server);
    }

    /** The atlas and login at the stub; the app's first start fetches the groups and codes into stam.db. */
    static Activity eersteStart(StubServer server) throws InterruptedException {
        // Every web service gets its own system property holding a URL at the stub.
        System.setProperty("nova.url.login", server.url("/login/verify_credentials.aspx"));
        // The three taxa services share one path pattern and differ only in their last segment.
        for (String dienst : new String[]{"soortgroepen", "soortenlijst", "codevelden"}) {
            System.setProperty("nova.url." + dienst, server.url("/webservices/taxa/" + dienst + ".aspx"));
        }
        // the splash screen's own tasks (splash image, cloud restore) are left out here
        ShadowPausedAsyncTask.overrideExecutor(taak -> { });
        // The activity is set up while the executor drops every task, so its start-up tasks are
        // never run.
        Activity app = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Restoring the default executor straight after setup lets tasks started later, such as
        // the group downloads, run again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The start is complete once group W is known and group P has 4 NDFF codes, which shows
        // that both the group list and the code fields have arrived.
        wachtTot(() -> StamDAO.getSoortgroep(app, "W") != null && StamDAO.getNdffCodes(app, "P", null).size() == 4);
        return app;
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the update test sets atlas.data, and clearing it here keeps it from reaching later
        // tests.
        System.clearProperty("atlas.data");
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about 10 seconds, and drains the main looper each
     * round so that callbacks posted by background work run. The final idle and assert make a
     * timeout fail the test rather than pass silently.
     */
    static void wachtTot(BooleanSupplier klaar) throws InterruptedException {
        for (int i = 0; i < 200 && !klaar.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(klaar.getAsBoolean());
    }

    /**
     * Builds a fully set-up SettingsActivity and returns its PreferenceFragment, which sits in
     * android.R.id.content.
     */
    private static PreferenceFragment open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Lists the entries of the mosses table as "scientific/Dutch" in SORTWT order. It keeps only
     * entries whose list species is "B", because other groups such as L share the table.
     */
    private List<String> mossen() {
        List<String> namen = new ArrayList<>();
        for (Soort soort : StamDAO.getSoorten(app, SoortgroepEnum.MOSSEN, "SORTWT")) {
            if (soort.getLijstsoort().equals("B")) {
                namen.add(soort.getWtnaam() + "/" + soort.getNlnaam());
            }
        }
        return namen;
    }

    /**
     * Ticking the checkbox starts the install, and the wait ends when stam.db marks group B as
     * selected.
     */
    private void installeerMossen(PreferenceFragment settings) throws InterruptedException {
        ((CheckBoxPreference) settings.findPreference("soortgroepMossenPref")).setChecked(true);
        wachtTot(() -> "ja".equals(StamDAO.getSoortgroep(app, "B").getGeselecteerd()));
    }

    @Test
    public void mossenInstallerenVultStamDbMetDeSoortenVanDeAtlas() throws Exception {
        PreferenceFragment settings = open();
        // the user opens the screen of the species groups
        PreferenceScreen groepen = (PreferenceScreen) settings.findPreference("groepenInstellingen");
        // Preference.performClick with a PreferenceScreen argument is not public, so it is reached
        // by reflection with its parameter type given explicitly. This is what opens the nested
        // screen as a dialog.
        ReflectionHelpers.callInstanceMethod(Preference.class, groepen, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        assertTrue(groepen.getDialog().isShowing());
        CheckBoxPreference mossen = (CheckBoxPreference) settings.findPreference("soortgroepMossenPref");
        assertEquals("niet geïnstalleerd", mossen.getSummary().toString());

        installeerMossen(settings);

        // the served genus gets " spec", the group its "onbekend" entry
        assertEquals("[Bryophyta indet/Mos onbekend, Leucobryum glaucum/Kussentjesmos, Polytrichum commune/Gewoon haarmos,"
                + " Sphagnum palustre/Gewoon veenmos, Sphagnum spec/Veenmos spec]", mossen().toString());
        // Five entries are listed but the group counts 3, so the added "spec" and "onbekend"
        // entries are not included in the count.
        assertEquals(3, StamDAO.getSoortgroep(app, "B").getAantalsoorten());
        assertEquals("3 soorten geïnstalleerd", mossen.getSummary().toString());
        assertTrue(SoortgroepPrefs.isActieveGroep(app, "B"));
    }

    @Test
    public void bijwerkenVanuitDeFormulierenlijstHaaltWatInDeAtlasVeranderde() throws Exception {
        PreferenceFragment settings = open();
        installeerMossen(settings);
        ((CheckBoxPreference) settings.findPreference("soortgroepKorstmossenPref")).setChecked(true);
        // The lichens are installed as well, so that the test can show the update leaves them
        // untouched.
        wachtTot(() -> "ja".equals(StamDAO.getSoortgroep(app, "L").getGeselecteerd()));
        File data = tmp.newFolder();
        Files.write(new File(data, "soortgroepen.txt").toPath(), "B;Mossen;BLWG;2024-09-01\n".getBytes(StandardCharsets.UTF_8));
        // The data served from atlas.data now lists Sphagnum palustre, which stays, and Dicranum
        // scoparium, which is new; the other mosses are gone from it.
        Files.write(new File(data, "soorten.txt").toPath(), ("B;2002;Sphagnum palustre;Gewoon veenmos;x;;;0\n"
                + "B;2005;Dicranum scoparium;Gewoon gaffeltandmos;y;;;0\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("atlas.data", data.getPath());

        // the check of the group list (as after an upload) marks the group that changed
        new SoortegroepenDownloadService(app).getJSONDataBeschikbareSoortgroepen("UPDATE", false);
        wachtTot(() -> "ja".equals(StamDAO.getSoortgroep(app, "B").getUpdatable()));
        assertEquals("nee", StamDAO.getSoortgroep(app, "L").getUpdatable());
        // the forms list offers the update in its menu: "Nu bijwerken"
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("floronWaarnemerNummerPref", "4712").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getToobar().getMenu().findItem(R.id.menuitem_bijwerkensoortgroepen).isVisible());

        // without a network the update does not start and the installed species stay
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network infos are kept so that they can be restored after the offline
        // attempt.
        NetworkInfo[] netwerken = {cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)};
        for (NetworkInfo netwerk : netwerken) {
            shadowOf(cm).setNetworkInfo(netwerk.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    netwerk.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(main).clickMenuItem(R.id.menuitem_bijwerkensoortgroepen);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // There are still five entries and B is still updatable, so nothing was deleted before a
        // download was possible.
        assertEquals(5, mossen().size());
        assertEquals("ja", StamDAO.getSoortgroep(app, "B").getUpdatable());
        for (NetworkInfo netwerk : netwerken) {
            // Puts back the saved networks so that the next attempts run online.
            shadowOf(cm).setNetworkInfo(netwerk.getType(), netwerk);
        }
        // a download that fails leaves the installed species too
        System.setProperty("nova.url.soortenlijst", server.url("/webservices/taxa/weg.aspx"));
        shadowOf(main).clickMenuItem(R.id.menuitem_bijwerkensoortgroepen);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wachtTot(() -> "Download mossen is mislukt.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        assertEquals(5, mossen().size());
        // The normal species-list URL is restored before the third attempt.
        System.setProperty("nova.url.soortenlijst", server.url("/webservices/taxa/soortenlijst.aspx"));

        shadowOf(main).clickMenuItem(R.id.menuitem_bijwerkensoortgroepen);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The updatable flag turns back to "nee" once the third attempt has finished.
        wachtTot(() -> "nee".equals(StamDAO.getSoortgroep(app, "B").getUpdatable()));

        // Only the served species plus the "onbekend" entry remain. The species that are no longer
        // served and the "spec" genus entry are gone.
        assertEquals("[Bryophyta indet/Mos onbekend, Dicranum scoparium/Gewoon gaffeltandmos, Sphagnum palustre/Gewoon veenmos]",
                mossen().toString());
        // The count follows the two served species.
        assertEquals(2, StamDAO.getSoortgroep(app, "B").getAantalsoorten());
        // the lichens share the table and stay as they were
        assertEquals(3, StamDAO.getActueelAantalRecordsVanSoortgroep(app, StamDAO.getSoortgroep(app, "L"), false));
    }

    @Test
    public void mossenVerwijderenMaarDeLaatsteGroepBlijft() throws Exception {
        PreferenceFragment settings = open();
        installeerMossen(settings);
        CheckBoxPreference mossen = (CheckBoxPreference) settings.findPreference("soortgroepMossenPref");

        mossen.setChecked(false);
        // While B is the only active group, unchecking it is undone at once and a toast explains
        // why; its five species stay.
        assertTrue(mossen.isChecked());
        assertEquals("Minimaal een soortgroep moet actief blijven", ShadowToast.getTextOfLatestToast().trim());
        assertEquals(5, mossen().size());

        ((CheckBoxPreference) settings.findPreference("soortgroepKorstmossenPref")).setChecked(true);
        wachtTot(() -> "ja".equals(StamDAO.getSoortgroep(app, "L").getGeselecteerd()));
        // With the lichens active as well, B can go. It is deselected and its rows are deleted,
        // while the three rows of L stay in the shared table.
        mossen.setChecked(false);
        assertEquals("nee", StamDAO.getSoortgroep(app, "B").getGeselecteerd());
        assertEquals("niet geïnstalleerd", mossen.getSummary().toString());
        assertEquals(0, StamDAO.getActueelAantalRecordsVanSoortgroep(app, StamDAO.getSoortgroep(app, "B"), false));
        assertEquals(3, StamDAO.getActueelAantalRecordsVanSoortgroep(app, StamDAO.getSoortgroep(app, "L"), false));
    }

    @Test
    public void liteEditieSnoeitDeProOptiesEnHerstartDeApp() throws Exception {
        // The test starts in edition "1" with swiping on, so the switch to "0" has something to
        // remove.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("novaEditionPref", "1").putBoolean("swipenPref", true).commit();
        PreferenceFragment settings = open();
        assertTrue(((CheckBoxPreference) settings.findPreference("swipenPref")).isChecked());

        ((ListPreference) settings.findPreference("novaEditionPref")).setValue("0");

        // The lite edition removes these three entries from the screen.
        assertNull(settings.findPreference("swipenPref"));
        assertNull(settings.findPreference("snelleModusInstellingen"));
        assertNull(settings.findPreference("gpstrackingInstellingen"));
        // The default given here is true, so the false read back must be a stored value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("swipenPref", true));
        // The restart starts MainActivity with CLEAR_TASK and NEW_TASK, so it becomes the root of
        // a fresh task.
        Intent herstart = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), herstart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, herstart.getFlags());
    }

    @Test
    public void schermorientatieWijzigenHerstartDeApp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("novaEditionPref", "1").commit();
        PreferenceFragment settings = open();
        ((CheckBoxPreference) settings.findPreference("gpstrackingPref")).setChecked(true);
        // Ticking GPS tracking starts no activity; only the orientation change below causes a
        // restart.
        assertNull(shadowOf(settings.getActivity()).getNextStartedActivity());

        ((ListPreference) settings.findPreference("schermorientatieModusPref")).setValue("2");

        assertEquals(MainActivity.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gewijzigdeLoginWordtOpnieuwGecontroleerd() {
        PreferenceFragment settings = open();
        EditTextPreference wachtwoord = (EditTextPreference) settings.findPreference("wachtwoordVerspreidingsatlasPref");
        ((EditTextPreference) settings.findPreference("loginnaamVerspreidingsatlasPref")).setText("waarnemer2");
        assertEquals("Loginnaam of wachtwoord is onjuist", ShadowToast.getTextOfLatestToast().trim());

        // With the password set as well, the check is run again and this time succeeds.
        wachtwoord.setText("heide-en-duin");

        assertEquals("Aanmelding gelukt", ShadowToast.getTextOfLatestToast().trim());
        // After a successful login, appModusPrefs reads 1 and the observer number's summary shows
        // 4712.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("appModusPrefs", 0));
        assertEquals("4712", settings.findPreference("floronWaarnemerNummerPref").getSummary().toString());
        // The password summary shows thirteen bullets, as many as the password has characters.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022", wachtwoord.getSummary().toString());
    }
}
