/*
 * Constants for the form screens: request codes 1 to 3 for overview, new and edit, matching intent
 * extra labels, -1 for no active GPS track and the active and sent list choices.
 */
package nl.albelor.floron.nova.constants;

public interface FormulierConstants {
    int GEENFORMULIERGESELEKTEERDID = 0;
    int REQUESTCODE_FORMULIERACTIVITY_OVERZICHT = 1;
    int REQUESTCODE_FORMULIERACTIVITY_NIEUW = 2;
    int REQUESTCODE_FORMULIERACTIVITY_WIJZIGEN = 3;

    String INTENT_EXTRA_FORMULIER_NIEUW = "Nieuw";
    String INTENT_EXTRA_FORMULIER_OVERZICHT = "Details";
    String INTENT_EXTRA_FORMULIER_WIJZIGEN = "Wijzigen";

    int FORMULIER_GEEN_ACTIEVE_GPSTRACK = -1;

    int FORMULIERLIJSTKEUZE_ACTIEF = 1;
    int FORMULIERLIJSTKEUZE_VERZONDEN = 2;

}
