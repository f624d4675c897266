package nl.albelor.floron.nova.activities.startup;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Utility klasse voor het opzetten of ophalen van een (bestaand) daglijstformulier.
 */
public class DaglijstTask {

    /**
     * Initialiseer het daglijstformulier van vandaag.
     *
     * @param activity activity
     * @return daglijstformulier, of null als de soortgroep planten niet gekozen is
     */
    public static Formulier initDaglijstformulier(Activity activity) {
        // Without the plants species-group preference no daily list is created or looked up at
        // all, so every caller must handle null.
        if (!SoortgroepPrefs.retrieveSoortgroepPlantenPref(activity)) {
            return null;
        }
        Formulier daglijstformulier =
                FormulierDAO.getDaglijstFormulierVanVandaag(activity, FormulierStatusEnum.GEEN.getStatusId());
        // No daily list form for today with status GEEN yet: create the form, its visit day and
        // the prefs entry together, in that order, so the visit day can reference the new form.
        if (daglijstformulier == null) {
            //Maak een nieuw daglijstformulier aan
            daglijstformulier = FormulierDAO.insertDagFormulier(activity, activity);
            Bezoekdag bezoekdag = new Bezoekdag(daglijstformulier);
            BezoekdagDAO.insertBezoekdag(activity, bezoekdag);
            // Runs after the visit day insert, so the prefs only ever point to a form that already
            // has a visit day.
            FormulierDAO.storeFormulierInPrefs(activity, daglijstformulier, daglijstformulier.getId());
        } else {
            //Controleer of er wel een bezoekdag bestaat voor het daglijstformulier van vandaag
            Bezoekdag bezoekdag = BezoekdagDAO.getBezoekdagOpDatum(activity, daglijstformulier, DatumEnTijdUtils.getTodayDateAsString());
            // A form from today can exist without a visit day; the visit day is recreated here
            // instead of creating a second form.
            if (bezoekdag == null) {
                //Maak een nieuwe bezoekdag aan
                bezoekdag = new Bezoekdag(daglijstformulier);
                BezoekdagDAO.insertBezoekdag(activity, bezoekdag);
                FormulierDAO.storeFormulierInPrefs(activity, daglijstformulier, daglijstformulier.getId());
            }

            //Zet waarnemernummer en -naam uit de instellingen als het waarnemernummer nog -1 is.
            if (daglijstformulier.getWaarnemernummer() == -1) {
                String waarnemerNaam = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                        activity,
                        "waarnemerNaamPref",
                        "onbekend"
                );
                // The setting is stored as a string; a non-numeric or empty value, like an unset
                // value, gives observer number 0.
                int waarnemernummer;
                try {
                    waarnemernummer = Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,
                            activity,
                            "floronWaarnemerNummerPref",
                            "0"
                    ));
                } catch (NumberFormatException e) {
                    waarnemernummer = 0;
                }
                daglijstformulier.setWaarnemernummer(waarnemernummer);
                daglijstformulier.setWaarnemernaam(waarnemerNaam);
                FormulierDAO.updateFormulier(activity, daglijstformulier);
            }

        }
        return daglijstformulier;
    }

    /**
     * Zet een daglijstformulier. Voert een controle uit of het daglijstformulier en de passende bezoekdag al bestaan in de database.
     * Zoja: zet bestaande formulier. Zo nee: maak nieuwe aan en zet in db.
     *
     * @param activity activity
     */
    public static void setDaglijstformulier(Activity activity) {
        // Same work as getDaglijstformulier, with the result discarded.
        initDaglijstformulier(activity);
    }

    /**
     * Zet een daglijstformulier. Voert een controle uit of het daglijstformulier en de passende bezoekdag al bestaan in de database.
     * Zoja: zet bestaande formulier. Zo nee: maak nieuwe aan en zet in db.
     *
     * @param activity activity
     * @return daglijstformulier (indien bestaand)
     */
    public static Formulier getDaglijstformulier(Activity activity) {
        return initDaglijstformulier(activity);
    }
}
