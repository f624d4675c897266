/*
 * Holds the SQLite schema for GPS track points: the column names, the zero-based cursor position
 * of each column, and the statements that create and drop the gpstracklog table. The position
 * constants follow the column order of CREATE_GPSTRACKLOG_TABEL, so a change to a name, a position
 * or the create statement has to be made in all three together.
 */
package nl.albelor.floron.nova.database;

/**
 * Interface fields are implicitly public, static and final, so any type in this package that
 * implements the interface reads these constants unqualified; the interface itself is
 * package-private.
 */
interface GPSTracklogTBLDef {
    
    
    
    /************   GPSTracklog table   ************************************/
    final static String GPSTRACKLOG_TABEL = "gpstracklog";
    final static String GPSTRACKLOG_ID = "_id";
    final static String GPSTRACKLOG_DATUM = "datum";
    final static String GPSTRACKLOG_TIJD = "tijd";
    final static String GPSTRACKLOG_TIMESTAMP = "timestamp";
    final static String GPSTRACKLOG_LONGITUDE = "longitude";
    /**
     * The stored column name is spelled lattitude; queries and ContentValues keys must use this
     * exact string because it is the name in the CREATE statement.
     */
    final static String GPSTRACKLOG_LATITUDE = "lattitude";
    final static String GPSTRACKLOG_RDX = "rdx";
    final static String GPSTRACKLOG_RDY = "rdy";
    final static String GPSTRACKLOG_NAUWKEURIGHEID = "nauwkeurigheid";
    final static String GPSTRACKLOG_AFGELEGDEAFSTAND = "afgelegdeafstand";
    final static String GPSTRACKLOG_SNELHEID = "snelheid";
    final static String GPSTRACKLOG_HOOGTE = "hoogte";
    final static String GPSTRACKLOG_PROVIDER = "provider";
    final static String GPSTRACKLOG_TRACKVOLGNUMMER = "trackvolgnummer";
    final static String GPSTRACKLOG_DEELTRACKVOLGNUMMER = "deeltrackvolgnummer";
    final static String GPSTRACKLOG_FORMULIERID = "formulierid";
    final static String GPSTRACKLOG_BEZOEKDAGID = "bezoekdagid";
    final static String GPSTRACKLOG_TRACKID = "trackid";


    /**** Table fields *****/ 
    //column field positions
    final static int GPSTRACKLOG_ID_COLUMN = 0;
    final static int GPSTRACKLOG_DATUM_COLUMN = 1;
    final static int GPSTRACKLOG_TIJD_COLUMN = 2;
    final static int GPSTRACKLOG_TIMESTAMP_COLUMN = 3;
    final static int GPSTRACKLOG_LONGITUDE_COLUMN = 4;
    final static int GPSTRACKLOG_LATITUDE_COLUMN = 5;
    final static int GPSTRACKLOG_RDX_COLUMN = 6;
    final static int GPSTRACKLOG_RDY_COLUMN = 7;
    final static int GPSTRACKLOG_NAUWKEURIGHEID_COLUMN = 8;
    final static int GPSTRACKLOG_AFGELEGDEAFSTAND_COLUMN = 9;
    final static int GPSTRACKLOG_SNELHEID_COLUMN = 10;
    final static int GPSTRACKLOG_HOOGTE_COLUMN = 11;
    final static int GPSTRACKLOG_PROVIDER_COLUMN = 12;
    final static int GPSTRACKLOG_TRACKVOLGNUMMER_COLUMN = 13;
    final static int GPSTRACKLOG_DEELTRACKVOLGNUMMER_COLUMN = 14;
    final static int GPSTRACKLOG_FORMULIERID_COLUMN = 15;
    final static int GPSTRACKLOG_BEZOEKDAGID_COLUMN = 16;
    final static int GPSTRACKLOG_TRACKID_COLUMN = 17;

    
    /***** Table Create/Drop Query *********/
    final static String CREATE_GPSTRACKLOG_TABEL = "CREATE TABLE gpstracklog (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum TEXT, tijd TEXT, timestamp TEXT, longitude REAL, lattitude REAL, rdx INTEGER, rdy INTEGER, nauwkeurigheid INTEGER, afgelegdeafstand REAL, snelheid REAL, hoogte INTEGER, provider TEXT, trackvolgnummer INTEGER, deeltrackvolgnummer INTEGER, formulierid INTEGER, bezoekdagid INTEGER, trackid INTEGER )";
    final static String DROP_GPSTRACKLOG_TABEL = "DROP TABLE IF EXISTS gpstracklog";

}
