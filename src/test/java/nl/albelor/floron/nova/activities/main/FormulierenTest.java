/*
 * Robolectric tests of the main screen and the form screen, run against one stub server that is
 * started once for the class and answers the geocoder requests. Before each test, setUp clears any
 * snackbar left by an earlier test, grants location permissions and writes the preferences the
 * screens read. Most tests build their data directly through the DAOs with formulierInDb and
 * bezoekdagMetWaarnemingen, then drive the screens through clicks, menu items and dialog buttons.
 * After each step they idle the main looper, so the work the screens post has run before the
 * database is checked.
 */
package nl.albelor.floron.nova.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.startup.DaglijstTask;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.KmhokTypeEnum;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.preferences.SettingsActivity;
import nl.albelor.floron.nova.services.BezoekdagService;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the forms jobs: new form, edit of the visit times, delete, restore of a sent form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormulierenTest.SpinnerZoalsAndroid.class)
public class FormulierenTest {

    /**
     * Android reports a spinner selection from its layout pass, and only a changed one; Robolectric's
     * own spinner shadow reports every setSelection at once, so the type spinner's listener, which
     * resets the choice "Kies.." to itself, would call itself without end.
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerZoalsAndroid extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * Shared by every test in the class; it exists between startServer and stopServer, so setUp
     * can always read its URL.
     */
    private static StubServer server;
    /**
     * Application of the current test, set anew in each setUp.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any setUp, which needs server.url.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric empties the main looper between tests, so a snackbar of an earlier test never
     * times out; material's static SnackbarManager would keep it as current and hold back the
     * snackbars of this test, and with them what their dismissal does.
     */
    public static void zonderSnackbarsVanEerdereTests() {
        // The manager is loaded by name and fetched through its static getInstance. Both current
        // and next are cleared, so the first snackbar of this test becomes current at once instead
        // of queuing behind a stale one.
        Object snackbars = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                FormulierenTest.class.getClassLoader(), "com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(snackbars, "currentSnackbar", null);
        ReflectionHelpers.setField(snackbars, "nextSnackbar", null);
    }

    @Before
    public void setUp() {
        // Must run before any activity is built, because activities can show snackbars while they
        // start.
        zonderSnackbarsVanEerdereTests();
        // Sets the system property named for the geocoder URL to the stub server's geocode path,
        // so address lookups get the stub's answers.
        System.setProperty("nova.url.geocoder", server.url("/maps/api/geocode/json"));
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so location checks find the permissions already in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Switches the plant group on and sets the active groups, using the same group letter V
        // that formulierInDb gives its forms.
        app.getSharedPreferences("SoortgroepPrefs", 0).edit()
                .putBoolean("soortgroepPlantenPref", true).putString("alleActieveGroepenPref", "-V-").commit();
        // A non-empty observer number and a name; leegWaarnemernummerGeeftDeDaglijstNummerNul
        // overwrites the number with "".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("floronWaarnemerNummerPref", "1234").putString("waarnemerNaamPref", "Tester").commit();
    }

