package nl.albelor.floron.nova.database;

/**
 * Declares the SQLite schema of the gpstrack table: the table and column names, the CREATE and
 * DROP statements, and the zero-based column positions that GPSTrackDB uses to read cursors.
 * GPSTrackDB's DBHelper runs the CREATE and DROP statements.
 */
interface GPSTrackTBLDef {

    String GPSTRACK_TABEL = "gpstrack";
    String GPSTRACK_ID = "_id";
    String GPSTRACK_DATUM = "datum";
    String GPSTRACK_TIJD = "tijd";
    String GPSTRACK_TIMESTAMP = "timestamp";
    String GPSTRACK_NAAM = "naam";
    String GPSTRACK_OMSCHRIJVING = "omschrijving";

    String GPSTRACK_FORMULIERID = "formulierid";
    String GPSTRACK_BEZOEKDAGID = "bezoekdagid";


    /**
     * Each track stores its form and visit day as plain INTEGER ids without foreign key
     * constraints, and timestamp is declared TEXT.
     */
    String CREATE_GPSTRACK_TABEL = "CREATE TABLE " + GPSTRACK_TABEL
                                    + " (" + GPSTRACK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + GPSTRACK_DATUM + " TEXT, "
                                    + GPSTRACK_TIJD + " TEXT, "
                                    + GPSTRACK_TIMESTAMP + " TEXT, "
                                    + GPSTRACK_NAAM + " TEXT, "
                                    + GPSTRACK_OMSCHRIJVING + " TEXT, "
                                    + GPSTRACK_FORMULIERID + " INTEGER, "
                                    + GPSTRACK_BEZOEKDAGID + " INTEGER "
                                    + ")";

    String DROP_GPSTRACK_TABEL = "DROP TABLE IF EXISTS " + GPSTRACK_TABEL;


    /**
     * These positions follow the CREATE order above, from _id at 0 to bezoekdagid at 7. They hold
     * only for queries that select all columns in table order.
     */
    int GPSTRACK_ID_COLUMN = 0;
    int GPSTRACK_DATUM_COLUMN = 1;
    int GPSTRACK_TIJD_COLUMN = 2;
    int GPSTRACK_TIMESTAMP_COLUMN = 3;
    int GPSTRACK_NAAM_COLUMN = 4;
    int GPSTRACK_OMSCHRIJVING_COLUMN = 5;
    int GPSTRACK_FORMULIERID_COLUMN = 6;
    int GPSTRACK_BEZOEKDAGID_COLUMN = 7;

}
