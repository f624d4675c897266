/*
 * Five input-info kinds, each with an int id, a title and a description. The ids 0 to 4 equal each
 * constant's declaration position, and for every constant the title and description hold the same
 * text.
 */
package nl.albelor.floron.nova.model.common;

public enum InvoerInfoStatusEnum {

    GEEN(0, "Geen", "Geen"),
    ABUNDANTIESOORT(1, "Abundantiesoort", "Abundantiesoort"),
    DETAILSOORT(2, "Detailsoort", "Detailsoort"),
    ZELDZAMESOORT(3, "Zeldzamesoort", "Zeldzamesoort"),
    GESLACHT(4, "Geslacht", "Geslacht");

    private final int id;
    private final String titel;
    private final String omschrijving;

    InvoerInfoStatusEnum(int id, String titel, String omschrijving) {
        this.id = id;
        this.titel = titel;
        this.omschrijving = omschrijving;
    }

    public int getId() {
        return id;
    }

    public String getTitel() {
        return titel;
    }

    public String getOmschrijving() {
        return omschrijving;
    }
}
