/*
 * Opens the tally-list tab of MainActivity on a freshly stored form with one visit day and three
 * plant observations. The tests drive the list through its menus, search field, row buttons and
 * delete snackbar. Helpers lay out the RecyclerView by hand, read the names shown in its rows, and
 * read back the stored observations in name order, so the tests can check that what is done on
 * screen reaches the database.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.FormulierenTest;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.main.WaarnemingDetailActivity;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tally list (third tab of MainActivity) of a form with three observations. */
@RunWith(RobolectricTestRunner.class)
public class StreeplijstTest {

    /**
     * A plain Activity serves as the Context for the DAOs, separate from the MainActivity under
     * test.
     */
    private Activity context;
    private Formulier formulier;
    private MainActivity main;

    @Before
    public void formulierMetDrieWaarnemingen() {
        FormulierenTest.zonderSnackbarsVanEerdereTests();
        context = Robolectric.buildActivity(Activity.class).get();
        Formulier f = new Formulier();
        f.setSoortgroep("V");
        f.setType(FormulierTypeEnum.GEBIEDSLIJST.getType());
        f.setTypenaam(FormulierTypeEnum.GEBIEDSLIJST.getNaam());
        f.setDatumaangemaakt("2021-05-12");
        f.setTotaalaantalwaarnemingen(3);
        f.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());
        // as the forms list does when a form is chosen: the current form stands in the prefs
        FormulierDAO.storeFormulierInPrefs(context, f, 0);
        // The insert takes the form from the prefs, so the form must be read back from there to
        // obtain its new id.
        FormulierDAO.insertFormulier(context, context);
        formulier = FormulierDAO.retrieveFormulierFromPrefs(context);
        Bezoekdag bezoekdag = new Bezoekdag(0, "2021-05-12", "10:00", "11:00", "1:00", "10:00", null, "1:00", 3, formulier.getId());
        bezoekdag.setId(BezoekdagDAO.insertBezoekdag(context, bezoekdag));
        // The times 10:01, 10:05 and 10:03 fix the default order, and only Brem has attention type
        // 1.
        waarneming(bezoekdag, "Akkerdistel", "Cirsium arvense", "10:01:00", 0);
        waarneming(bezoekdag, "Grote brandnetel", "Urtica dioica", "10:05:00", 0);
        waarneming(bezoekdag, "Brem", "Cytisus scoparius", "10:03:00", 1);
    }

    private void waarneming(Bezoekdag b, String nlnaam, String wtnaam, String tijd, int aandachttype) {
        // Every observation starts with amount "9|3"; the plus test expects one step to turn it
        // into "9|4".
        WaarnemingDAO.insertWaarneming(context, new Waarneming(0, "NOVA-1.0", "uuid-" + nlnaam, "V", 1, nlnaam, wtnaam, "9|3",
                aandachttype, false, "2021-05-12", tijd, "2021-05-12 " + tijd, "2000-01-01 00:00:00", 5.9, 52.1, 0, 0, 7, 1,
                1234, "Jan", 0, "Z", null, null, null, null, null, "", "aangemaakt", b.getId(), formulier.getId()));
    }

    private void startStreeplijst() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle();
    }

    private void idle() {
        shadowOf(main.getMainLooper()).idle();
    }

    private RecyclerView lijst() {
        // Without a window the RecyclerView has no size. It is measured and laid out at 480 by
        // 1600 so that each of the three rows gets a view holder.
        RecyclerView lijst = main.findViewById(R.id.streeplijst_recycler_view);
        lijst.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lijst.layout(0, 0, 480, 1600);
        return lijst;
    }

    private View rij(int positie) {
        // Lays the list out again first, so the holder reflects the latest adapter contents.
        return lijst().findViewHolderForAdapterPosition(positie).itemView;
    }

    private List<String> namen() {
        List<String> namen = new ArrayList<>();
        RecyclerView lijst = lijst();
        for (int i = 0; i < lijst.getAdapter().getItemCount(); i++) {
            namen.add(((TextView) rij(i).findViewById(R.id.primaireSoortNaam)).getText().toString());
        }
        return namen;
    }

    private List<Waarneming> opgeslagen() {
        // Sorted by primary species name, index 0 is Akkerdistel.
        return WaarnemingDAO.getAlleWaarnemingenOpFormulier(context, formulier, StreeplijstGroeperingEnum.NIET,
                StreeplijstSorteringEnum.PRIMAIRESOORTNAAM, "0");
    }

    /**
     * Opens the menu item's choice dialog and clicks the entry whose text equals keuze.
     */
    private void kiesInMenu(int menuitem, String keuze) {
        shadowOf(main).clickMenuItem(menuitem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(keuze));
        idle();
    }

    @Test
    public void lijstVolgtSorteringEnGroeperingEnZoekenVerfijntHem() {
        startStreeplijst();
        // By default the latest time comes first: 10:05, 10:03, 10:01.
        assertEquals(Arrays.asList("Grote brandnetel", "Brem", "Akkerdistel"), namen());

        kiesInMenu(R.id.menuitem_sorteer_streeplijst, StreeplijstSorteringEnum.PRIMAIRESOORTNAAM.getOmschrijving());
        assertEquals(Arrays.asList("Akkerdistel", "Brem", "Grote brandnetel"), namen());

        // the abundance species comes first and is highlighted
        kiesInMenu(R.id.menuitem_groepeer_streeplijst, StreeplijstGroeperingEnum.AANDACHTTYPE.getOmschrijving());
        // Brem, with attention type 1, leads; the other two follow in the name order chosen just
        // before.
        assertEquals(Arrays.asList("Brem", "Akkerdistel", "Grote brandnetel"), namen());
        assertEquals(ContextCompat.getColor(main, R.color.highlight_list_item), ((ColorDrawable) rij(0).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, R.color.background_material_light), ((ColorDrawable) rij(1).getBackground()).getColor());

        // search on a part of the Dutch or the scientific name
        SearchView zoeken = (SearchView) main.getToobar().getMenu().findItem(R.id.action_search).getActionView();
        // "BRA" matches "brandnetel" regardless of case, and "cirsium" matches only Akkerdistel's
        // scientific name.
        zoeken.setQuery("BRA", false);
        assertEquals(Arrays.asList("Grote brandnetel"), namen());
        zoeken.setQuery("cirsium", false);
        assertEquals(Arrays.asList("Akkerdistel"), namen());
        // An empty query brings all three rows back.
        zoeken.setQuery("", false);
        assertEquals(3, namen().size());
    }

    @Test
    public void plusVerhoogtDeAbundantieEnVerwijderenIsOngedaanTeMaken() {
        // With this preference on, a delete shows a snackbar with an undo action, which the steps
        // below rely on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("waarschuwenBijWissenWaarnemingPref", true).commit();
        startStreeplijst();

        // In the default order, row 2 is Akkerdistel; the row shows 4 and the stored amount
        // becomes "9|4".
        rij(2).findViewById(R.id.verhogingAbundantieButton).performClick();
        assertEquals("4", ((TextView) rij(2).findViewById(R.id.aantal)).getText().toString());
        assertEquals("9|4", opgeslagen().get(0).getAantal());

        // delete, then undo on the snackbar: the observation stays
        rij(0).findViewById(R.id.verwijderActie).performClick();
        idle();
        // Clicking the snackbar action undoes the delete, and idling five seconds lets the
        // snackbar time out.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, namen().size());
        assertEquals(3, opgeslagen().size());

        // delete without undo: once the snackbar is gone the row and the stored observation are gone
        rij(0).findViewById(R.id.verwijderActie).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Brem", "Akkerdistel"), namen());
        assertEquals(2, opgeslagen().size());
        // The form's total number of observations drops from 3 to 2.
        assertEquals(2, FormulierDAO.getFormulier(context, formulier.getId()).getTotaalaantalwaarnemingen());
    }

    @Test
    public void tweeSnelVerwijderdeRijenWissenElkHunEigenWaarneming() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("waarschuwenBijWissenWaarnemingPref", true).commit();
        startStreeplijst();

        // the second delete starts while the snackbar of the first is still open
        rij(0).findViewById(R.id.verwijderActie).performClick();
        idle();
        // Row 1 is still Brem here. The outcome below shows that the first deleted row stays
        // listed while its snackbar is open, and that both deletes take effect.
        rij(1).findViewById(R.id.verwijderActie).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Akkerdistel"), namen());
        assertEquals(1, opgeslagen().size());
        assertEquals("Akkerdistel", opgeslagen().get(0).getNlnaam());
    }

    @Test
    public void rijOpentHetDetailschermVanDieWaarnemingEnDaarvandaanDeKaart() {
        startStreeplijst();
        ((View) rij(1).findViewById(R.id.aantal).getParent()).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WaarnemingDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The observation travels as a Serializable extra under the key "waarneming".
        assertEquals("uuid-Brem", ((Waarneming) intent.getSerializableExtra("waarneming")).getUuid());

        // The detail screen is built from the very intent the row started.
        WaarnemingDetailActivity detail = Robolectric.buildActivity(WaarnemingDetailActivity.class, intent).setup().get();
        assertEquals("Brem", detail.getSupportActionBar().getTitle());
        assertTrue(((TextView) detail.findViewById(R.id.waarnemingdetail_gegevens)).getText().toString().contains("Cytisus scoparius"));

        detail.findViewById(R.id.waarnemingdetail_kaart).performClick();
        // The map screen receives a MapBundle holding the calling screen and the observation.
        MapBundle kaart = shadowOf(detail).getNextStartedActivity().getParcelableExtra("gpspositionmarkerinfoholder");
        assertEquals(StartCallEnvEnum.ENV_DETAILSCHERM, kaart.getStartCallEnvEnum());
        assertEquals("uuid-Brem", kaart.getWaarneming().getUuid());
    }
}
