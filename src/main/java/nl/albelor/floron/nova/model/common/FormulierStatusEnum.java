/*
 * Lifecycle states of a form, each with a numeric id, a short name and a description.
 */
package nl.albelor.floron.nova.model.common;

public enum FormulierStatusEnum {

    /**
     * Ids rise in declaration order, from -1 to 0 and then in steps of 10 up to 50, so comparing
     * getStatusId() values orders the states the same way as their declaration. GEEN is the only
     * negative id.
     */
    GEEN(-1,"geen","formuliergegevens zonder status"),
    OPGEHAALD(0, "opgehaald", "formuliergegevens opgehaald van de server"),
    AANGEMAAKT(+10, "aangemaakt",
            "formulier aangemaakt  in app, maar nog zonder waarnemingen"),
    ACTIEF(+20, "actief", "formulier aangemaakt en bevat waarnemingen"),
    GEDEELTELIJKVERZONDEN(+30, "gedeeltelijk verzonden", "formulier is gegedeeltelijk " +
            "verzonden naar server"),
    VERZONDEN(+40, "verzonden", "formulier is verzonden naar server"),
    VERWIJDERD(+50, "verwijderd", "formulier is in App verwijderd en staat in de prullenbak");

    private final int statusId;
    private final String statusNaam;
    private final String statusOmschrijving;

    private FormulierStatusEnum(int i, String n, String o) {
        statusId = i;
        statusNaam = n;
        statusOmschrijving = o;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getStatusNaam() {
        return statusNaam;
    }

    public String getStatusOmschrijving() {
        return statusOmschrijving;
    }

}
