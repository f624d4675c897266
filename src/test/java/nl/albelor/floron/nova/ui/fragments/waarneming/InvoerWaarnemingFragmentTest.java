/*
 * Drives the input tab of a real MainActivity under Robolectric, against a plant species table and
 * a day-list form that are set up before the activity starts. gpsFix pushes one location through
 * the shadowed LocationManager, and kiesSoort waits for the background name filter and then taps
 * the first suggestion. Each test then saves through the screen's own button and reads obs.db back
 * with waarnemingen. The GPS status calls go through GpsStatusShadow, and the abundance spinner is
 * shadowed so that selections are reported as they are on a device. After every interaction the
 * main looper is idled so that posted callbacks run before the asserts.
 */
package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.FormulierenTest;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.startup.DaglijstTask;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.widget.CircleButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input tab of MainActivity on today's day list of plants: a species picked by typing or by
 * voice, the position from the GPS, an abundance, and the save into obs.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GpsStatusShadow.class, FormulierenTest.SpinnerZoalsAndroid.class})
public class InvoerWaarnemingFragmentTest {

    // The number of species put in the table. While the suggestion adapter still holds this many,
    // the name filter has not narrowed the list yet.
    private static final int SOORTEN = 6;
    private MainActivity main;
    private InvoerWaarnemingFragment invoer;
    private AutoCompleteTextView soortveld;
    private CircleButton opslaan;

    @Before
    public void daglijstMetPlanten() {
        // This bare Activity only serves as a Context for the preparation steps, because
        // MainActivity itself must not start until the data is in place.
        Activity scherm = Robolectric.buildActivity(Activity.class).setup().get();
        // Fine location is granted up front, so the screen can listen for the fix that gpsFix
        // simulates.
        shadowOf(scherm.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((NotificationManager) scherm.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // Turns on the preference that the speech button in gesprokenNaamKiestDeSoort depends on.
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, scherm, "spraakInvoerPref", true);
        PreferencesUtil.setBooleanPrefValue("SoortgroepPrefs", scherm, "soortgroepPlantenPref", true);
        // Only Soldaatje gets a non-empty rarity value, so it is the only species that should
        // bring up the rare-species dialog.
        StamDAO.vulSoortenTabel(scherm, new ArrayList<>(Arrays.asList(
                soort(1, "Urtica dioica", "Grote brandnetel", ""),
                soort(2, "Bellis perennis", "Madeliefje", ""),
                soort(3, "Convallaria majalis", "Lelietje-van-dalen", ""),
                soort(4, "Trifolium pratense", "Rode klaver", ""),
                soort(5, "Hypericum tetrapterum", "Kantig hertshooi", ""),
                soort(6, "Orchis militaris", "Soldaatje", "zzz"))), SoortgroepEnum.PLANTEN.getSoortgroeptabel());
        // The day list is created and stored as the selected active form before MainActivity is
        // built, so it is already in place when the activity starts up.
        Formulier daglijst = DaglijstTask.initDaglijstformulier(scherm);
        FormulierPrefs.persistGeselekteerdAciefFormulierId(scherm, (int) daglijst.getId());

        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 of the pager is the input tab, which the cast on the next lines relies on.
        pager.setCurrentItem(1);
        // Idling lets the pager create the fragment. Without it, getRegisteredFragment(1) could
        // return nothing yet.
        shadowOf(main.getMainLooper()).idle();
        invoer = (InvoerWaarnemingFragment) ((NovaPagerAdapter) pager.getAdapter()).getRegisteredFragment(1);
        soortveld = invoer.getView().findViewById(R.id.soortenAutoComplete);
        opslaan = invoer.getView().findViewById(R.id.opslaanButton);
    }

    private static Soort soort(int nummer, String wetenschappelijk, String nederlands, String zeldzaamheid) {
        // The arguments are number, scientific name, Dutch name and the rarity as the sixth value.
        // Every other field is left as an empty string.
        return new Soort(nummer, wetenschappelijk, nederlands, "", "", zeldzaamheid, "", "", "", "", "");
    }

    /** A GPS fix in Amersfoort, RD 155020/463036, 5 m accurate. */
    private void gpsFix() {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1555);
        fix.setLongitude(5.3875);
        fix.setAccuracy(5f);
        // Wall time and elapsed-realtime are both set to now, so the fix carries current clock
        // values instead of zero.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the registered listeners, and the idle after it lets the
        // screen update the position text.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(main.getMainLooper()).idle();
    }

    /** Types the start of a name and taps the first suggestion. */
    private void kiesSoort(String getypt) throws InterruptedException {
        soortveld.requestFocus();
        soortveld.setText(getypt);
        // the names are filtered on a thread of their own
        for (int i = 0; i < 200 && soortveld.getAdapter().getCount() == SOORTEN; i++) {
            Thread.sleep(10);
            shadowOf(main.getMainLooper()).idle();
        }
        // the filter result opens the list on a device; Robolectric keeps the window's visibility
        // at GONE, so the list is opened here
        soortveld.showDropDown();
        ListView suggesties = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Clicks position 0 with the view the adapter builds for it, which is the same route a tap
        // on the first row takes.
        suggesties.performItemClick(suggesties.getAdapter().getView(0, null, suggesties), 0, 0);
        shadowOf(main.getMainLooper()).idle();
    }

