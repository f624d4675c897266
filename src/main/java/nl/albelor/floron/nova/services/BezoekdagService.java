package nl.albelor.floron.nova.services;

import android.app.Activity;

import java.util.ArrayList;

import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

import org.joda.time.LocalTime;
import org.joda.time.Period;

/**
 * Werkt een bezoekdag en zijn formulier bij na het opslaan, wijzigen of verwijderen van
 * waarnemingen. Alles wordt opnieuw uit de waarnemingen afgeleid, dus vaker aanroepen kan geen
 * kwaad.
 */
public class BezoekdagService {

    /**
     * Begin- en eindtijd ("HH:mm:ss") zijn de tijden van de eerste en laatste waarneming op de
     * bezoekdag, de bezoekduur ("HH:mm") het verschil daartussen. Een formulier met waarnemingen
     * wordt actief; daarna worden het aantal bezoekdagen en de totale bezoekduur bijgewerkt.
     */
    public static void updateFormulierEnBezoekdag(Activity activity, Formulier formulier, Bezoekdag bezoekdag) {
        ArrayList<Waarneming> eersteEnLaatste = WaarnemingDAO.getEersteEnLaatsteWaarnemingBezoekdag(activity, bezoekdag);
        if (eersteEnLaatste.isEmpty()) {
            bezoekdag.setBegintijd(null);
            bezoekdag.setEindtijd(null);
            bezoekdag.setBezoekduur(null);
        } else {
            String begintijd = eersteEnLaatste.get(0).getAanmaaktijd();
            String eindtijd = eersteEnLaatste.get(1).getAanmaaktijd();
            Period duur = new Period(LocalTime.parse(begintijd), LocalTime.parse(eindtijd));
            bezoekdag.setBegintijd(begintijd);
            bezoekdag.setEindtijd(eindtijd);
            bezoekdag.setBezoekduur(String.format("%02d:%02d", duur.getHours(), duur.getMinutes()));
        }
        bezoekdag.setAantalwaarnemingen(WaarnemingDAO.getAantalWaarnemingenOpBezoekdag(activity, bezoekdag));
        BezoekdagDAO.updateBezoekdag(activity, bezoekdag);

        if (formulier.getTotaalaantalwaarnemingen() > 0 && formulier.getFormulierstatus() == FormulierStatusEnum.AANGEMAAKT.getStatusId()) {
            formulier.setFormulierstatus(FormulierStatusEnum.ACTIEF.getStatusId());
        }
        FormulierDAO.updateFormulier(activity, formulier);
        FormulierDAO.updateTotaleBezoektijdFormulier(activity, formulier);
        if (FormulierDAO.retrieveFormulierFromPrefs(activity).getId() == formulier.getId()) {
            FormulierDAO.storeFormulierInPrefs(activity, formulier, formulier.getId());
        }
    }
}
