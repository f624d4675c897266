/*
 * Declares the SQLite schema of the bezoekdag table as constants: the table and column names, the
 * CREATE and DROP statements built from them, and the zero-based position of each column. The
 * positions follow the column order of the CREATE statement. They are valid only for cursors that
 * select every column in table order, such as a query with a null projection. The formulierid
 * column links each row to a row of the formulier table through a foreign key.
 */
package nl.albelor.floron.nova.database;

interface BezoekdagTBLDef {

    String BEZOEKDAG_TABEL = "bezoekdag";

    String BEZOEKDAG_BEZOEKDATUM = "datum";
    String BEZOEKDAG_BEGINTIJD = "begintijd";
    String BEZOEKDAG_EINDTIJD = "eindtijd";
    String BEZOEKDAG_BEZOEKDUUR = "bezoekduur";
    String BEZOEKDAG_BEGINTIJDAANGEPAST = "begintijdaangepast";
    String BEZOEKDAG_EINDTIJDAANGEPAST = "eindtijdaangepast";
    String BEZOEKDAG_BEZOEKDUURAANGEPAST = "bezoekduuraangepast";
    String BEZOEKDAG_WAARNEMINGEN = "waarnemingen";
    String BEZOEKDAG_VELDEXTRA1 = "extra1";
    String BEZOEKDAG_VELDEXTRA2 = "extra2";
    String BEZOEKDAG_FORMULIERID = "formulierid";
    String BEZOEKDAG_ID = "_id";

    /**
     * The foreign key clause takes its table and column from FormulierTBLDef, so the reference
     * points at formulier's _id. SQLite checks such a constraint only when foreign key support is
     * switched on for the connection.
     */
    String CREATE_BEZOEKDAG_TABEL = "CREATE TABLE " + BEZOEKDAG_TABEL
                                    + " (" + BEZOEKDAG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + BEZOEKDAG_BEZOEKDATUM + " TEXT, "
                                    + BEZOEKDAG_BEGINTIJD + " TEXT, "
                                    + BEZOEKDAG_EINDTIJD + " TEXT, "
                                    + BEZOEKDAG_BEZOEKDUUR + " TEXT, "
                                    + BEZOEKDAG_BEGINTIJDAANGEPAST + " TEXT, "
                                    + BEZOEKDAG_EINDTIJDAANGEPAST + " TEXT, "
                                    + BEZOEKDAG_BEZOEKDUURAANGEPAST + " TEXT, "
                                    + BEZOEKDAG_WAARNEMINGEN + " INTEGER, "
                                    + BEZOEKDAG_VELDEXTRA1 + " TEXT, "
                                    + BEZOEKDAG_VELDEXTRA2 + " TEXT, "
                                    + BEZOEKDAG_FORMULIERID + " INTEGER, "
                                    + " FOREIGN KEY(" + BEZOEKDAG_FORMULIERID + ") REFERENCES "
                                    + FormulierTBLDef.FORMULIER_TABEL
                                    + "(" + FormulierTBLDef.FORMULIER_ID + ")"
                                    + ")";

    String DROP_BEZOEKDAG_TABEL = "DROP TABLE IF EXISTS " + BEZOEKDAG_TABEL;


    /**
     * Each index equals the position of its column in CREATE_BEZOEKDAG_TABEL, from _id at 0 to
     * formulierid at 11. Adding or moving a column there means renumbering these.
     */
    int BEZOEKDAG_ID_COLUMN = 0;
    int BEZOEKDAG_BEZOEKDATUM_COLUMN = 1;
    int BEZOEKDAG_BEGINTIJD_COLUMN = 2;
    int BEZOEKDAG_EINDTIJD_COLUMN = 3;
    int BEZOEKDAG_BEZOEKDUUR_COLUMN = 4;
    int BEZOEKDAG_BEGINTIJDAANGEPAST_COLUMN = 5;
    int BEZOEKDAG_EINDTIJDAANGEPAST_COLUMN = 6;
    int BEZOEKDAG_BEZOEKDUURAANGEPAST_COLUMN = 7;
    int BEZOEKDAG_WAARNEMINGEN_COLUMN = 8;
    int BEZOEKDAG_VELDEXTRA1_COLUMN = 9;
    int BEZOEKDAG_VELDEXTRA2_COLUMN = 10;
    int BEZOEKDAG_FORMULIERID_COLUMN = 11;
}
