/*
 * Defines the SQLite schema for observation records: the column names, their zero-based cursor
 * positions and the statements that create and drop the waarneming table. The create statement
 * declares formulierid a foreign key to _id of a table named formulier. The 37 position constants
 * follow the CREATE column order, so adding or moving a column means updating the name, the
 * positions and the statement together.
 */
package nl.albelor.floron.nova.database;

interface WaarnemingTBLDef {
    
    /**********   Waarneming   ***********************************************/
    final static String WAARNEMING_TABEL = "waarneming";
    final static String WAARNEMING_ID = "_id";
    final static String WAARNEMING_APPID = "appid";
    final static String WAARNEMING_UUID = "uuid";
    final static String WAARNEMING_SOORTGROEP = "soortgroep";
    final static String WAARNEMING_SLNUMMER = "slnummer";
    final static String WAARNEMING_NLNAAM = "nlnaam";
    final static String WAARNEMING_WTNAAM = "wtnaam";
    /**
     * aantal is stored as TEXT, not INTEGER, so SQLite compares and sorts it as a string; for
     * example '10' sorts before '9'.
     */
    final static String WAARNEMING_AANTAL = "aantal";
    final static String WAARNEMING_AANDACHTTYPE = "aandachttype";
    final static String WAARNEMING_AANVULLENDESOORT = "aanvullendesoort";
    final static String WAARNEMING_AANMAAKDATUM = "aanmaakdatum";
    final static String WAARNEMING_AANMAAKTIJD = "aanmaaktijd";
    final static String WAARNEMING_AANMAAKTIMESTAMP = "aanmaaktimestamp";
    final static String WAARNEMING_LAATSTEWIJZIGINGTIMESTAMP = "laatstewijzigingtimestamp";
    final static String WAARNEMING_LONGITUDE = "longitude";
    /**
     * The stored name is lattitude, the same string the gpstracklog table uses, and it must match
     * the CREATE statement exactly.
     */
    final static String WAARNEMING_LATITUDE = "lattitude";
    final static String WAARNEMING_RDX = "rdx";
    final static String WAARNEMING_RDY = "rdy";
    final static String WAARNEMING_NAUWKEURIGHEID = "nauwkeurigheid";
    final static String WAARNEMING_GPSLOCK = "gpslock";
    final static String WAARNEMING_WAARNEMERID = "waarnemerid";
    final static String WAARNEMING_WAARNEMERNAAM = "waarnemernaam";
    final static String WAARNEMING_FOTOBEWIJS = "fotobewijs";
    final static String WAARNEMING_DETERMINATIE = "determinatie";
    final static String WAARNEMING_STADIUM = "stadium";
    final static String WAARNEMING_ORGANISME = "organisme";
    final static String WAARNEMING_HABITAT = "habitat";
    final static String WAARNEMING_OORSPRONG = "oorsprong";
    final static String WAARNEMING_SUBSTRAAT = "substraat";
    final static String WAARNEMING_OPMERKINGEN = "opmerkingen";
    final static String WAARNEMING_STATUS = "status";
    /**
     * The four VELDEXTRA constants map to the plain column names extra1 to extra4, read at
     * positions 31 to 34.
     */
    final static String WAARNEMING_VELDEXTRA1 = "extra1";
    final static String WAARNEMING_VELDEXTRA2 = "extra2";
    final static String WAARNEMING_VELDEXTRA3 = "extra3";
    final static String WAARNEMING_VELDEXTRA4 = "extra4";
    final static String WAARNEMING_BEZOEKID = "bezoekid";
    final static String WAARNEMING_FORMULIERID = "formulierid";

    
    /**** Table fields *****/ 
    //column field positions
    final static int WAARNEMING_ID_COLUMN = 0;
    final static int WAARNEMING_APPID_COLUMN = 1;
    final static int WAARNEMING_UUID_COLUMN = 2;
    final static int WAARNEMING_SOORTGROEP_COLUMN = 3;
    final static int WAARNEMING_SLNUMMER_COLUMN = 4;
    final static int WAARNEMING_NLNAAM_COLUMN = 5;
    final static int WAARNEMING_WTNAAM_COLUMN = 6;
    final static int WAARNEMING_AANTAL_COLUMN = 7;
    final static int WAARNEMING_AANDACHTTYPE_COLUMN = 8;
    final static int WAARNEMING_AANVULLENDESOORT_COLUMN = 9;
    final static int WAARNEMING_AANMAAKDATUM_COLUMN = 10;
    final static int WAARNEMING_AANMAAKTIJD_COLUMN = 11;
    final static int WAARNEMING_AANMAAKTIMESTAMP_COLUMN = 12;
    /**
     * Position of laatstewijzigingtimestamp, the column named by
     * WAARNEMING_LAATSTEWIJZIGINGTIMESTAMP.
     */
    final static int WAARNEMING_LAATSTEWIJZIGINGTIMETIMESTAMP_COLUMN = 13;
    final static int WAARNEMING_LONGITUDE_COLUMN = 14;
    final static int WAARNEMING_LATITUDE_COLUMN = 15;
    final static int WAARNEMING_RDX_COLUMN = 16;
    final static int WAARNEMING_RDY_COLUMN = 17;
    final static int WAARNEMING_NAUWKEURIGHEID_COLUMN = 18;
    final static int WAARNEMING_GPSLOCK_COLUMN = 19;
    final static int WAARNEMING_WAARNEMERID_COLUMN = 20;
    final static int WAARNEMING_WAARNEMERNAAM_COLUMN = 21;
    final static int WAARNEMING_FOTOBEWIJS_COLUMN = 22;
    final static int WAARNEMING_DETERMINATIE_COLUMN = 23;
    final static int WAARNEMING_STADIUM_COLUMN = 24;
    final static int WAARNEMING_ORGANISME_COLUMN = 25;
    final static int WAARNEMING_HABITAT_COLUMN = 26;
    final static int WAARNEMING_OORSPRONG_COLUMN = 27;
    final static int WAARNEMING_SUBSTRAAT_COLUMN = 28;
    final static int WAARNEMING_OPMERKINGEN_COLUMN = 29;
    final static int WAARNEMING_STATUS_COLUMN = 30;
    final static int WAARNEMING_VELDEXTRA1_COLUMN = 31;
    final static int WAARNEMING_VELDEXTRA2_COLUMN = 32;
    final static int WAARNEMING_VELDEXTRA3_COLUMN = 33;
    final static int WAARNEMING_VELDEXTRA4_COLUMN = 34;
    final static int WAARNEMING_BEZOEKID_COLUMN = 35;
    final static int WAARNEMING_FORMULIERID_COLUMN = 36;

    
    /***** Table Create/Drop Query *********/
    final static String CREATE_WAARNEMING_TABEL = "CREATE TABLE waarneming (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, uuid TEXT, soortgroep TEXT, slnummer INTEGER, nlnaam TEXT, wtnaam TEXT, aantal TEXT, aandachttype INTEGER, aanvullendesoort INTEGER, aanmaakdatum TEXT, aanmaaktijd TEXT, aanmaaktimestamp TEXT, laatstewijzigingtimestamp TEXT, longitude REAL, lattitude REAL, rdx INTEGER, rdy INTEGER, nauwkeurigheid INTEGER, gpslock INTEGER, waarnemerid INTEGER, waarnemernaam TEXT, fotobewijs INTEGER, determinatie TEXT, stadium TEXT, organisme TEXT, habitat TEXT, oorsprong TEXT, substraat TEXT, opmerkingen TEXT, status TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT, bezoekid INTEGER, formulierid INTEGER,  FOREIGN KEY(formulierid) REFERENCES formulier(_id))";
    final static String DROP_WAARNEMING_TABEL = "DROP TABLE IF EXISTS waarneming";

    
}
