/*
 * Reads and writes the three tables of obs.db: forms, visit days and observations. Rows become
 * domain objects through fixed column positions on the way out and ContentValues on the way in.
 * Every public method first reopens the shared db field, readable or writable, through the single
 * helper, so callers need no open step, and closeDB closes whatever was opened last. Inserts and
 * the form delete with its children run inside a transaction. Lookups meant for one row use limit
 * 1 and return null when nothing matches.
 */
package nl.albelor.floron.nova.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Data access for the user's own forms, visit days and observations in obs.db. The read methods
 * query all columns, so the cursor positions of the TBLDef interfaces apply.
 */
public class ObsDB implements FormulierTBLDef, BezoekdagTBLDef, WaarnemingTBLDef {

    /**
     * With version 1 and an empty onUpgrade, raising DB_VERSION brings no migration by itself.
     */
    private static final String DB_NAME = AppConstants.OBSDB;
    private static final int DB_VERSION = 1;
    /**
     * One helper lives as long as this object; db holds the connection it last returned, and every
     * query reuses that field.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db;


    public ObsDB(Context pctx) {
        // The helper creates obs.db and its tables through DBHelper.onCreate the first time a
        // connection is opened.
        dbHelper = new DBHelper(pctx, DB_NAME, null, DB_VERSION);
        // Opening at once means db is set before any query, and closeDB has something to close
        // even if no query ran.
        openReadableDB();
    }

    /**
     * Closing is not final: every method calls an open method first, and the helper hands out a
     * fresh connection once the old one is closed.
     */
    public void closeDB() {
        if (db != null) {
            db.close();
        }
    }

