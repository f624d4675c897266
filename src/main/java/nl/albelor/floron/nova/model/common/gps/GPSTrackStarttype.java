/*
 * Integer codes 0 to 3 for when a GPS track may start, with 0 meaning never.
 */
package nl.albelor.floron.nova.model.common.gps;

public interface GPSTrackStarttype {
    public static final int NOOIT = 0;
    public static final int BIJLOCKFORMULIER = 1;
    public static final int BIJEERSTEWAARNEMING = 2;
    public static final int BINNENKMHOK = 3;
}
