/*
 * Defines the SQLite table of NDFF codes: its column names, cursor positions, a parameterised
 * insert and the create and drop statements.
 */
package nl.albelor.floron.nova.database;

interface NDFFCodesTBLDef {
    
    /**********   NDFF Codes   ***********************************************/
    final static String NDFFCODES_TABEL = "ndffcodes";
    final static String NDFFCODE_ID = "_id";
    final static String NDFFCODE_SOORTGROEPID = "soortgroepid";
    final static String NDFFCODE_VELDNAAM = "veldnaam";
    final static String NDFFCODE_BESCHRIJVING = "beschrijving";
    final static String NDFFCODE_VOLGORDE = "volgorde";
    final static String NDFFCODE_IDENTITY = "identity";
    

    /**** Table fields *****/ 
    //column field positions
    final static int NDFFCODE_SOORTGROEPID_COLUMN = 1;
    final static int NDFFCODE_VELDNAAM_COLUMN = 2;
    final static int NDFFCODE_BESCHRIJVING_COLUMN = 3;
    final static int NDFFCODE_VOLGORDE_COLUMN = 4;
    final static int NDFFCODE_IDENTITY_COLUMN = 5;

    
    /***** Table Create/Drop Query *********/
    final static String INSERT_TABLEROW = "INSERT INTO ndffcodes (soortgroepid,veldnaam,beschrijving,volgorde,identity) values (?,?,?,?,?)";
    final static String CREATE_CODES_TABEL = "CREATE TABLE ndffcodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, soortgroepid TEXT, veldnaam TEXT, beschrijving TEXT, volgorde INTEGER, identity TEXT )";
    final static String DROP_CODES_TABEL = "DROP TABLE IF EXISTS ndffcodes";

}
