/*
 * Stores GPS tracks and their logged positions in a separate SQLite database file, gpstrack.db,
 * with two tables. The gpstrack table holds one row per track, and gpstracklog holds position
 * rows, each tagged with the ids of its form, visit day and track. A private SQLiteOpenHelper
 * subclass creates and upgrades the schema, and every public method fetches the database from it
 * into the shared db field before using it. Reads map cursor rows onto GPSTrack and GPSTracklog
 * objects by fixed column positions from the implemented table definition interfaces. Inserts run
 * inside a single-statement transaction, and deletes remove rows by form or visit day id.
 */
package nl.albelor.floron.nova.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;

/**
 * Implementing both table definition interfaces brings their constants into scope, which is why
 * the GPSTRACKLOG_ column positions and some GPSTRACK_ constants are used unqualified below.
 */
public class GPSTrackDB implements GPSTrackTBLDef, GPSTracklogTBLDef {

    public static Context context;
    public static Activity activity;

    private static final String DB_NAME = "gpstrack.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes the helper run onUpgrade,
     * which drops both tables and every row in them.
     */
    private static final int DB_VERSION = 1;
    private DBHelper dbHelper;
    /**
     * Shared by every method and reassigned on each call by openReadableDB or openWriteableDB, so
     * it holds whatever the helper returned last.
     */
    private SQLiteDatabase db;


    /**
     * Opening here makes the helper create the file and run onCreate on first use; later methods
     * still fetch db again themselves.
     */
    public GPSTrackDB(Context pctx) {
        dbHelper = new DBHelper(pctx, DB_NAME, null, DB_VERSION);
        openReadableDB();
    }

    /**
     * Closes the database currently held in db. Methods called afterwards fetch a fresh one from
     * the helper, which reopens a closed database.
     */
    public void closeDB() {
        if (db != null) {
            db.close();
        }
    }

