/*
 * Describes the SQLite tables for species groups: the soortgroepen table, and species tables of
 * one shared layout (anemoon, mossen, planten, paddenstoelen, weekdieren and one literally named
 * tabel). The SOORT_* names and positions apply to each of these species tables because their
 * CREATE statements list the same twelve columns in the same order. Every CREATE TABLE and CREATE
 * INDEX here uses IF NOT EXISTS, so the setup statements can be run again on an existing database
 * without error.
 */
package nl.albelor.floron.nova.database;

interface SoortgroepenTBLDef {
    
    /************   Soortgroepen Info Table   ************************************/
    final static String SOORTGROEPEN_TABEL = "soortgroepen";
    final static String SOORTGROEP_ID = "_id";
    final static String SOORTGROEP_GROEPID = "groepid";
    final static String SOORTGROEP_GROEPNAAM = "groepnaam";
    final static String SOORTGROEP_GROEPTABEL = "groeptabelnaam";
    final static String SOORTGROEP_GROEPORG = "organisatie";
    /**
     * geselecteerd and updatable are declared TEXT, so these values are stored and compared as
     * strings rather than as SQLite integers.
     */
    final static String SOORTGROEP_SELECTIE = "geselecteerd";
    final static String SOORTGROEP_UPDATABLE = "updatable";
    final static String SOORTGROEP_LAATSTEUPDATEVA = "laatsteupdateva";
    final static String SOORTGROEP_LAATSTECONTROLEVA = "laatstecontroleva";
    final static String SOORTGROEP_LAATSTEDOWNLOADVA = "laatstedownloadva";
    /**
     * aantalentries and aantalsoorten are the only INTEGER columns besides _id in this table;
     * every other column, including the three laatste... columns, is TEXT.
     */
    final static String SOORTGROEP_AANTALENTRIES = "aantalentries";
    final static String SOORTGROEP_AANTALSOORTEN = "aantalsoorten";
    final static String SOORTGROEP_PRIMAIRESOORTNAAM = "primairesoortnaam";
    final static String SOORTGROEP_ZELDZAAMHEIDSBEGRENZING = "zeldzaamheidsbegrenzing";
    final static String SOORTGROEP_TOONONDERSOORTEN = "toonondersoorten";
    final static String SOORTGROEP_TOONVARIETEITEN = "toonvarieteiten";
    final static String SOORTGROEP_TOONHYBRIDES = "toonhybrides";
    final static String SOORTGROEP_EXTRA1 = "extra1";
    final static String SOORTGROEP_EXTRA2 = "extra2";

        
    /**** Table fields *****/ 
    //column field positions    
    final static int SOORTGROEP_ID_COLUMN = 0;
    final static int SOORTGROEP_GROEPID_COLUMN = 1;
    final static int SOORTGROEP_GROEPNAAM_COLUMN = 2;
    final static int SOORTGROEP_GROEPTABEL_COLUMN = 3;
    final static int SOORTGROEP_GROEPORG_COLUMN = 4;
    final static int SOORTGROEP_SELECTIE_COLUMN = 5;
    final static int SOORTGROEP_UPDATABLE_COLUMN = 6;
    final static int SOORTGROEP_LAATSTEUPDATEVA_COLUMN = 7;
    final static int SOORTGROEP_LAATSTECONTROLEVA_COLUMN = 8;
    final static int SOORTGROEP_LAATSTEDOWNLOADVA_COLUMN = 9;
    final static int SOORTGROEP_AANTALENTRIES_COLUMN = 10;
    final static int SOORTGROEP_AANTALSOORTEN_COLUMN = 11;
    final static int SOORTGROEP_PRIMAIRESOORTNAAM_COLUMN = 12;
    final static int SOORTGROEP_ZELDZAAMHEIDSBEGRENZING_COLUMN = 13;
    final static int SOORTGROEP_TOONONDERSOORTEN_COLUMN = 14;
    final static int SOORTGROEP_TOONVARIETEITEN_COLUMN = 15;
    final static int SOORTGROEP_TOONHYBRIDES_COLUMN = 16;
    final static int SOORTGROEP_EXTRA1_COLUMN = 17;
    final static int SOORTGROEP_EXTRA2_COLUMN = 18;

    
    /***** Table Create/Drop Query *********/
    final static String CREATE_SOORTGROEPEN_TABEL = "CREATE TABLE  IF NOT EXISTS soortgroepen (_id INTEGER PRIMARY KEY AUTOINCREMENT, groepid TEXT, groepnaam TEXT, groeptabelnaam TEXT, organisatie TEXT, geselecteerd TEXT, updatable TEXT, laatsteupdateva TEXT, laatstecontroleva TEXT, laatstedownloadva TEXT, aantalentries INTEGER, aantalsoorten INTEGER, primairesoortnaam TEXT, zeldzaamheidsbegrenzing TEXT, toonondersoorten TEXT, toonvarieteiten TEXT, toonhybrides TEXT, extra1 TEXT, extra2 TEXT )";
    final static String DROP_SOORTGROEPEN_TABEL = "DROP TABLE IF EXISTS soortgroepen";

    
    /*************   Soort Table   *******************************************/
    final static String SOORT_ID = "_id";
    final static String SOORT_SLNUMMER = "slnummer";
    final static String SOORT_WTNAAM = "wtnaam";
    final static String SOORT_NLNAAM = "nlnaam";
    final static String SOORT_URI = "uri";
    final static String SOORT_LIJSTSOORT = "lijstsoort";
    final static String SOORT_ZELDZAAMHEID = "zeldzaamheid";
    final static String SOORT_STREEPLIJSTSTATUS = "streeplijststatus";
    final static String SOORT_NIETPUBLIEK = "nietpubliek";
    final static String SOORT_SPECIESMESSAGE = "speciesmessage";
    final static String SOORT_EXTRA1 = "extra1";
    final static String SOORT_EXTRA2 = "extra2";