    @Test
    public void hoofdschermMetDrieTabsLadeEnStandbyOpDeSensoren() {
        // Sensor features, standby mode and both sensors are set up before MainActivity is built,
        // so it finds them when it is created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("standbyModusPref", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor versnelling = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magneet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(versnelling);
        shadowOf(sensors).addSensor(magneet);

        // setup() takes the activity through create, start and resume, so its views and menus
        // exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_instellingen, 0);
        // The settings item in the navigation drawer must start SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // screen down: the window dims; screen up again: normal brightness
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magneet, new float[]{0f, 22f, -40f}).build());
        // The magnetic reading goes first, so both sensors have reported when the accelerometer
        // arrives. A z of -9.8 means the screen faces down, and the window then gets an explicit
        // brightness above 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(versnelling, new float[]{0f, 0f, -9.8f}).build());
        assertTrue(main.getWindow().getAttributes().screenBrightness > 0f);
        // A z of +9.8 means the screen faces up, and the override is reset to
        // BRIGHTNESS_OVERRIDE_NONE; the delta of 0 asks for an exact match.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(versnelling, new float[]{0f, 0f, 9.8f}).build());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void nieuwFormulierOpKmhokStaatInDeLijstMetZijnBezoekdag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The floating button starts the form screen, and its intent is reused so the form is
        // filled in exactly as started.
        main.findViewById(R.id.nieuwformulier_actionbutton).performClick();
        Intent nieuw = shadowOf(main).getNextStartedActivity();
        FormulierActivity scherm = vulNieuwFormulierIn(nieuw, "136", "455");
        // The screen finishes only when the save was accepted.
        assertTrue(scherm.isFinishing());

        // The two activities are built separately, so MainActivity gets the result by hand. Idling
        // then runs the work it posts before the list is read.
        shadowOf(main).receiveResult(nieuw, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        ListView lijst = main.findViewById(R.id.formulierlijst);
        Formulier formulier = null;
        // The list can hold other forms, so only the kilometre-square form is picked out and
        // checked.
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            Formulier f = (Formulier) lijst.getAdapter().getItem(i);
            if (f.getType() == FormulierTypeEnum.KILOMETERHOK.getType()) {
                formulier = f;
                // Builds the row view to read its second line, which ends with the x-y given to
                // vulNieuwFormulierIn.
                TextView regel2 = lijst.getAdapter().getView(i, null, lijst).findViewById(R.id.formulier_layout_regel2);
                assertTrue(regel2.getText().toString().endsWith("kmhok: 136-455"));
            }
        }
        // the four corners of the square lie in the Netherlands by the stub geocoder
        assertEquals(KmhokTypeEnum.NORM.getNaam(), formulier.getKmhoktype());
        // If no kilometre-square row was found, formulier is null here and the test fails. A new
        // form gets exactly one visit day.
        assertEquals(1, BezoekdagDAO.getAlleBezoekdagenVanFormulier(main, formulier).size());
    }

    @Test
    public void leegWaarnemernummerGeeftDeDaglijstNummerNul() {
        // An empty observer number, written before MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("floronWaarnemerNummerPref", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The day list form is created with observer number 0 instead of failing on the empty
        // text.
        assertEquals(0, DaglijstTask.getDaglijstformulier(main).getWaarnemernummer());
    }

    @Test
    public void kmhokBuitenHetBereikWordtGeweigerd() {
        // Builds the "Nieuw" intent directly, the action the floating button uses. An x of 300
        // lies outside the accepted range.
        FormulierActivity scherm = vulNieuwFormulierIn(
                new Intent(app, FormulierActivity.class).putExtra(FormulierActivity.ACTION_NAME, "Nieuw"), "300", "455");
        // A refused square keeps the screen open, and nothing is stored.
        assertFalse(scherm.isFinishing());
        assertTrue(FormulierDAO.getFormulieren(scherm, scherm, ProjectFilterEnum.GEEN, 1).isEmpty());
    }

    @Test
    public void bezoektijdenWijzigenWerktDeBezoekdagBij() {
        // The bare activity only serves as a Context for the DAOs, so it is never set up.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Formulier formulier = formulierInDb(activity, FormulierStatusEnum.AANGEMAAKT);
        Bezoekdag bezoekdag = bezoekdagMetWaarnemingen(activity, formulier, "10:00:00", "11:30:00");
        // The first observation is at 10:00 and the last at 11:30, so the visit lasts 01:30.
        assertEquals("01:30", bezoekdag.getBezoekduur());
        // Adding observations moves the form from AANGEMAAKT to ACTIEF.
        assertEquals(FormulierStatusEnum.ACTIEF.getStatusId(), FormulierDAO.getFormulier(activity, formulier.getId()).getFormulierstatus());
        // The "Wijzigen" intent carries no form, so the form stored here under its id is the one
        // the edit screen works on.
        FormulierDAO.storeFormulierInPrefs(activity, FormulierDAO.getFormulier(activity, formulier.getId()), formulier.getId());

        FormulierActivity scherm = Robolectric.buildActivity(FormulierActivity.class,
                new Intent(app, FormulierActivity.class).putExtra(FormulierActivity.ACTION_NAME, "Wijzigen")).setup().get();
        // The third cell of the first row of the edit table shows the visit day's begin time.
        TableRow rij = (TableRow) ((TableLayout) scherm.findViewById(R.id.formulier_detail_wijzig_tablelayout)).getChildAt(0);
        TextView begintijd = (TextView) rij.getChildAt(2);
        assertEquals("10:00", begintijd.getText().toString());

        // a begin time after the first observation is refused
        kiesTijd(begintijd, 10, 30);
        assertNull(BezoekdagDAO.getBezoekdagOpId(activity, bezoekdag.getId()).getBegintijdaangepast());
        // 09:15 is accepted. The adjusted duration becomes 11:30 minus 09:15, which is 02:15.
        kiesTijd(begintijd, 9, 15);
        Bezoekdag gewijzigd = BezoekdagDAO.getBezoekdagOpId(activity, bezoekdag.getId());
        assertEquals("09:15", gewijzigd.getBegintijdaangepast());
        assertEquals("02:15", gewijzigd.getBezoekduuraangepast());
        // The form's total follows the adjusted duration: 02:15 gives 2.
        assertEquals(2, FormulierDAO.getFormulier(activity, formulier.getId()).getTotalebezoekduur());
    }

    @Test
    public void verwijderenVanEenFormulierVerwijdertZijnWaarnemingen() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Formulier formulier = formulierInDb(activity, FormulierStatusEnum.AANGEMAAKT);
        bezoekdagMetWaarnemingen(activity, formulier, "10:00:00", "10:20:00");
        // Marks the form as the selected active form, so the delete menu item acts on it.
        FormulierPrefs.persistGeselekteerdAciefFormulierId(activity, (int) formulier.getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuitem_deleteform);
        // Confirms the delete dialog; idling then lets the deletion run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(FormulierDAO.getFormulier(main, formulier.getId()));
        // Deleting a form also removes its observations, so the count is 0.
        assertEquals(0, WaarnemingDAO.getAantalWaarnemingenOpFormulier(main, formulier));
    }

    @Test
    public void verzondenFormulierTerugzettenMaaktHetWeerActief() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Formulier formulier = formulierInDb(activity, FormulierStatusEnum.AANGEMAAKT);
        bezoekdagMetWaarnemingen(activity, formulier, "10:00:00", "10:20:00");
        formulier = FormulierDAO.getFormulier(activity, formulier.getId());
        // Marks the form as sent, with a send date and timestamp, and stores that before the main
        // screen opens.
        formulier.setFormulierstatus(FormulierStatusEnum.VERZONDEN.getStatusId());
        formulier.setDatumverzonden(DatumEnTijdUtils.getTodayDateAsString());
        formulier.setVerzondentimestamp(DatumEnTijdUtils.getTodayDateAsString() + " 12:00");
        FormulierDAO.updateFormulier(activity, formulier);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is switched to sent forms before restore is chosen.
        shadowOf(main).clickMenuItem(R.id.menuitem_toonverzondenformulieren);
        shadowOf(main).clickMenuItem(R.id.menuitem_restoreform);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Formulier teruggezet = FormulierDAO.getFormulier(main, formulier.getId());
        // A restored form is active again, its send timestamp is cleared, and the unfiltered list
        // contains it again, as matched by Formulier's equals.
        assertEquals(FormulierStatusEnum.ACTIEF.getStatusId(), teruggezet.getFormulierstatus());
        assertNull(teruggezet.getVerzondentimestamp());
        assertTrue(FormulierDAO.getFormulieren(main, main, ProjectFilterEnum.GEEN, 1).contains(teruggezet));
    }

    @SuppressWarnings("unchecked")
    private FormulierActivity vulNieuwFormulierIn(Intent intent, String x, String y) {
        FormulierActivity scherm = Robolectric.buildActivity(FormulierActivity.class, intent).setup().get();
        // Lets the screen's posted setup finish before the spinner is touched.
        shadowOf(getMainLooper()).idle();
        Spinner type = scherm.findViewById(R.id.formulierdetail_project_spinner);
        // Selects by the adapter position of the kilometre-square type name. With
        // SpinnerZoalsAndroid the listener only fires on the next layout pass, so the idle after
        // this line is needed.
        type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition(FormulierTypeEnum.KILOMETERHOK.getNaam()));
        shadowOf(getMainLooper()).idle();
        typ(scherm, R.id.formulierdetail_xcoordinaat_edittext, x);
        typ(scherm, R.id.formulierdetail_ycoordinaat_edittext, y);
        // Focus leaves the y field before saving, as it does when a user taps the next field.
        scherm.findViewById(R.id.formulierdetail_opmerkingen_edittext).requestFocus();
        shadowOf(scherm).clickMenuItem(R.id.menuitem_save_newform);
        // Advances the looper five seconds, so the delayed work posted by the save has run before
        // the caller checks the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return scherm;
    }

    private static void typ(Activity activity, int id, String tekst) {
        EditText veld = activity.findViewById(id);
        // Focus comes before the text, as when a user types into the field.
        veld.requestFocus();
        veld.setText(tekst);
    }

    /**
     * Taps a time field, sets the time on the time picker it opens, confirms it, and idles so the
     * change is saved before the caller reads the database.
     */
    private static void kiesTijd(TextView tijd, int uur, int minuut) {
        tijd.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(uur, minuut);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Formulier formulierInDb(Activity activity, FormulierStatusEnum status) {
        // A kilometre-square form for square 136-455 of type NORM, in the status given.
        Formulier formulier = new Formulier("new", "NOVA-1.0", "uuid-kmhok");
        formulier.setSoortgroep("V");
        formulier.setType(FormulierTypeEnum.KILOMETERHOK.getType());
        formulier.setTypenaam(FormulierTypeEnum.KILOMETERHOK.getNaam());
        formulier.setNaam(FormulierTypeEnum.KILOMETERHOK.getSchermnaam());
        formulier.setKmhoktype(KmhokTypeEnum.NORM.getNaam());
        formulier.setKmhokx(136);
        formulier.setKmhoky(455);
        formulier.setFormulierstatus(status.getStatusId());
        // insertFormulier takes no form, so the form is handed over through the prefs, with id 0,
        // and read back from there afterwards.
        FormulierDAO.storeFormulierInPrefs(activity, formulier, 0);
        FormulierDAO.insertFormulier(activity, activity);
        return FormulierDAO.retrieveFormulierFromPrefs(activity);
    }

    /** Today's visit day with two observations at the given times, brought up to date as after saving them. */
    private static Bezoekdag bezoekdagMetWaarnemingen(Activity activity, Formulier formulier, String eerste, String laatste) {
        // The visit day gets the id that insertBezoekdag returns, and each observation is linked
        // to it.
        Bezoekdag bezoekdag = new Bezoekdag(formulier, DatumEnTijdUtils.getTodayDateAsString());
        bezoekdag.setId(BezoekdagDAO.insertBezoekdag(activity, bezoekdag));
        List<String> tijden = new ArrayList<>();
        tijden.add(eerste);
        tijden.add(laatste);
        for (String tijd : tijden) {
            Waarneming waarneming = new Waarneming().setNlnaam("Akkerdistel " + tijd).setAanmaakdatum(bezoekdag.getDatum()).setAanmaaktijd(tijd);
            // The uuid is built from the time, so the two observations differ.
            waarneming.setUuid("uuid-" + tijd);
            waarneming.setBezoekid(bezoekdag.getId());
            waarneming.setFormulierid(formulier.getId());
            WaarnemingDAO.insertWaarneming(activity, waarneming);
            // Keeps the form's observation count in step with each insert, one per observation.
            formulier.updateTotaalAantalWaarnemingen(1);
        }
        // Works out the day's begin and end times, its duration and the form's status from the
        // stored observations; the day is then read back so the caller sees those values.
        BezoekdagService.updateFormulierEnBezoekdag(activity, formulier, bezoekdag);
        return BezoekdagDAO.getBezoekdagOpId(activity, bezoekdag.getId());
    }

}
