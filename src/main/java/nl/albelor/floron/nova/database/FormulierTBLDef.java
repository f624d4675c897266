/*
 * Declares the SQLite schema of the formulier table as constants: the table and column names, the
 * CREATE and DROP statements built from them, and the zero-based position of each column for
 * reading a cursor. The positions follow the order of the CREATE statement, not the order in which
 * the name constants are declared. A cursor must select every column in table order for them to
 * hold. BezoekdagTBLDef refers to this table's _id column in its foreign key.
 */
package nl.albelor.floron.nova.database;

interface FormulierTBLDef {

    String FORMULIER_TABEL = "formulier";

    String FORMULIER_APPID = "appid";
    String FORMULIER_UUID = "uuid";
    String FORMULIER_TYPE = "type";
    String FORMULIER_TYPENAAM = "typenaam";
    String FORMULIER_NAAM = "naam";
    String FORMULIER_SOORTGROEP = "soortgroep";
    String FORMULIER_KMHOKTYPE = "kmhoktype";
    String FORMULIER_KMHOKX = "kmhokx";
    String FORMULIER_KMHOKY = "kmhoky";
    String FORMULIER_GEBIEDSNAAM = "gebiedsnaam";
    String FORMULIER_GEBIEDSGRENZEN = "gebiedsgrenzen";
    String FORMULIER_WAARNEMERNUMMER = "waarnemernummer";
    String FORMULIER_WAARNEMERNAAM = "waarnemernaam";
    String FORMULIER_AANTALDEELNEMERS = "aantaldeelnemers";
    String FORMULIER_OPMERKINGEN = "opmerkingen";
    String FORMULIER_DATUMAANGEMAAKT = "datumaangemaakt";
    String FORMULIER_AANMAAKTIMESTAMP = "aanmaaktimestamp";
    String FORMULIER_DATUMVERZONDEN = "datumverzonden";
    String FORMULIER_VERZONDENTIMESTAMP = "verzondentimestamp";
    String FORMULIER_BEZOEKDAGEN = "bezoekdagen";
    String FORMULIER_BEZOEKDUUR = "bezoekduur";
    String FORMULIER_WAARNEMINGEN = "waarnemingen";
    String FORMULIER_AANTALFOTOS = "aantalfotos";
    String FORMULIER_VERZONDENWAARNEMINGEN = "verzondenwaarnemingen";
    String FORMULIER_FORMULIERSTATUS = "formulierstatus";
    String FORMULIER_VELDEXTRA1 = "extra1";
    String FORMULIER_VELDEXTRA2 = "extra2";
    String FORMULIER_ID = "_id";


    /**
     * The columns are created with soortgroep before type, unlike the order of the name constants
     * above, and the _COLUMN indices below follow this CREATE order. Under SQLite's type affinity
     * rules the two DATETIME columns get numeric affinity, while the separate timestamp columns
     * are declared TEXT.
     */
    String CREATE_FORMULIER_TABEL = "CREATE TABLE " + FORMULIER_TABEL
                                    + " (" + FORMULIER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + FORMULIER_APPID + " TEXT, "
                                    + FORMULIER_UUID + " TEXT, "
                                    + FORMULIER_SOORTGROEP + " TEXT, "
                                    + FORMULIER_TYPE + " INTEGER, "
                                    + FORMULIER_TYPENAAM + " TEXT, "
                                    + FORMULIER_NAAM + " TEXT, "
                                    + FORMULIER_KMHOKTYPE + " TEXT, "
                                    + FORMULIER_KMHOKX + " INTEGER, "
                                    + FORMULIER_KMHOKY + " INTEGER, "
                                    + FORMULIER_GEBIEDSNAAM + " TEXT, "
                                    + FORMULIER_GEBIEDSGRENZEN + " TEXT, "
                                    + FORMULIER_WAARNEMERNUMMER + " INTEGER, "
                                    + FORMULIER_WAARNEMERNAAM + " TEXT, "
                                    + FORMULIER_AANTALDEELNEMERS + " INTEGER, "
                                    + FORMULIER_OPMERKINGEN + " TEXT, "
                                    + FORMULIER_DATUMAANGEMAAKT + " DATETIME, "
                                    + FORMULIER_AANMAAKTIMESTAMP + " TEXT, "
                                    + FORMULIER_DATUMVERZONDEN + " DATETIME, "
                                    + FORMULIER_VERZONDENTIMESTAMP + " TEXT, "
                                    + FORMULIER_BEZOEKDAGEN + " INTEGER, "
                                    + FORMULIER_BEZOEKDUUR + " INTEGER, "
                                    + FORMULIER_WAARNEMINGEN + " INTEGER, "
                                    + FORMULIER_AANTALFOTOS + " INTEGER, "
                                    + FORMULIER_VERZONDENWAARNEMINGEN + " INTEGER, "
                                    + FORMULIER_FORMULIERSTATUS + " INTEGER, "
                                    + FORMULIER_VELDEXTRA1 + " TEXT, "
                                    + FORMULIER_VELDEXTRA2 + " TEXT "
                                    + ")";

    /**
     * IF EXISTS makes this a no-op on a database that has no formulier table yet, instead of an
     * error.
     */
    String DROP_FORMULIER_TABEL = "DROP TABLE IF EXISTS " + FORMULIER_TABEL;


    /**
     * With _id first, the indices run from 0 to 27 over the 28 columns. For example, soortgroep is
     * 3 and type is 4 because CREATE_FORMULIER_TABEL lists them in that order. Adding or moving a
     * column in the CREATE statement needs the same change here, or reads through these constants
     * pick up the wrong column.
     */
    int FORMULIER_ID_COLUMN = 0;
    int FORMULIER_APPID_COLUMN = 1;
    int FORMULIER_UUID_COLUMN = 2;
    int FORMULIER_SOORTGROEP_COLUMN = 3;
    int FORMULIER_TYPE_COLUMN = 4;
    int FORMULIER_TYPENAAM_COLUMN = 5;
    int FORMULIER_NAAM_COLUMN = 6;
    int FORMULIER_KMHOKTYPE_COLUMN = 7;
    int FORMULIER_KMHOKX_COLUMN = 8;
    int FORMULIER_KMHOKY_COLUMN = 9;
    int FORMULIER_GEBIEDSNAAM_COLUMN = 10;
    int FORMULIER_GEBIEDSGRENZEN_COLUMN = 11;
    int FORMULIER_WAARNEMERNUMMER_COLUMN = 12;
    int FORMULIER_WAARNEMERNAAM_COLUMN = 13;
    int FORMULIER_AANTALDEELNEMERS_COLUMN = 14;
    int FORMULIER_OPMERKINGEN_COLUMN = 15;
    int FORMULIER_DATUMAANGEMAAKT_COLUMN = 16;
    int FORMULIER_AANMAAKTIMESTAMP_COLUMN = 17;
    int FORMULIER_DATUMVERZONDEN_COLUMN = 18;
    int FORMULIER_VERZONDENTIMESTAMP_COLUMN = 19;
    int FORMULIER_BEZOEKDAGEN_COLUMN = 20;
    int FORMULIER_BEZOEKDUUR_COLUMN = 21;
    int FORMULIER_WAARNEMINGEN_COLUMN = 22;
    int FORMULIER_AANTALFOTOS_COLUMN = 23;
    int FORMULIER_VERZONDENWAARNEMINGEN_COLUMN = 24;
    int FORMULIER_FORMULIERSTATUS_COLUMN = 25;
    int FORMULIER_VELDEXTRA1_COLUMN = 26;
    int FORMULIER_VELDEXTRA2_COLUMN = 27;
}