    /**** Table fields *****/ 
    //column field positions
    final static int SOORT_SLNUMMER_COLUMN = 1;
    final static int SOORT_WTNAAM_COLUMN = 2;
    final static int SOORT_NLNAAM_COLUMN = 3;
    final static int SOORT_URI_COLUMN = 4;
    final static int SOORT_LIJSTSOORT_COLUMN = 5;
    final static int SOORT_ZELDZAAMHEID_COLUMN = 6;
    final static int SOORT_STREEPLIJSTSTATUS_COLUMN = 7;
    final static int SOORT_NIETPUBLIEK_COLUMN = 8;
    final static int SOORT_SPECIESMESSAGE_COLUMN = 9;
    final static int SOORT_EXTRA1_COLUMN = 10;
    final static int SOORT_EXTRA2_COLUMN = 11;


    /***** Table Create/Drop Query *********/
    final static String CREATE_SOORT_TABEL = "CREATE TABLE IF NOT EXISTS tabel (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    /**
     * Lookups by slnummer can use this index instead of scanning the whole table; the same
     * pattern, an index named after the table with suffix _idx1 on slnummer, repeats for each
     * species table below.
     */
    final static String CREATE_INDEX_SOORT_TABEL = "CREATE INDEX IF NOT EXISTS tabel_idx1 ON tabel(slnummer)";
    

    /*************   Anemoon Table   *******************************************/
    final static String ANEMOON_TABEL = "anemoon";
    
    final static String CREATE_ANEMOON_TABEL = "CREATE TABLE IF NOT EXISTS anemoon (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    final static String CREATE_INDEX_ANEMOON_TABEL = "CREATE INDEX IF NOT EXISTS anemoon_idx1 ON anemoon(slnummer)";
    /**
     * Dropping a table in SQLite also drops its indexes, so anemoon_idx1 goes with it and no
     * separate DROP INDEX is needed; the same holds for the other species drops.
     */
    final static String DROP_ANEMOON_TABEL = "DROP TABLE IF EXISTS anemoon";

    /*************   Korstmos Table   *****************************************/
    final static String KORTSTMOSSEN_TABEL = "korstmossen";
    

    /*************   Mos Table   **********************************************/
    final static String MOSSEN_TABEL = "mossen";

    final static String CREATE_MOSSEN_TABEL = "CREATE TABLE  IF NOT EXISTS mossen (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    final static String CREATE_INDEX_MOSSEN_TABEL = "CREATE INDEX IF NOT EXISTS mossen_idx1 ON mossen(slnummer)";
    final static String DROP_MOSSEN_TABEL = "DROP TABLE IF EXISTS mossen";

    /*************   Plant Table   ********************************************/
    final static String PLANTEN_TABEL = "planten";

    final static String CREATE_PLANTEN_TABEL = "CREATE TABLE  IF NOT EXISTS planten (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    final static String CREATE_INDEX_PLANTEN_TABEL = "CREATE INDEX IF NOT EXISTS planten_idx1 ON planten(slnummer)";
    final static String DROP_PLANTEN_TABEL = "DROP TABLE IF EXISTS planten";

    /*************   Padstoel Table   *****************************************/
    final static String PADDENSTOELEN_TABEL = "paddenstoelen";

    final static String CREATE_PADDENSTOELEN_TABEL = "CREATE TABLE  IF NOT EXISTS paddenstoelen (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    final static String CREATE_INDEX_PADDENSTOELEN_TABEL = "CREATE INDEX IF NOT EXISTS paddenstoelen_idx1 ON paddenstoelen(slnummer)";
    final static String DROP_PADDENSTOELEN_TABEL = "DROP TABLE IF EXISTS paddenstoelen";

    /*************   Weekdier Table   *****************************************/
    final static String WEEKDIEREN_TABEL = "weekdieren";

    final static String CREATE_WEEKDIEREN_TABEL = "CREATE TABLE  IF NOT EXISTS weekdieren (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
    final static String CREATE_INDEX_WEEKDIEREN_TABEL = "CREATE INDEX IF NOT EXISTS weekdieren_idx1 ON weekdieren(slnummer)";
    final static String DROP_WEEKDIEREN_TABEL = "DROP TABLE IF EXISTS weekdieren";

}
