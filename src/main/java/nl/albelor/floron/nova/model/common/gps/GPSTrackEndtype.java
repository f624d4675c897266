/*
 * Integer codes 0 to 3 for a GPS track's state: waiting, running, and two kinds of stop.
 */
package nl.albelor.floron.nova.model.common.gps;

public interface GPSTrackEndtype {
    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int MANUALSTOP = 2;
    public static final int AUTOMATICSTOP = 3;
}