    /** The observations in obs.db as "name aantal rdx/rdy accuracy". */
    private ArrayList<String> waarnemingen() {
        ArrayList<String> rijen = new ArrayList<>();
        // obs.db is opened read-only on the app's own database path, so this check cannot change
        // what the screen wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(AppConstants.OBSDB).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select nlnaam, aantal, rdx, rdy, nauwkeurigheid from waarneming", null)) {
            while (c.moveToNext()) {
                // The amount is read as a string and the coordinates and accuracy as longs. A
                // plant saved at the fix comes out as "Grote brandnetel 3|C 155020/463036 5".
                rijen.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2) + "/" + c.getLong(3) + " " + c.getLong(4));
            }
        }
        // Closed after the try-with-resources has already closed the cursor, so each call leaves
        // no open handle behind.
        db.close();
        return rijen;
    }

    @Test
    public void plantMetGpsEnAbundantieStaatInObsDb() throws InterruptedException {
        gpsFix();
        // The fix at 52.1555 N / 5.3875 E has to show as RD 155.020/463.036, with a dot as the
        // thousands separator.
        assertEquals("155.020/463.036", ((TextView) invoer.getView().findViewById(R.id.gpslocatieTextView)).getText().toString());

        kiesSoort("Grote br");
        assertEquals("Grote brandnetel", soortveld.getText().toString());
        // the first pick from the list, reported from the spinner's layout as on a device
        ((Spinner) invoer.getView().findViewById(R.id.abundantieSpinner)).setSelection(3);
        shadowOf(main.getMainLooper()).idle();
        // The button only turns on once a species is chosen (compare
        // opslaanZonderSoortWordtGeweigerd).
        assertTrue(opslaan.isEnabled());
        opslaan.performClick();
        shadowOf(main.getMainLooper()).idle();

        // Exactly one row is expected: spinner position 3 is stored as "3|C", and the accuracy of
        // 5 m is kept.
        assertEquals(Arrays.asList("Grote brandnetel 3|C 155020/463036 5"), waarnemingen());
        // the screen is ready for the next observation
        assertEquals("", soortveld.getText().toString());
    }

    @Test
    public void nulwaarnemingWordtAlsNulOpgeslagen() throws InterruptedException {
        gpsFix();
        kiesSoort("Grote br");
        ((TextView) invoer.getView().findViewById(R.id.abundantiePlantenEditText)).setText("0");
        shadowOf(main.getMainLooper()).idle();
        opslaan.performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList("Grote brandnetel 13|0 155020/463036 5"), waarnemingen());
    }

    @Test
    public void opslaanZonderSoortWordtGeweigerd() {
        gpsFix();
        // With a fix but no species, saving starts out disabled.
        assertFalse(opslaan.isEnabled());

        opslaan.performClick();
        shadowOf(main.getMainLooper()).idle();

        assertTrue(waarnemingen().isEmpty());
        assertFalse(opslaan.isEnabled());
        // The disabled state also shows as the gray colour of the button.
        assertEquals(main.getColor(R.color.gray), opslaan.getColor());
    }

    @Test
    public void gesprokenNaamKiestDeSoort() {
        String[][] gesproken = {
                {"madeliefje", "Madeliefje"},                // exact
                {"lelietje van dalen", "Lelietje-van-dalen"}, // SpeechReferenceMap1
                {"roden klaver", "Rode klaver"},             // SpeechReferenceMap2
                {"kanthooi", "Kantig hertshooi"}};           // SpeechReferenceMap3
        for (String[] naam : gesproken) {
            // Each round begins with a fresh tap on the speech button, which must start a
            // speech-recognition request for result.
            invoer.getView().findViewById(R.id.speechButton).performClick();
            Intent vraag = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, vraag.getAction());
            // The spoken text goes back as the single entry of EXTRA_RESULTS, as a recognizer
            // would return it.
            shadowOf(main).receiveResult(vraag, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(naam[0]))));
            shadowOf(main.getMainLooper()).idle();

            assertEquals(naam[1], soortveld.getText().toString());
            // The match must reach both the text field and the observation being edited, not just
            // the display.
            assertEquals(naam[1], invoer.getHuidigewaarneming().getNlnaam());
        }
    }

    @Test
    public void zeldzameSoortVraagtOmBewijs() throws InterruptedException {
        kiesSoort("Soldaat");

        // Picking the species with a rarity value opens a confirmation dialog instead of choosing
        // it at once.
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_zeldzame_soort_title), shadowOf(vraag).getTitle().toString());
        String melding = ((TextView) vraag.findViewById(R.id.zeldzameMsgTextView)).getText().toString();
        // The message must begin with the very-rare text followed directly by the photo-proof
        // text.
        assertTrue(melding.startsWith(main.getString(R.string.msg_zeerzeldzame_soort_msg) + main.getString(R.string.msg_fotobewijs_soort_msg)));
        // Until the dialog is confirmed, the observation has no name yet.
        assertEquals(null, invoer.getHuidigewaarneming().getNlnaam());

        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Soldaatje", invoer.getHuidigewaarneming().getNlnaam());
    }
}