    private void openReadableDB() {
        // The helper caches its connection, so switching between readable and writable usually
        // returns the same object.
        db = dbHelper.getReadableDatabase();
    }

    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context pctx, String pname, SQLiteDatabase.CursorFactory pfactory, int pversion) {
            super(pctx, pname, pfactory, pversion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // bezoekdag and waarneming refer to formulier, so formulier comes first.
            db.execSQL(FormulierTBLDef.CREATE_FORMULIER_TABEL);
            db.execSQL(BezoekdagTBLDef.CREATE_BEZOEKDAG_TABEL);
            db.execSQL(WaarnemingTBLDef.CREATE_WAARNEMING_TABEL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // obs.db holds the user's own observations and is restored from backups of other
            // versions, so an upgrade never drops tables. Version 1 has nothing to migrate.
        }
    }

    // =============================================================================================
    // FORMULIER
    // =============================================================================================

    /**
     * For VERZONDEN the sent forms, for any other status the forms from AANGEMAAKT up to
     * GEDEELTELIJKVERZONDEN, whose typenaam contains the filter text. Newest first; with the
     * preference toonAltijdDagformulierPref the day lists come first.
     */
    public ArrayList<Formulier> getFormulieren(Activity activity, ProjectFilterEnum pf, int statusid) {
        ArrayList<String> args = new ArrayList<>();
        String where;
        // Only VERZONDEN selects a single status. Any other statusid, whatever its value, selects
        // the range AANGEMAAKT to GEDEELTELIJKVERZONDEN, which relies on the ids of the open
        // states lying between those two.
        if (statusid == FormulierStatusEnum.VERZONDEN.getStatusId()) {
            where = FORMULIER_FORMULIERSTATUS + "= ?";
            args.add(String.valueOf(statusid));
        } else {
            where = FORMULIER_FORMULIERSTATUS + " BETWEEN ? AND ?";
            args.add(String.valueOf(FormulierStatusEnum.AANGEMAAKT.getStatusId()));
            args.add(String.valueOf(FormulierStatusEnum.GEDEELTELIJKVERZONDEN.getStatusId()));
        }
        where += " AND " + FORMULIER_TYPENAAM + " LIKE ?";
        // The filter text is wrapped in % for a substring match; an empty filter matches every
        // non-null typenaam, and LIKE ignores case for ASCII letters.
        args.add("%" + pf.getFilterZoekString() + "%");
        String orderBy = FORMULIER_ID + " DESC";
        if (PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "toonAltijdDagformulierPref", false)) {
            // The comparison (type = ?) is 1 for day lists and 0 otherwise, so DESC puts day lists
            // first. Its argument is added last because this placeholder comes after those of the
            // WHERE clause, and SQLite binds the placeholders by position.
            orderBy = "(" + FORMULIER_TYPE + "= ?) DESC, " + orderBy;
            args.add(String.valueOf(FormulierTypeEnum.DAGLIJST.getType()));
        }

        openReadableDB();
        // SELECT * keeps the table's column order, which getFormulierFromCursor reads by position.
        Cursor cursor = db.rawQuery("SELECT * FROM " + FORMULIER_TABEL + " WHERE " + where + " ORDER BY " + orderBy, args.toArray(new String[0]));
        ArrayList<Formulier> formulieren = new ArrayList<>();
        while (cursor.moveToNext()) {
            formulieren.add(getFormulierFromCursor(cursor));
        }
        cursor.close();
        return formulieren;
    }

    /**
     * The day list created on that date, or null. Status GEEN (-1) matches any status.
     */
    public Formulier zoekDaglijstFormulierOpDatum(String datum, int statusid) {
        // Two placeholders always: the type DAGLIJST and the date, which must match the stored
        // text exactly.
        String where = FORMULIER_TYPE + "= ? AND " + FORMULIER_DATUMAANGEMAAKT + "= ?";
        String[] args = {String.valueOf(FormulierTypeEnum.DAGLIJST.getType()), datum};
        if (statusid != FormulierStatusEnum.GEEN.getStatusId()) {
            where += " AND " + FORMULIER_FORMULIERSTATUS + "= ?";
            // The array is rebuilt to hold a third argument, in the order of the placeholders.
            args = new String[]{args[0], args[1], String.valueOf(statusid)};
        }
        // When several day lists share the date, the one with the highest id is returned.
        return getEersteFormulier(where, args);
    }

    public Formulier getFormulier(long id) {
        return getEersteFormulier(FORMULIER_ID + "= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Number of forms with that status; status GEEN (-1) counts all forms.
     */
    public int telAantalFormulieren(int statusid) {
        if (statusid == FormulierStatusEnum.GEEN.getStatusId()) {
            // A null where clause counts every row in the table.
            return tel(FORMULIER_TABEL, null, null);
        }
        return tel(FORMULIER_TABEL, FORMULIER_FORMULIERSTATUS + "= ?", new String[]{String.valueOf(statusid)});
    }

    /**
     * Counts area lists whose creation date equals datum as text, so datum must use the stored
     * format.
     */
    public int getAantalAangemaakteGebiedslijstenOpDatum(String datum) {
        return tel(FORMULIER_TABEL, FORMULIER_TYPE + "= ? AND " + FORMULIER_DATUMAANGEMAAKT + "= ?",
                new String[]{String.valueOf(FormulierTypeEnum.GEBIEDSLIJST.getType()), datum});
    }

    /**
     * The newest form of that type created on that date, or null.
     */
    public Formulier getLaatstAangemaakteStreeplijstOpDatum(String type, String datum) {
        // Newest here means highest id, not latest timestamp.
        return getEersteFormulier(FORMULIER_TYPE + "= ? AND " + FORMULIER_DATUMAANGEMAAKT + "= ?", new String[]{type, datum});
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertFormulier(Formulier formulier) {
        return insert(FORMULIER_TABEL, getFormulierValues(formulier));
    }

    public int updateFormulier(Formulier formulier) {
        // The row is matched on id, and since the ContentValues hold no id, the id never changes;
        // returns the number of rows updated, 0 when no row has that id.
        openWriteableDB();
        return db.update(FORMULIER_TABEL, getFormulierValues(formulier), FORMULIER_ID + "= ?", new String[]{String.valueOf(formulier.getId())});
    }

    /**
     * Deletes the form with its observations and visit days in one transaction; GPS tracks live
     * in gpstrack.db and are erased separately.
     */
    public void eraseFormulierEnWaarnemingen(Formulier formulier) {
        // Observations and visit days are deleted before the form, so none is left pointing at a
        // removed form; if any delete throws, setTransactionSuccessful is skipped and all three
        // are rolled back.
        String[] args = {String.valueOf(formulier.getId())};
        openWriteableDB();
        db.beginTransaction();
        try {
            db.delete(WAARNEMING_TABEL, WAARNEMING_FORMULIERID + "= ?", args);
            db.delete(BEZOEKDAG_TABEL, BEZOEKDAG_FORMULIERID + "= ?", args);
            db.delete(FORMULIER_TABEL, FORMULIER_ID + "= ?", args);
            db.setTransactionSuccessful();
        } finally {
            closeTransaction();
        }
    }

    /**
     * Only the form row is deleted; its observations and visit days stay in their tables.
     */
    public int eraseFormulier(Formulier formulier) {
        openWriteableDB();
        return db.delete(FORMULIER_TABEL, FORMULIER_ID + "= ?", new String[]{String.valueOf(formulier.getId())});
    }

    /**
     * Ordered by highest id with a limit of "1", so the newest match wins, or null when there is
     * none.
     */
    private Formulier getEersteFormulier(String where, String[] args) {
        openReadableDB();
        // A null column list selects every column, as the position-based reader needs.
        Cursor cursor = db.query(FORMULIER_TABEL, null, where, args, null, null, FORMULIER_ID + " DESC", "1");
        Formulier formulier = cursor.moveToFirst() ? getFormulierFromCursor(cursor) : null;
        cursor.close();
        return formulier;
    }

    /**
     * Reads by the fixed column positions of FormulierTBLDef; any query feeding this method must
     * return every column in table order.
     */
    private Formulier getFormulierFromCursor(Cursor cursor) {
        Formulier formulier = new Formulier();
        formulier.setId(cursor.getLong(FORMULIER_ID_COLUMN));
        formulier.setAppid(cursor.getString(FORMULIER_APPID_COLUMN));
        formulier.setUuid(cursor.getString(FORMULIER_UUID_COLUMN));
        formulier.setSoortgroep(cursor.getString(FORMULIER_SOORTGROEP_COLUMN));
        formulier.setType(cursor.getInt(FORMULIER_TYPE_COLUMN));
        formulier.setTypenaam(cursor.getString(FORMULIER_TYPENAAM_COLUMN));
        formulier.setNaam(cursor.getString(FORMULIER_NAAM_COLUMN));
        formulier.setKmhoktype(cursor.getString(FORMULIER_KMHOKTYPE_COLUMN));
        formulier.setKmhokx(cursor.getInt(FORMULIER_KMHOKX_COLUMN));
        formulier.setKmhoky(cursor.getInt(FORMULIER_KMHOKY_COLUMN));
        formulier.setGebiedsnaam(cursor.getString(FORMULIER_GEBIEDSNAAM_COLUMN));
        formulier.setGebiedsgrenzen(cursor.getString(FORMULIER_GEBIEDSGRENZEN_COLUMN));
        formulier.setWaarnemernummer(cursor.getInt(FORMULIER_WAARNEMERNUMMER_COLUMN));
        formulier.setWaarnemernaam(cursor.getString(FORMULIER_WAARNEMERNAAM_COLUMN));
        formulier.setAantaldeelnemers(cursor.getInt(FORMULIER_AANTALDEELNEMERS_COLUMN));
        formulier.setOpmerkingen(cursor.getString(FORMULIER_OPMERKINGEN_COLUMN));
        formulier.setDatumaangemaakt(cursor.getString(FORMULIER_DATUMAANGEMAAKT_COLUMN));
        formulier.setAanmaaktimestamp(cursor.getString(FORMULIER_AANMAAKTIMESTAMP_COLUMN));
        formulier.setDatumverzonden(cursor.getString(FORMULIER_DATUMVERZONDEN_COLUMN));
        formulier.setVerzondentimestamp(cursor.getString(FORMULIER_VERZONDENTIMESTAMP_COLUMN));
        formulier.setAantalbezoekdagen(cursor.getInt(FORMULIER_BEZOEKDAGEN_COLUMN));
        formulier.setTotalebezoekduur(cursor.getInt(FORMULIER_BEZOEKDUUR_COLUMN));
        formulier.setTotaalaantalwaarnemingen(cursor.getInt(FORMULIER_WAARNEMINGEN_COLUMN));
        formulier.setAantalbijgevoegdefotos(cursor.getInt(FORMULIER_AANTALFOTOS_COLUMN));
        formulier.setVerzondenaantalwaarnemingen(cursor.getInt(FORMULIER_VERZONDENWAARNEMINGEN_COLUMN));
        formulier.setFormulierstatus(cursor.getInt(FORMULIER_FORMULIERSTATUS_COLUMN));
        formulier.setExtra1(cursor.getString(FORMULIER_VELDEXTRA1_COLUMN));
        formulier.setExtra2(cursor.getString(FORMULIER_VELDEXTRA2_COLUMN));
        return formulier;
    }

    /**
     * The id is left out, so SQLite assigns it on insert and an update cannot change it.
     */
    private ContentValues getFormulierValues(Formulier formulier) {
        ContentValues cv = new ContentValues();
        cv.put(FORMULIER_APPID, formulier.getAppid());
        cv.put(FORMULIER_UUID, formulier.getUuid());
        cv.put(FORMULIER_SOORTGROEP, formulier.getSoortgroep());
        cv.put(FORMULIER_TYPE, formulier.getType());
        cv.put(FORMULIER_TYPENAAM, formulier.getTypenaam());
        cv.put(FORMULIER_NAAM, formulier.getNaam());
        cv.put(FORMULIER_KMHOKTYPE, formulier.getKmhoktype());
        cv.put(FORMULIER_KMHOKX, formulier.getKmhokx());
        cv.put(FORMULIER_KMHOKY, formulier.getKmhoky());
        cv.put(FORMULIER_GEBIEDSNAAM, formulier.getGebiedsnaam());
        cv.put(FORMULIER_GEBIEDSGRENZEN, formulier.getGebiedsgrenzen());
        cv.put(FORMULIER_WAARNEMERNUMMER, formulier.getWaarnemernummer());
        cv.put(FORMULIER_WAARNEMERNAAM, formulier.getWaarnemernaam());
        cv.put(FORMULIER_AANTALDEELNEMERS, formulier.getAantaldeelnemers());
        cv.put(FORMULIER_OPMERKINGEN, formulier.getOpmerkingen());
        cv.put(FORMULIER_DATUMAANGEMAAKT, formulier.getDatumaangemaakt());
        cv.put(FORMULIER_AANMAAKTIMESTAMP, formulier.getAanmaaktimestamp());
        cv.put(FORMULIER_DATUMVERZONDEN, formulier.getDatumverzonden());
        cv.put(FORMULIER_VERZONDENTIMESTAMP, formulier.getVerzondentimestamp());
        cv.put(FORMULIER_BEZOEKDAGEN, formulier.getAantalbezoekdagen());
        cv.put(FORMULIER_BEZOEKDUUR, formulier.getTotalebezoekduur());
        cv.put(FORMULIER_WAARNEMINGEN, formulier.getTotaalaantalwaarnemingen());
        cv.put(FORMULIER_AANTALFOTOS, formulier.getAantalbijgevoegdefotos());
        cv.put(FORMULIER_VERZONDENWAARNEMINGEN, formulier.getVerzondenaantalwaarnemingen());
        cv.put(FORMULIER_FORMULIERSTATUS, formulier.getFormulierstatus());
        cv.put(FORMULIER_VELDEXTRA1, formulier.getExtra1());
        cv.put(FORMULIER_VELDEXTRA2, formulier.getExtra2());
        return cv;
    }

    // =============================================================================================
    // BEZOEKDAG
    // =============================================================================================

    public Bezoekdag getBezoekdagOpId(long id) {
        return getEersteBezoekdag(BEZOEKDAG_ID + "= ?", new String[]{String.valueOf(id)}, null);
    }

    /**
     * Sorted by date and then id, like every list from getBezoekdagen.
     */
    public ArrayList<Bezoekdag> getAlleBezoekdagen(Formulier formulier) {
        return getBezoekdagen(BEZOEKDAG_FORMULIERID + "= ?", new String[]{String.valueOf(formulier.getId())});
    }

    /**
     * Oldest first, so the first and last entries are the first and last visit.
     */
    public ArrayList<Bezoekdag> getBezoekdagenMetWaarnemingen(Formulier formulier) {
        // The stored observation count decides, not a join on the observations table; a visit day
        // whose count is 0 is left out even if observations point to it.
        return getBezoekdagen(BEZOEKDAG_FORMULIERID + "= ? AND " + BEZOEKDAG_WAARNEMINGEN + "> 0", new String[]{String.valueOf(formulier.getId())});
    }

    /**
     * The visit day with the latest date, or null when the form has none.
     */
    public Bezoekdag getLaatsteBezoekdagVanFormulier(long formulierid) {
        // Date then id, both descending: on equal dates the visit day inserted later wins. Dates
        // are compared as text, which is chronological for the yyyy-MM-dd form of the placeholder
        // date.
        return getEersteBezoekdag(BEZOEKDAG_FORMULIERID + "= ?", new String[]{String.valueOf(formulierid)}, BEZOEKDAG_BEZOEKDATUM + " DESC, " + BEZOEKDAG_ID + " DESC");
    }

    public Bezoekdag getBezoekdagOpDatum(Formulier formulier, String datum) {
        // No order is given, so if a form has two visit days on one date, which one comes back is
        // up to SQLite.
        return getEersteBezoekdag(BEZOEKDAG_FORMULIERID + "= ? AND " + BEZOEKDAG_BEZOEKDATUM + "= ?", new String[]{String.valueOf(formulier.getId()), datum}, null);
    }

    public long insertBezoekdag(Bezoekdag bezoekdag) {
        // Returns the new row id, or -1 when the insert fails.
        return insert(BEZOEKDAG_TABEL, getBezoekdagValues(bezoekdag));
    }

    public int updateBezoekdag(Bezoekdag bezoekdag) {
        openWriteableDB();
        return db.update(BEZOEKDAG_TABEL, getBezoekdagValues(bezoekdag), BEZOEKDAG_ID + "= ?", new String[]{String.valueOf(bezoekdag.getId())});
    }

    /**
     * Returns the number of rows deleted; observations linked to the visit day are not touched.
     */
    public int eraseBezoekdag(long id) {
        openWriteableDB();
        return db.delete(BEZOEKDAG_TABEL, BEZOEKDAG_ID + "= ?", new String[]{String.valueOf(id)});
    }

    public int eraseBezoekdag(Bezoekdag bezoekdag) {
        return eraseBezoekdag(bezoekdag.getId());
    }

    /**
     * Deletes visit days from before today that hold no observation. The placeholder date
     * 2000-01-01 of a new form is kept.
     */
    public int eraseOudeBezoekdagen() {
        // The NOT EXISTS subquery looks at the observations table itself rather than the stored
        // count. Example: a visit day from yesterday with no observation row is deleted, while the
        // same day with one linked observation, or a visit day on the placeholder date, is kept.
        // Returns the number of rows deleted.
        openWriteableDB();
        return db.delete(BEZOEKDAG_TABEL, BEZOEKDAG_BEZOEKDATUM + "< ? AND " + BEZOEKDAG_BEZOEKDATUM + "<> ? AND NOT EXISTS (SELECT 1 FROM "
                        + WAARNEMING_TABEL + " WHERE " + WAARNEMING_TABEL + "." + WAARNEMING_BEZOEKID + "= " + BEZOEKDAG_TABEL + "." + BEZOEKDAG_ID + ")",
                new String[]{DatumEnTijdUtils.getTodayDateAsString(), "2000-01-01"});
    }

    /**
     * Limit 1 with the given order; null when no row matches.
     */
    private Bezoekdag getEersteBezoekdag(String where, String[] args, String orderBy) {
        openReadableDB();
        Cursor cursor = db.query(BEZOEKDAG_TABEL, null, where, args, null, null, orderBy, "1");
        Bezoekdag bezoekdag = cursor.moveToFirst() ? getBezoekdagFromCursor(cursor) : null;
        cursor.close();
        return bezoekdag;
    }

    private ArrayList<Bezoekdag> getBezoekdagen(String where, String[] args) {
        ArrayList<Bezoekdag> bezoekdagen = new ArrayList<>();
        openReadableDB();
        // Date and then id, both ascending, so the first and last entries are the earliest and
        // latest visit.
        Cursor cursor = db.query(BEZOEKDAG_TABEL, null, where, args, null, null, BEZOEKDAG_BEZOEKDATUM + " ASC, " + BEZOEKDAG_ID + " ASC");
        while (cursor.moveToNext()) {
            bezoekdagen.add(getBezoekdagFromCursor(cursor));
        }
        cursor.close();
        return bezoekdagen;
    }

    /**
     * The arguments follow the Bezoekdag constructor order, read by fixed column positions.
     */
    private Bezoekdag getBezoekdagFromCursor(Cursor cursor) {
        return new Bezoekdag(cursor.getLong(BEZOEKDAG_ID_COLUMN),
                cursor.getString(BEZOEKDAG_BEZOEKDATUM_COLUMN),
                cursor.getString(BEZOEKDAG_BEGINTIJD_COLUMN),
                cursor.getString(BEZOEKDAG_EINDTIJD_COLUMN),
                cursor.getString(BEZOEKDAG_BEZOEKDUUR_COLUMN),
                cursor.getString(BEZOEKDAG_BEGINTIJDAANGEPAST_COLUMN),
                cursor.getString(BEZOEKDAG_EINDTIJDAANGEPAST_COLUMN),
                cursor.getString(BEZOEKDAG_BEZOEKDUURAANGEPAST_COLUMN),
                cursor.getInt(BEZOEKDAG_WAARNEMINGEN_COLUMN),
                cursor.getLong(BEZOEKDAG_FORMULIERID_COLUMN));
    }

    /**
     * No id in the values: SQLite assigns it on insert, and on update it is used only in the WHERE
     * clause.
     */
    private ContentValues getBezoekdagValues(Bezoekdag bezoekdag) {
        ContentValues cv = new ContentValues();
        cv.put(BEZOEKDAG_BEZOEKDATUM, bezoekdag.getDatum());
        cv.put(BEZOEKDAG_BEGINTIJD, bezoekdag.getBegintijd());
        cv.put(BEZOEKDAG_EINDTIJD, bezoekdag.getEindtijd());
        cv.put(BEZOEKDAG_BEZOEKDUUR, bezoekdag.getBezoekduur());
        cv.put(BEZOEKDAG_BEGINTIJDAANGEPAST, bezoekdag.getBegintijdaangepast());
        cv.put(BEZOEKDAG_EINDTIJDAANGEPAST, bezoekdag.getEindtijdaangepast());
        cv.put(BEZOEKDAG_BEZOEKDUURAANGEPAST, bezoekdag.getBezoekduuraangepast());
        cv.put(BEZOEKDAG_WAARNEMINGEN, bezoekdag.getAantalwaarnemingen());
        cv.put(BEZOEKDAG_FORMULIERID, bezoekdag.getFormulierid());
        return cv;
    }

    // =============================================================================================
    // WAARNEMING
    // =============================================================================================

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertWaarneming(Waarneming waarneming) {
        return insert(WAARNEMING_TABEL, getWaarnemingValues(waarneming));
    }

    public int updateWaarneming(Waarneming waarneming) {
        // Returns the number of rows changed; 0 when no row has this observation's id.
        openWriteableDB();
        return db.update(WAARNEMING_TABEL, getWaarnemingValues(waarneming), WAARNEMING_ID + "= ?", new String[]{String.valueOf(waarneming.getId())});
    }

    /**
     * Only the observation row goes; the stored counts on its visit day and form are not adjusted
     * by this method.
     */
    public int deleteWaarneming(Waarneming waarneming) {
        openWriteableDB();
        return db.delete(WAARNEMING_TABEL, WAARNEMING_ID + "= ?", new String[]{String.valueOf(waarneming.getId())});
    }

    public int getAantalWaarnemingenOpFormulier(Formulier formulier) {
        // Counts observation rows, so a species ticked twice counts twice, unlike
        // getAantalSoortenOpFormulier.
        return tel(WAARNEMING_TABEL, WAARNEMING_FORMULIERID + "= ?", new String[]{String.valueOf(formulier.getId())});
    }

    /**
     * A species seen more than once counts once.
     */
    public int getAantalSoortenOpFormulier(Formulier formulier) {
        openReadableDB();
        // longForQuery reads the first column of the first row; COUNT(DISTINCT) skips rows whose
        // scientific name is null.
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(DISTINCT " + WAARNEMING_WTNAAM + ") FROM " + WAARNEMING_TABEL + " WHERE " + WAARNEMING_FORMULIERID + "= ?",
                new String[]{String.valueOf(formulier.getId())});
    }

    public int getAantalWaarnemingenMetFotobewijsOpFormulier(Formulier formulier) {
        // Any positive fotobewijs value counts as having photo proof.
        return tel(WAARNEMING_TABEL, WAARNEMING_FORMULIERID + "= ? AND " + WAARNEMING_FOTOBEWIJS + "> 0", new String[]{String.valueOf(formulier.getId())});
    }

    public int getAantalWaarnemingenOpBezoekdag(Bezoekdag bezoekdag) {
        // Linked through bezoekid, not through the creation date.
        return tel(WAARNEMING_TABEL, WAARNEMING_BEZOEKID + "= ?", new String[]{String.valueOf(bezoekdag.getId())});
    }

    /**
     * All observations of the form. The rows a grouping marks come first; within that, the chosen
     * order applies. primaireSoortnaam "0" makes the Dutch name primary, any other value the
     * scientific name.
     */
    public ArrayList<Waarneming> getWaarnemingen(long formulierid, StreeplijstGroeperingEnum groepering, StreeplijstSorteringEnum sortering, String primaireSoortnaam) {
        ArrayList<String> args = new ArrayList<>();
        // The form id is the first placeholder; each grouping then adds its own arguments in the
        // order its placeholders appear in ORDER BY.
        args.add(String.valueOf(formulierid));
        String groep;
        switch (groepering) {
            case TIJDSTIPBEWERKT:
                // Rows whose last-change timestamp differs from the placeholder timestamp come
                // first; IS NOT is also true for null, so a null timestamp groups with the edited
                // rows.
                groep = "(" + WAARNEMING_LAATSTEWIJZIGINGTIMESTAMP + " IS NOT ?) DESC, ";
                args.add("2000-01-01 00:00:00");
                break;
            case AANDACHTTYPE:
                // Abundance and detail species sort before all other attention types.
                groep = "(" + WAARNEMING_AANDACHTTYPE + " IN (?, ?)) DESC, ";
                args.add(String.valueOf(SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()));
                args.add(String.valueOf(SoortAandachtTypeEnum.DETAILSOORT.getCode()));
                break;
            case GESLACHT:
                // Dutch names ending in " spec" come first; LIKE ignores ASCII case, so " Spec"
                // also matches.
                groep = "(" + WAARNEMING_NLNAAM + " LIKE ?) DESC, ";
                args.add("% spec");
                break;
            case DETERMINATIE:
                // Rows whose determinatie equals the letter O, or whose slnummer equals the digit
                // zero, come first.
                groep = "(" + WAARNEMING_DETERMINATIE + "= ? OR " + WAARNEMING_SLNUMMER + "= ?) DESC, ";
                args.add("O");
                args.add("0");
                break;
            default:
                // No grouping: only the chosen order applies.
                groep = "";
        }
        // Any value other than "0", null included, makes the scientific name primary.
        String primair = "0".equals(primaireSoortnaam) ? WAARNEMING_NLNAAM : WAARNEMING_WTNAAM;
        String secundair = "0".equals(primaireSoortnaam) ? WAARNEMING_WTNAAM : WAARNEMING_NLNAAM;
        // %1$s is filled with the same direction in all three places, so date, time and id sort
        // together, and id breaks ties between rows created at the same moment.
        String tijd = WAARNEMING_AANMAAKDATUM + " %1$s, " + WAARNEMING_AANMAAKTIJD + " %1$s, " + WAARNEMING_ID + " %1$s";
        String volgorde;
        switch (sortering) {
            case PRIMAIRESOORTNAAM:
                // NOCASE makes the name order ignore case for ASCII letters.
                volgorde = primair + " COLLATE NOCASE ASC";
                break;
            case SECUNDAIRESOORTNAAM:
                volgorde = secundair + " COLLATE NOCASE ASC";
                break;
            case TIJDEERSTEBOVENAAN:
                volgorde = String.format(tijd, "ASC");
                break;
            default:
                // Any other sortering gives creation time newest first.
                volgorde = String.format(tijd, "DESC");
        }
        // The form id placeholder comes before the grouping placeholders, which matches the order
        // of args.
        return getWaarnemingen("SELECT * FROM " + WAARNEMING_TABEL + " WHERE " + WAARNEMING_FORMULIERID + "= ? ORDER BY " + groep + volgorde,
                args.toArray(new String[0]));
    }

    /**
     * The distinct names ticked on the form, in lower case: naamkeuze 0 gives the Dutch names, 1
     * the scientific names.
     */
    public ArrayList<String> getAlleGestreepteSoorten(Formulier formulier, int naamkeuze) {
        // Any naamkeuze other than 0 uses the scientific name.
        String naam = naamkeuze == 0 ? WAARNEMING_NLNAAM : WAARNEMING_WTNAAM;
        ArrayList<String> namen = new ArrayList<>();
        openReadableDB();
        // LOWER folds ASCII case, so DISTINCT merges names that differ only in case; null names
        // are excluded.
        Cursor cursor = db.rawQuery("SELECT DISTINCT LOWER(" + naam + ") FROM " + WAARNEMING_TABEL + " WHERE " + WAARNEMING_FORMULIERID + "= ? AND " + naam + " IS NOT NULL",
                new String[]{String.valueOf(formulier.getId())});
        while (cursor.moveToNext()) {
            namen.add(cursor.getString(0));
        }
        cursor.close();
        return namen;
    }

    /**
     * The first and the last observation created on that date, or an empty list; a single
     * observation is both.
     */
    public ArrayList<Waarneming> getEersteEnLaatsteWaarnemingBezoekdag(String datum) {
        // Matches on creation date alone, across all forms and visit days.
        return getEersteEnLaatste(WAARNEMING_AANMAAKDATUM + "= ?", datum);
    }

    public ArrayList<Waarneming> getEersteEnLaatsteWaarnemingBezoekdag(Bezoekdag bezoekdag) {
        // Matches on the visit day id rather than on a date.
        return getEersteEnLaatste(WAARNEMING_BEZOEKID + "= ?", String.valueOf(bezoekdag.getId()));
    }

    /**
     * The observation with that id, or null.
     */
    public Waarneming getSingleWaarneming(long id) {
        // An unknown id gives an empty list, and so null.
        ArrayList<Waarneming> waarnemingen = getWaarnemingen("SELECT * FROM " + WAARNEMING_TABEL + " WHERE " + WAARNEMING_ID + "= ?", new String[]{String.valueOf(id)});
        return waarnemingen.isEmpty() ? null : waarnemingen.get(0);
    }

    private ArrayList<Waarneming> getEersteEnLaatste(String where, String arg) {
        // Date, time and id ascending: the first element is the earliest and the last is the
        // latest. Example: rows at 10:00, 10:00 and 11:15 with ids 7, 5 and 9 give id 5 first and
        // id 9 last.
        ArrayList<Waarneming> waarnemingen = getWaarnemingen("SELECT * FROM " + WAARNEMING_TABEL + " WHERE " + where + " ORDER BY "
                + WAARNEMING_AANMAAKDATUM + ", " + WAARNEMING_AANMAAKTIJD + ", " + WAARNEMING_ID, new String[]{arg});
        ArrayList<Waarneming> eersteEnLaatste = new ArrayList<>();
        if (!waarnemingen.isEmpty()) {
            eersteEnLaatste.add(waarnemingen.get(0));
            // With one row, both entries are the same object.
            eersteEnLaatste.add(waarnemingen.get(waarnemingen.size() - 1));
        }
        return eersteEnLaatste;
    }

    private ArrayList<Waarneming> getWaarnemingen(String sql, String[] args) {
        ArrayList<Waarneming> waarnemingen = new ArrayList<>();
        openReadableDB();
        // Every SQL passed here must select all columns in table order, because
        // getWaarnemingFromCursor reads by position.
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            waarnemingen.add(getWaarnemingFromCursor(cursor));
        }
        cursor.close();
        return waarnemingen;
    }

    /**
     * aanvullendesoort is stored as an int and reads back as true only when it is 1.
     */
    private Waarneming getWaarnemingFromCursor(Cursor cursor) {
        return new Waarneming(cursor.getLong(WAARNEMING_ID_COLUMN),
                cursor.getString(WAARNEMING_APPID_COLUMN),
                cursor.getString(WAARNEMING_UUID_COLUMN),
                cursor.getString(WAARNEMING_SOORTGROEP_COLUMN),
                cursor.getInt(WAARNEMING_SLNUMMER_COLUMN),
                cursor.getString(WAARNEMING_NLNAAM_COLUMN),
                cursor.getString(WAARNEMING_WTNAAM_COLUMN),
                cursor.getString(WAARNEMING_AANTAL_COLUMN),
                cursor.getInt(WAARNEMING_AANDACHTTYPE_COLUMN),
                cursor.getInt(WAARNEMING_AANVULLENDESOORT_COLUMN) == 1,
                cursor.getString(WAARNEMING_AANMAAKDATUM_COLUMN),
                cursor.getString(WAARNEMING_AANMAAKTIJD_COLUMN),
                cursor.getString(WAARNEMING_AANMAAKTIMESTAMP_COLUMN),
                cursor.getString(WAARNEMING_LAATSTEWIJZIGINGTIMETIMESTAMP_COLUMN),
                cursor.getDouble(WAARNEMING_LONGITUDE_COLUMN),
                cursor.getDouble(WAARNEMING_LATITUDE_COLUMN),
                cursor.getLong(WAARNEMING_RDX_COLUMN),
                cursor.getLong(WAARNEMING_RDY_COLUMN),
                cursor.getLong(WAARNEMING_NAUWKEURIGHEID_COLUMN),
                cursor.getInt(WAARNEMING_GPSLOCK_COLUMN),
                cursor.getInt(WAARNEMING_WAARNEMERID_COLUMN),
                cursor.getString(WAARNEMING_WAARNEMERNAAM_COLUMN),
                cursor.getInt(WAARNEMING_FOTOBEWIJS_COLUMN),
                cursor.getString(WAARNEMING_DETERMINATIE_COLUMN),
                cursor.getString(WAARNEMING_STADIUM_COLUMN),
                cursor.getString(WAARNEMING_ORGANISME_COLUMN),
                cursor.getString(WAARNEMING_HABITAT_COLUMN),
                cursor.getString(WAARNEMING_OORSPRONG_COLUMN),
                cursor.getString(WAARNEMING_SUBSTRAAT_COLUMN),
                cursor.getString(WAARNEMING_OPMERKINGEN_COLUMN),
                cursor.getString(WAARNEMING_STATUS_COLUMN),
                cursor.getLong(WAARNEMING_BEZOEKID_COLUMN),
                cursor.getLong(WAARNEMING_FORMULIERID_COLUMN));
    }

    /**
     * The boolean is stored as an int through getAanvullendesoortAsIntValue; no id is put, so
     * SQLite assigns it on insert.
     */
    private ContentValues getWaarnemingValues(Waarneming waarneming) {
        ContentValues cv = new ContentValues();
        cv.put(WAARNEMING_APPID, waarneming.getAppid());
        cv.put(WAARNEMING_UUID, waarneming.getUuid());
        cv.put(WAARNEMING_SOORTGROEP, waarneming.getSoortgroep());
        cv.put(WAARNEMING_SLNUMMER, waarneming.getSlnummer());
        cv.put(WAARNEMING_NLNAAM, waarneming.getNlnaam());
        cv.put(WAARNEMING_WTNAAM, waarneming.getWtnaam());
        cv.put(WAARNEMING_AANTAL, waarneming.getAantal());
        cv.put(WAARNEMING_AANDACHTTYPE, waarneming.getAandachttype());
        cv.put(WAARNEMING_AANVULLENDESOORT, waarneming.getAanvullendesoortAsIntValue());
        cv.put(WAARNEMING_AANMAAKDATUM, waarneming.getAanmaakdatum());
        cv.put(WAARNEMING_AANMAAKTIJD, waarneming.getAanmaaktijd());
        cv.put(WAARNEMING_AANMAAKTIMESTAMP, waarneming.getAanmaaktimestamp());
        cv.put(WAARNEMING_LAATSTEWIJZIGINGTIMESTAMP, waarneming.getLaatstewijzigingtimestamp());
        cv.put(WAARNEMING_LONGITUDE, waarneming.getLongitude());
        cv.put(WAARNEMING_LATITUDE, waarneming.getLatitude());
        cv.put(WAARNEMING_RDX, waarneming.getRdx());
        cv.put(WAARNEMING_RDY, waarneming.getRdy());
        cv.put(WAARNEMING_NAUWKEURIGHEID, waarneming.getNauwkeurigheid());
        cv.put(WAARNEMING_GPSLOCK, waarneming.getGpslock());
        cv.put(WAARNEMING_WAARNEMERID, waarneming.getWaarnemerid());
        cv.put(WAARNEMING_WAARNEMERNAAM, waarneming.getWaarnemernaam());
        cv.put(WAARNEMING_FOTOBEWIJS, waarneming.getFotobewijs());
        cv.put(WAARNEMING_DETERMINATIE, waarneming.getDeterminatie());
        cv.put(WAARNEMING_STADIUM, waarneming.getStadium());
        cv.put(WAARNEMING_ORGANISME, waarneming.getOrganisme());
        cv.put(WAARNEMING_HABITAT, waarneming.getHabitat());
        cv.put(WAARNEMING_OORSPRONG, waarneming.getOorsprong());
        cv.put(WAARNEMING_SUBSTRAAT, waarneming.getSubstraat());
        cv.put(WAARNEMING_OPMERKINGEN, waarneming.getOpmerkingen());
        cv.put(WAARNEMING_STATUS, waarneming.getStatus());
        cv.put(WAARNEMING_BEZOEKID, waarneming.getBezoekid());
        cv.put(WAARNEMING_FORMULIERID, waarneming.getFormulierid());
        return cv;
    }

    // =============================================================================================
    // COMMON
    // =============================================================================================

    private long insert(String tabel, ContentValues cv) {
        long id;
        openWriteableDB();
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so the
            // transaction still commits, with nothing written.
            id = db.insert(tabel, null, cv);
            db.setTransactionSuccessful();
        } finally {
            closeTransaction();
        }
        return id;
    }

    /**
     * queryNumEntries runs a COUNT(*) with the given where clause; a null where counts the whole
     * table, and the long result is cast to int.
     */
    private int tel(String tabel, String where, String[] args) {
        openReadableDB();
        return (int) DatabaseUtils.queryNumEntries(db, tabel, where, args);
    }

    /**
     * Used in the finally blocks of insert and eraseFormulierEnWaarnemingen. endTransaction
     * commits only if setTransactionSuccessful was called, and otherwise rolls back.
     */
    private void closeTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

}