    private void openReadableDB() {
        db = dbHelper.getReadableDatabase();
    }

    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when the
     * stored version is lower than DB_VERSION.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context pctx, String pname, SQLiteDatabase.CursorFactory pfactory, int pversion) {
            super(pctx, pname, pfactory, pversion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(GPSTrackTBLDef.CREATE_GPSTRACK_TABEL);
            // The gpstracklog table is written out literally, from _id first to trackid last. The
            // GPSTRACKLOG_ column positions used by the read methods must follow this order. The
            // latitude column is spelled lattitude here, and insertTracklogregel repeats that
            // spelling.
            db.execSQL("CREATE TABLE gpstracklog (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum TEXT, tijd TEXT, timestamp TEXT, longitude REAL, lattitude REAL, rdx INTEGER, rdy INTEGER, nauwkeurigheid INTEGER, afgelegdeafstand REAL, snelheid REAL, hoogte INTEGER, provider TEXT, trackvolgnummer INTEGER, deeltrackvolgnummer INTEGER, formulierid INTEGER, bezoekdagid INTEGER, trackid INTEGER )");

            // Ascending index on timestamp, the column that every tracklog query below sorts on.
            db.execSQL("CREATE INDEX gpstracklog_idx1 ON gpstracklog(timestamp ASC)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all data: both tables are dropped and onCreate builds them again
            // empty.
            db.execSQL("DROP TABLE IF EXISTS gpstracklog");
            db.execSQL(GPSTrackTBLDef.DROP_GPSTRACK_TABEL);

            onCreate(db);
        }
    }


    /**
     * The value is matched against the track's own _id. Returns an empty GPSTrack, never null,
     * when no row matches.
     */
    public GPSTrack getLaatstActieveTrack(int trackid) {

        openReadableDB();

        GPSTrack gpstrack = new GPSTrack();

        String where = GPSTrackTBLDef.GPSTRACK_ID + "= ?";
        String[] whereArgs = {String.valueOf(trackid)};
        // A null projection selects every column in table order, which is what the GPSTRACK_
        // column positions assume; the same holds for every query in this class.
        Cursor cursor = db.query(GPSTrackTBLDef.GPSTRACK_TABEL,
                null, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            gpstrack.setId(cursor.getInt(GPSTrackTBLDef.GPSTRACK_ID_COLUMN));
            gpstrack.setDatum(cursor.getString(GPSTrackTBLDef.GPSTRACK_DATUM_COLUMN));
            gpstrack.setTijd(cursor.getString(GPSTrackTBLDef.GPSTRACK_TIJD_COLUMN));
            gpstrack.setTimestamp(cursor.getInt(GPSTrackTBLDef.GPSTRACK_TIMESTAMP_COLUMN));
            gpstrack.setNaam(cursor.getString(GPSTrackTBLDef.GPSTRACK_NAAM_COLUMN));
            gpstrack.setOmschrijving(cursor.getString(GPSTrackTBLDef.GPSTRACK_OMSCHRIJVING_COLUMN));

            gpstrack.setFormulierid(cursor.getInt(GPSTRACK_FORMULIERID_COLUMN));
            gpstrack.setBezoekdagid(cursor.getInt(GPSTRACK_BEZOEKDAGID_COLUMN));

        }

        cursor.close();

        return gpstrack;
    }


    /**
     * Finds the newest track of the form dated today: datum must equal
     * DatumEnTijdUtils.getTodayDateAsString as a string, so only tracks stored in that same date
     * format are found. Sorting on timestamp descending puts the most recent row first. Unlike
     * getLaatstActieveTrack, this returns null when nothing matches.
     */
    public GPSTrack getLaatstActieveTrackVanVandaag(Formulier pformulier) {

        openReadableDB();

        GPSTrack track = null;

        String where = GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= ? and " + GPSTrackTBLDef.GPSTRACK_DATUM + "= ?";
        String[] whereArgs = {String.valueOf(pformulier.getId()), DatumEnTijdUtils.getTodayDateAsString()};
        Cursor cursor = db.query(GPSTrackTBLDef.GPSTRACK_TABEL,
                null, where, whereArgs, null, null, "timestamp DESC");

        if (cursor.moveToFirst()) {
            track = new GPSTrack();
            track.setId(cursor.getInt(GPSTrackTBLDef.GPSTRACK_ID_COLUMN));
            track.setDatum(cursor.getString(GPSTrackTBLDef.GPSTRACK_DATUM_COLUMN));
            track.setTijd(cursor.getString(GPSTrackTBLDef.GPSTRACK_TIJD_COLUMN));
            track.setTimestamp(cursor.getInt(GPSTrackTBLDef.GPSTRACK_TIMESTAMP_COLUMN));
            track.setNaam(cursor.getString(GPSTrackTBLDef.GPSTRACK_NAAM_COLUMN));
            track.setOmschrijving(cursor.getString(GPSTrackTBLDef.GPSTRACK_OMSCHRIJVING_COLUMN));
            track.setFormulierid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_FORMULIERID_COLUMN));
            track.setBezoekdagid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID_COLUMN));

        }

        cursor.close();

        return track;
    }



    /**
     * Returns all tracks of a form, newest timestamp first, or an empty list rather than null when
     * the form has none.
     */
    public ArrayList<GPSTrack> getGPSTracks(Formulier pformulier) {

        ArrayList<GPSTrack> tracks = new ArrayList<>();
        openReadableDB();

        GPSTrack track;

        String where = GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= ?";
        String[] whereArgs = {String.valueOf(pformulier.getId())};
        Cursor cursor = db.query(GPSTrackTBLDef.GPSTRACK_TABEL,
                null, where, whereArgs, null, null, "timestamp DESC");

        // The cursor starts before the first row, so moveToNext visits every row and an empty
        // cursor skips the loop body.
        while (cursor.moveToNext()) {
            track = new GPSTrack();
            track.setId(cursor.getInt(GPSTrackTBLDef.GPSTRACK_ID_COLUMN));
            track.setDatum(cursor.getString(GPSTrackTBLDef.GPSTRACK_DATUM_COLUMN));
            track.setTijd(cursor.getString(GPSTrackTBLDef.GPSTRACK_TIJD_COLUMN));
            track.setTimestamp(cursor.getInt(GPSTrackTBLDef.GPSTRACK_TIMESTAMP_COLUMN));
            track.setNaam(cursor.getString(GPSTrackTBLDef.GPSTRACK_NAAM_COLUMN));
            track.setOmschrijving(cursor.getString(GPSTrackTBLDef.GPSTRACK_OMSCHRIJVING_COLUMN));
            track.setFormulierid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_FORMULIERID_COLUMN));
            track.setBezoekdagid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID_COLUMN));

            tracks.add(track);
        }

        cursor.close();

        return tracks;
    }



    /**
     * Same as the one-argument version, but the track's bezoekdagid must also equal the visit
     * day's id. The whereArgs hold the day id first and the form id second, matching the
     * placeholder order in the where clause.
     */
    public ArrayList<GPSTrack> getGPSTracks(Formulier pformulier, Bezoekdag pbezoekdag) {

        ArrayList<GPSTrack> tracks = new ArrayList<>();
        openReadableDB();

        GPSTrack track;

        String where = GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID + "= ? and " + GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= ?";
        String[] whereArgs = {String.valueOf(pbezoekdag.getId()), String.valueOf(pformulier.getId())};
        Cursor cursor = db.query(GPSTrackTBLDef.GPSTRACK_TABEL,
                null, where, whereArgs, null, null, "timestamp DESC");

        while (cursor.moveToNext()) {
            track = new GPSTrack();
            track.setId(cursor.getInt(GPSTrackTBLDef.GPSTRACK_ID_COLUMN));
            track.setDatum(cursor.getString(GPSTrackTBLDef.GPSTRACK_DATUM_COLUMN));
            track.setTijd(cursor.getString(GPSTrackTBLDef.GPSTRACK_TIJD_COLUMN));
            track.setTimestamp(cursor.getInt(GPSTrackTBLDef.GPSTRACK_TIMESTAMP_COLUMN));
            track.setNaam(cursor.getString(GPSTrackTBLDef.GPSTRACK_NAAM_COLUMN));
            track.setOmschrijving(cursor.getString(GPSTrackTBLDef.GPSTRACK_OMSCHRIJVING_COLUMN));
            track.setFormulierid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_FORMULIERID_COLUMN));
            track.setBezoekdagid(cursor.getInt(GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID_COLUMN));

            tracks.add(track);
        }

        cursor.close();

        return tracks;
    }



    /**
     * Counts a form's tracks with a raw COUNT(*) query. The id is appended to the SQL text, so for
     * form id 7 the statement reads SELECT COUNT(*) FROM gpstrack WHERE formulierid= 7.
     */
    public int telAantalTracksBijFormulier(Formulier pformulier) {

        String where = " WHERE " + GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= " + pformulier.getId();

        openReadableDB();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + GPSTrackTBLDef.GPSTRACK_TABEL + where, null);
        int irecs;
        // COUNT(*) yields one row holding 0 even when nothing matches, so the else branch covers
        // only a cursor without rows.
        if (cursor.moveToFirst()) {
            irecs = cursor.getInt(0);
        } else {
            irecs = 0;
        }

        cursor.close();

        return irecs;
    }


    /**
     * Returns the logged positions of one form and visit day, oldest first. The column names come
     * from GPSTrackTBLDef but are applied to gpstracklog, which works because both tables name
     * these columns formulierid and bezoekdagid. Unlike the track-based variant below, this does
     * not filter on provider.
     */
    public ArrayList<GPSTracklog> getActieveTracklog(Formulier pformulier, Bezoekdag pbezoekdag) {

        ArrayList<GPSTracklog> tracklogs = new ArrayList<>();
        openReadableDB();

        GPSTracklog tracklog;

        String where = GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID + "= ? and " + GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= ?";
        String[] whereArgs = {String.valueOf(pbezoekdag.getId()), String.valueOf(pformulier.getId())};
        Cursor cursor = db.query("gpstracklog",
                null, where, whereArgs, null, null, "timestamp ASC");

        while (cursor.moveToNext()) {
            tracklog = new GPSTracklog();
            // These positions follow the gpstracklog CREATE order in DBHelper.onCreate; the
            // trackid column is handed to setTrackgid.
            tracklog.setId(cursor.getInt(GPSTRACKLOG_ID_COLUMN));
            tracklog.setDatum(cursor.getString(GPSTRACKLOG_DATUM_COLUMN));
            tracklog.setTijd(cursor.getString(GPSTRACKLOG_TIJD_COLUMN));
            tracklog.setTimestamp(cursor.getInt(GPSTRACKLOG_TIMESTAMP_COLUMN));
            tracklog.setLongitude(cursor.getDouble(GPSTRACKLOG_LONGITUDE_COLUMN));
            tracklog.setLatitude(cursor.getDouble(GPSTRACKLOG_LATITUDE_COLUMN));
            tracklog.setRdx(cursor.getInt(GPSTRACKLOG_RDX_COLUMN));
            tracklog.setRdy(cursor.getInt(GPSTRACKLOG_RDY_COLUMN));
            tracklog.setNauwkeurigheid(cursor.getInt(GPSTRACKLOG_NAUWKEURIGHEID_COLUMN));
            tracklog.setAfgelegdeafstand(cursor.getDouble(GPSTRACKLOG_AFGELEGDEAFSTAND_COLUMN));
            tracklog.setSnelheid(cursor.getDouble(GPSTRACKLOG_SNELHEID_COLUMN));
            tracklog.setHoogte(cursor.getInt(GPSTRACKLOG_HOOGTE_COLUMN));
            tracklog.setProvider(cursor.getString(GPSTRACKLOG_PROVIDER_COLUMN));
            tracklog.setTrackvolgnummer(cursor.getInt(GPSTRACKLOG_TRACKVOLGNUMMER_COLUMN));
            tracklog.setDeeltrackvolgnummer(cursor.getInt(GPSTRACKLOG_DEELTRACKVOLGNUMMER_COLUMN));

            tracklog.setBezoekdagid(cursor.getInt(GPSTRACKLOG_BEZOEKDAGID_COLUMN));
            tracklog.setFormulierid(cursor.getInt(GPSTRACKLOG_FORMULIERID_COLUMN));
            tracklog.setTrackgid(cursor.getInt(GPSTRACKLOG_TRACKID_COLUMN));

            tracklogs.add(tracklog);
        }

        cursor.close();

        return tracklogs;
    }


    /**
     * Returns the latest position with provider "gps" for the track, or null when there is none.
     * Rows are sorted on timestamp ascending and moveToLast takes the final one, so of rows with
     * timestamps 100, 250 and 400 the one at 400 is returned. Positions from any other provider
     * are ignored.
     */
    public GPSTracklog getLaatsteTracklogregel(GPSTrack ptrack) {

        openReadableDB();

        GPSTracklog tracklog = null;

        String where = "trackid= ? and provider= ?";
        String[] whereArgs = {String.valueOf(ptrack.getId()), "gps"};

        Cursor cursor = db.query("gpstracklog",
                null, where, whereArgs, null, null, "timestamp ASC");

        if (cursor.moveToLast()) {
            tracklog = new GPSTracklog();
            tracklog.setId(cursor.getInt(GPSTRACKLOG_ID_COLUMN));
            tracklog.setDatum(cursor.getString(GPSTRACKLOG_DATUM_COLUMN));
            tracklog.setTijd(cursor.getString(GPSTRACKLOG_TIJD_COLUMN));
            tracklog.setTimestamp(cursor.getInt(GPSTRACKLOG_TIMESTAMP_COLUMN));
            tracklog.setLongitude(cursor.getDouble(GPSTRACKLOG_LONGITUDE_COLUMN));
            tracklog.setLatitude(cursor.getDouble(GPSTRACKLOG_LATITUDE_COLUMN));
            tracklog.setRdx(cursor.getInt(GPSTRACKLOG_RDX_COLUMN));
            tracklog.setRdy(cursor.getInt(GPSTRACKLOG_RDY_COLUMN));
            tracklog.setNauwkeurigheid(cursor.getInt(GPSTRACKLOG_NAUWKEURIGHEID_COLUMN));
            tracklog.setAfgelegdeafstand(cursor.getDouble(GPSTRACKLOG_AFGELEGDEAFSTAND_COLUMN));
            tracklog.setSnelheid(cursor.getDouble(GPSTRACKLOG_SNELHEID_COLUMN));
            tracklog.setHoogte(cursor.getInt(GPSTRACKLOG_HOOGTE_COLUMN));
            tracklog.setProvider(cursor.getString(GPSTRACKLOG_PROVIDER_COLUMN));
            tracklog.setTrackvolgnummer(cursor.getInt(GPSTRACKLOG_TRACKVOLGNUMMER_COLUMN));
            tracklog.setDeeltrackvolgnummer(cursor.getInt(GPSTRACKLOG_DEELTRACKVOLGNUMMER_COLUMN));

            tracklog.setBezoekdagid(cursor.getInt(GPSTRACKLOG_BEZOEKDAGID_COLUMN));
            tracklog.setFormulierid(cursor.getInt(GPSTRACKLOG_FORMULIERID_COLUMN));
            tracklog.setTrackgid(cursor.getInt(GPSTRACKLOG_TRACKID_COLUMN));
        }

        cursor.close();

        return tracklog;
    }

    /**
     * Returns every "gps" position of the track, oldest first, using the same filter and sort as
     * getLaatsteTracklogregel; an empty list means no such rows.
     */
    public ArrayList<GPSTracklog> getActieveTracklog(GPSTrack ptrack) {

        ArrayList<GPSTracklog> tracklogs = new ArrayList<>();
        openReadableDB();

        GPSTracklog tracklog;

        String where = "trackid= ? and provider= ?";
        String[] whereArgs = {String.valueOf(ptrack.getId()), "gps"};
        Cursor cursor = db.query("gpstracklog",
                null, where, whereArgs, null, null, "timestamp ASC");

        while (cursor.moveToNext()) {
            tracklog = new GPSTracklog();
            tracklog.setId(cursor.getInt(GPSTRACKLOG_ID_COLUMN));
            tracklog.setDatum(cursor.getString(GPSTRACKLOG_DATUM_COLUMN));
            tracklog.setTijd(cursor.getString(GPSTRACKLOG_TIJD_COLUMN));
            tracklog.setTimestamp(cursor.getInt(GPSTRACKLOG_TIMESTAMP_COLUMN));
            tracklog.setLongitude(cursor.getDouble(GPSTRACKLOG_LONGITUDE_COLUMN));
            tracklog.setLatitude(cursor.getDouble(GPSTRACKLOG_LATITUDE_COLUMN));
            tracklog.setRdx(cursor.getInt(GPSTRACKLOG_RDX_COLUMN));
            tracklog.setRdy(cursor.getInt(GPSTRACKLOG_RDY_COLUMN));
            tracklog.setNauwkeurigheid(cursor.getInt(GPSTRACKLOG_NAUWKEURIGHEID_COLUMN));
            tracklog.setAfgelegdeafstand(cursor.getDouble(GPSTRACKLOG_AFGELEGDEAFSTAND_COLUMN));
            tracklog.setSnelheid(cursor.getDouble(GPSTRACKLOG_SNELHEID_COLUMN));
            tracklog.setHoogte(cursor.getInt(GPSTRACKLOG_HOOGTE_COLUMN));
            tracklog.setProvider(cursor.getString(GPSTRACKLOG_PROVIDER_COLUMN));
            tracklog.setTrackvolgnummer(cursor.getInt(GPSTRACKLOG_TRACKVOLGNUMMER_COLUMN));
            tracklog.setDeeltrackvolgnummer(cursor.getInt(GPSTRACKLOG_DEELTRACKVOLGNUMMER_COLUMN));

            tracklog.setBezoekdagid(cursor.getInt(GPSTRACKLOG_BEZOEKDAGID_COLUMN));
            tracklog.setFormulierid(cursor.getInt(GPSTRACKLOG_FORMULIERID_COLUMN));
            tracklog.setTrackgid(cursor.getInt(GPSTRACKLOG_TRACKID_COLUMN));

            tracklogs.add(tracklog);
        }

        cursor.close();

        return tracklogs;
    }


    /**
     * Writes a new gpstrack row and returns the id from SQLiteDatabase.insert, which is -1 when
     * the insert fails. _id is left out so AUTOINCREMENT assigns it, and the track object's own id
     * is not read.
     */
    public long insertTrack(GPSTrack ptrack) {

        ContentValues cv = new ContentValues();

        cv.put(GPSTrackTBLDef.GPSTRACK_DATUM, ptrack.getDatum());
        cv.put(GPSTrackTBLDef.GPSTRACK_TIJD, ptrack.getTijd());
        cv.put(GPSTrackTBLDef.GPSTRACK_TIMESTAMP, ptrack.getTimestamp());
        cv.put(GPSTrackTBLDef.GPSTRACK_NAAM, ptrack.getNaam());
        cv.put(GPSTrackTBLDef.GPSTRACK_OMSCHRIJVING, ptrack.getOmschrijving());

        cv.put(GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID, ptrack.getBezoekdagid());
        cv.put(GPSTrackTBLDef.GPSTRACK_FORMULIERID, ptrack.getFormulierid());

        long trackid;
        openWriteableDB();

        // setTransactionSuccessful before endTransaction commits the insert. If insert throws, the
        // finally block ends the transaction without that mark and it is rolled back.
        db.beginTransaction();
        try {
            trackid = db.insert(GPSTrackTBLDef.GPSTRACK_TABEL, null, cv);
            db.setTransactionSuccessful();
        } finally {
            closeTransaction();
        }

        return trackid;
    }


    /**
     * Writes one position row and returns its new id, or -1 on failure, with the same transaction
     * pattern as insertTrack. The keys are literal column names and must match the gpstracklog
     * CREATE statement exactly, including lattitude.
     */
    public long insertTracklogregel(GPSTracklog pgpslog) {

        ContentValues cv = new ContentValues();

        cv.put("datum", pgpslog.getDatum());
        cv.put("tijd", pgpslog.getTijd());
        cv.put("timestamp", pgpslog.getTimestamp());

        cv.put("longitude", pgpslog.getLongitude());
        cv.put("lattitude", pgpslog.getLatitude());
        cv.put("rdx", pgpslog.getRdx());
        cv.put("rdy", pgpslog.getRdy());
        cv.put("nauwkeurigheid", pgpslog.getNauwkeurigheid());
        cv.put("afgelegdeafstand", pgpslog.getAfgelegdeafstand());
        cv.put("snelheid", pgpslog.getSnelheid());
        cv.put("hoogte", pgpslog.getHoogte());
        cv.put("provider", pgpslog.getProvider());
        cv.put("trackvolgnummer", pgpslog.getTrackvolgnummer());
        cv.put("deeltrackvolgnummer", pgpslog.getDeeltrackvolgnummer());

        cv.put("formulierid", pgpslog.getFormulierid());
        cv.put("bezoekdagid", pgpslog.getBezoekdagid());
        // The track link comes from getTrackgid and is stored in trackid, the column the
        // provider-filtered queries select on.
        cv.put("trackid", pgpslog.getTrackgid());

        long id;
        openWriteableDB();

        db.beginTransaction();
        try {
            id = db.insert("gpstracklog", null, cv);
            db.setTransactionSuccessful();
        } finally {
            closeTransaction();
        }

        return id;
    }


    /**
     * Deletes every position row of the form and returns how many were removed, outside any
     * transaction. Neither table declares a foreign key, so the gpstrack rows stay;
     * eraseTracksVanFormulier removes those.
     */
    public int eraseTracklogsVanFormulier(Formulier pformulier) {

        int iaantal;
        String[] whereArgs = {String.valueOf(pformulier.getId())};
        openWriteableDB();

        iaantal = db.delete("gpstracklog", "formulierid= ?", whereArgs);

        return iaantal;
    }


    /**
     * Deletes every gpstrack row of the form and returns the count. Position rows stay unless
     * eraseTracklogsVanFormulier is also called.
     */
    public int eraseTracksVanFormulier(Formulier pformulier) {

        int iaantal;
        String[] whereArgs = {String.valueOf(pformulier.getId())};
        openWriteableDB();

        iaantal = db.delete(GPSTrackTBLDef.GPSTRACK_TABEL, GPSTrackTBLDef.GPSTRACK_FORMULIERID + "= ?", whereArgs);

        return iaantal;
    }


    /**
     * Deletes the tracks of one visit day, matching the value on bezoekdagid.
     */
    public int eraseTracksVanBezoekdag(long pbezoekdag) {

        int iaantal;
        String[] whereArgs = {String.valueOf(pbezoekdag)};
        openWriteableDB();

        // Only gpstrack rows are removed; gpstracklog rows with the same bezoekdagid remain.
        iaantal = db.delete(GPSTrackTBLDef.GPSTRACK_TABEL, GPSTrackTBLDef.GPSTRACK_BEZOEKDAGID + "= ?", whereArgs);

        return iaantal;
    }


    /**
     * endTransaction commits when setTransactionSuccessful was called within the transaction and
     * rolls back otherwise.
     */
    private void closeTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

}
