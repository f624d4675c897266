/*
 * Lists GPS error states, each with an id equal to its ordinal, a title and a description; in
 * every constant the title and description hold identical text.
 */
package nl.albelor.floron.nova.model.common.gps;

public enum GPSErrorStatusEnum {
    GEEN(0, "Geen", "Geen"),
    GPSUIT(1, "GPS staat uit", "GPS staat uit"),
    GEENGPSSIGNAAL(2, "Geen GPS-signaal", "Geen GPS-signaal"),
    GPSONNAUWKEURIG(3, "GPS-locatie te onnauwkeurig", "GPS-locatie te onnauwkeurig"),
    BUITENKMHOK(4, "Buiten het kmhok", "Buiten het kmhok"),
    /**
     * The text embeds a newline, so it spans two lines when rendered as-is.
     */
    BUITENRDXGEBIED(5, "Buiten geldigheidsgebied\nRijksdriehoeksysteem", "Buiten geldigheidsgebied\nRijksdriehoeksysteem");

    private int id;
    private String titel;
    private String omschrijving;

    GPSErrorStatusEnum(int _id, String _titel, String _omschrijving) {
        id = _id;
        titel = _titel;
        omschrijving = _omschrijving;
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
