/*
 * GPS accuracy lock levels whose niveau rises strictly with index, from 0 for no lock up to
 * 1000000 for the full location, so comparing niveau ranks the levels.
 */
package nl.albelor.floron.nova.model.common.gps;

public enum GpsNauwkeurigheidsLockTypeEnum {
    GEEN(0, 0, "geen lock"),
    TIENMETER(1, 10, "10 meter"),
    HONDERDMETER(2, 100, "100 meter"),
    DUIZENDMETER(3, 1000, "1 kilometer"),
    VOLLEDIG(4, 1000000, "volledige gps loccatie");

    private int index;
    private int niveau;
    private String omschrijving;

    GpsNauwkeurigheidsLockTypeEnum(int index, int niveau, String omschrijving) {
        this.index = index;
        this.niveau = niveau;
        this.omschrijving = omschrijving;

    }

    public int getIndex() {
        return index;
    }

    public int getNiveau() {
        return niveau;
    }

    public String getOmschrijving() {
        return omschrijving;
    }
}
