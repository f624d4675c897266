/*
 * Runs one form through the observation database from start to finish under Robolectric. The form
 * is staged in shared preferences, inserted, and read back. A visit day and two observations are
 * then attached to it and queried in several orders. Finally the form is erased together with
 * everything that hangs off it. Ids pass from step to step: the form id assigned on insert is read
 * back from the prefs and stored on the visit day, and the visit day's id goes into each
 * observation.
 */
package nl.albelor.floron.nova.dao;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies an Android context so the DAOs can open their databases, and the framework
 * level is pinned at SDK 35.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ObsDAOTest {

    @Test
    public void formulierMetBezoekdagEnWaarnemingenGaatHeenEnTerugDoorObsDb() {
        // A bare Activity is enough here, because it serves both as the Context for database calls
        // and as the holder of shared preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Context context = activity;

        // As FormulierNieuwFragment does: the form goes in through the prefs.
        FormulierDAO.storeFormulierInPrefs(activity, formulier(), 0);
        // insertFormulier takes the form from the prefs rather than as an argument, so the store
        // call must come first. The id it assigns is visible afterwards only through
        // retrieveFormulierFromPrefs.
        FormulierDAO.insertFormulier(context, activity);
        Formulier formulier = FormulierDAO.retrieveFormulierFromPrefs(activity);
        // A positive id shows that the insert wrote the generated key back into the prefs copy.
        assertTrue(formulier.getId() > 0);
        assertEquals(formulier, FormulierDAO.getFormulier(context, formulier.getId()));
        // The filter GEENDAGLIJSTEN with 1 must yield exactly this one form, as no other form
        // exists in this fresh environment.
        assertEquals(Arrays.asList(formulier), FormulierDAO.getFormulieren(context, activity, ProjectFilterEnum.GEENDAGLIJSTEN, 1));

        Bezoekdag bezoekdag = new Bezoekdag(0, "2021-05-12", "09:15", "11:40", "2:25", "09:00", null, "2:40", 2, formulier.getId());
        // The row id returned by the insert is copied onto the object so that the equality checks
        // that follow compare matching ids.
        bezoekdag.setId(BezoekdagDAO.insertBezoekdag(context, bezoekdag));
        assertEquals(bezoekdag, BezoekdagDAO.getBezoekdagOpDatum(context, formulier, "2021-05-12"));
        assertEquals(Arrays.asList(bezoekdag), BezoekdagDAO.getBezoekdagenMetWaarnemingenVanFormulier(context, formulier));

        Waarneming eerste = waarneming(formulier, bezoekdag, "Akkerdistel", "10:01:02");
        // The setter returns the observation, so it chains. The second observation differs from
        // the first in this flag as well as in name and time.
        Waarneming tweede = waarneming(formulier, bezoekdag, "Grote brandnetel", "10:05:00").setAanvullendesoort(false);
        eerste.setId(WaarnemingDAO.insertWaarneming(context, eerste));
        tweede.setId(WaarnemingDAO.insertWaarneming(context, tweede));

        // Latest time first puts 10:05:00 before 10:01:02, giving tweede then eerste.
        assertEquals(Arrays.asList(tweede, eerste), WaarnemingDAO.getAlleWaarnemingenOpFormulier(context, formulier,
                StreeplijstGroeperingEnum.NIET, StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN, "0"));
        // Sorting by primary species name puts "Akkerdistel" before "Grote brandnetel", which
        // reverses the previous order.
        assertEquals(Arrays.asList(eerste, tweede), WaarnemingDAO.getAlleWaarnemingenOpFormulier(context, formulier,
                StreeplijstGroeperingEnum.NIET, StreeplijstSorteringEnum.PRIMAIRESOORTNAAM, "0"));
        // The first and last observations of the day come back in time order: 10:01:02, then
        // 10:05:00.
        assertEquals(Arrays.asList(eerste, tweede), WaarnemingDAO.getEersteEnLaatsteWaarnemingBezoekdag(context, bezoekdag));
        // Two different species names give a count of 2.
        assertEquals(2, WaarnemingDAO.getAantalSoortenOpFormulier(context, formulier));

        // A single call erases the form; the three checks below show that the observations and the
        // visit day go with it.
        FormulierDAO.eraseFormulierEnWaarnemingen(context, formulier);
        assertNull(FormulierDAO.getFormulier(context, formulier.getId()));
        assertEquals(0, WaarnemingDAO.getAantalWaarnemingenOpFormulier(context, formulier));
        assertNull(BezoekdagDAO.getBezoekdagOpId(context, bezoekdag.getId()));
    }

    /**
     * Every form field gets a distinct non-default value, so a column lost or swapped on its way
     * through the database makes the equality checks above fail.
     */
    private static Formulier formulier() {
        Formulier f = new Formulier();
        f.setAppid("NOVA-1.0");
        f.setUuid("uuid-formulier");
        f.setSoortgroep("V");
        f.setType(FormulierTypeEnum.GEBIEDSLIJST.getType());
        f.setTypenaam(FormulierTypeEnum.GEBIEDSLIJST.getNaam());
        f.setNaam("Gebiedslijst Hoge Veluwe");
        f.setKmhoktype("KMHOK");
        f.setKmhokx(155);
        f.setKmhoky(463);
        f.setGebiedsnaam("Otterlo");
        f.setGebiedsgrenzen("grenzen");
        f.setWaarnemernummer(1234);
        f.setWaarnemernaam("Jan");
        f.setAantaldeelnemers(3);
        f.setOpmerkingen("zonnig");
        f.setDatumaangemaakt("2021-05-12");
        f.setAanmaaktimestamp("2021-05-12 09:14:59");
        f.setDatumverzonden("2021-05-13");
        f.setVerzondentimestamp("2021-05-13 08:00");
        f.setAantalbezoekdagen(4);
        f.setTotalebezoekduur(5);
        f.setTotaalaantalwaarnemingen(6);
        f.setVerzondenaantalwaarnemingen(7);
        f.setAantalbijgevoegdefotos(8);
        f.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());
        f.setExtra1("003");
        f.setExtra2("extra");
        return f;
    }

    /**
     * The uuid, scientific name and one integer argument are all derived from the Dutch name, so
     * two calls with different names give distinct records; for "Akkerdistel" that integer is 11.
     * The visit day and form ids must already hold their inserted values when this is called.
     */
    private static Waarneming waarneming(Formulier f, Bezoekdag b, String nlnaam, String tijd) {
        return new Waarneming(0, "NOVA-1.0", "uuid-" + nlnaam, "V", nlnaam.length(), nlnaam, "wt " + nlnaam, "2|3", 1, true,
                "2021-05-12", tijd, "2021-05-12 " + tijd, "2000-01-01 00:00:00", 5.123456, 52.654321, 155123, 463456, 7, 1,
                1234, "Jan", 2, "O", "adult|levend", "0", "unknown", "indigenous|wild", "unknown", "opm", "aangemaakt",
                b.getId(), f.getId());
    }
}
