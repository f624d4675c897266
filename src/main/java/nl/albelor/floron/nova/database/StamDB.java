/*
 * Keeps the local SQLite database stam.db, which holds the soortgroepen table of group settings,
 * one species table per group and the ndffcodes table, and provides the loading, query and
 * maintenance operations on it. Each public method opens the shared db field through the nested
 * SQLiteOpenHelper, runs its query or writes, and closes the handle again, so calls on one
 * instance must not overlap. Three private mappers turn the current cursor row into NdffCode,
 * Soort or Soortgroep objects, reading columns through index constants from the implemented
 * table-definition interfaces. Bulk loads bind every row to one compiled insert inside a single
 * transaction. Reading a full species list can also delete duplicated leading rows and write
 * corrected counts back to soortgroepen.
 */
package nl.albelor.floron.nova.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.NdffCode;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.domain.Soortgroep;

import org.apache.commons.lang3.StringUtils;

/**
 * The two implemented interfaces supply the column index constants the cursor mappers read, such
 * as SOORTGROEP_GROEPID_COLUMN and NDFFCODE_VOLGORDE_COLUMN.
 */
public class StamDB implements SoortgroepenTBLDef, NDFFCodesTBLDef {
	
	/**
	 * Static and overwritten by every constructor call, so all instances share the Activity of the
	 * most recently built one; getAlleSoorten passes it to StamDAO.getSoortgroep.
	 */
	private static Activity activity;
	/**
	 * Current handle, replaced by openReadableDB or openWriteableDB at the start of almost every
	 * method and closed by closeDB before that method returns.
	 */
	private SQLiteDatabase db;
	private static Context context;
	private DBHelper dbHelper;
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs, which drops every
	 * table and its data.
	 */
	private static final int DB_VERSION=1;
	private static final String DB_NAME="stam.db";
	public static final String UTF8 = "UTF-8";
	
	/**
	 * Opens a readable handle straight away, so on a device without stam.db the helper's onCreate
	 * builds the schema during construction.
	 */
	public StamDB(Activity a) {
		StamDB.context = a;
		activity = a;
		dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		openReadableDB();
	}
	
	/**
	 * Creates the fixed schema the first time the file is opened and rebuilds it from scratch when
	 * DB_VERSION changes.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		
		DBHelper(Context context, String db_name, SQLiteDatabase.CursorFactory cursorFactory, int db_version) {
			super(context, db_name, cursorFactory, db_version);
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			// The five species tables below share one column layout, the same one
			// aanmakenSoortTabel and createAnemoonTable use; the getSoortenFromCursor column
			// constants and the insert column lists depend on that layout staying identical.
			db.execSQL("CREATE TABLE  IF NOT EXISTS soortgroepen (_id INTEGER PRIMARY KEY AUTOINCREMENT, groepid TEXT, groepnaam TEXT, groeptabelnaam TEXT, organisatie TEXT, geselecteerd TEXT, updatable TEXT, laatsteupdateva TEXT, laatstecontroleva TEXT, laatstedownloadva TEXT, aantalentries INTEGER, aantalsoorten INTEGER, primairesoortnaam TEXT, zeldzaamheidsbegrenzing TEXT, toonondersoorten TEXT, toonvarieteiten TEXT, toonhybrides TEXT, extra1 TEXT, extra2 TEXT )");
			
			db.execSQL("CREATE TABLE  IF NOT EXISTS mossen (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");

			db.execSQL("CREATE TABLE  IF NOT EXISTS paddenstoelen (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");

			db.execSQL("CREATE TABLE  IF NOT EXISTS planten (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");

			db.execSQL("CREATE TABLE  IF NOT EXISTS weekdieren (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");

			db.execSQL("CREATE TABLE IF NOT EXISTS anemoon (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");

			// Each species table gets an index on slnummer, the column getMapAlleSoorten sorts on
			// and uses as its map key.
			db.execSQL("CREATE INDEX IF NOT EXISTS mossen_idx1 ON mossen(slnummer)");

			db.execSQL("CREATE INDEX IF NOT EXISTS paddenstoelen_idx1 ON paddenstoelen(slnummer)");

			db.execSQL("CREATE INDEX IF NOT EXISTS planten_idx1 ON planten(slnummer)");

			db.execSQL("CREATE INDEX IF NOT EXISTS weekdieren_idx1 ON weekdieren(slnummer)");

			db.execSQL("CREATE INDEX IF NOT EXISTS anemoon_idx1 ON anemoon(slnummer)");

			// Unlike the other tables this statement has no IF NOT EXISTS; it only runs from
			// onCreate, either on a fresh file or after onUpgrade has dropped the table.
			db.execSQL("CREATE TABLE ndffcodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, soortgroepid TEXT, veldnaam TEXT, beschrijving TEXT, volgorde INTEGER, identity TEXT )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Nothing is migrated: all groups, species and codes are discarded, and onCreate then
			// leaves empty tables that must be filled again through the vul methods.
			db.execSQL("DROP TABLE IF EXISTS soortgroepen");
			db.execSQL("DROP TABLE IF EXISTS mossen");
			db.execSQL("DROP TABLE IF EXISTS paddenstoelen");
			db.execSQL("DROP TABLE IF EXISTS planten");
			db.execSQL("DROP TABLE IF EXISTS weekdieren");
			db.execSQL("DROP TABLE IF EXISTS anemoon");
			db.execSQL("DROP TABLE IF EXISTS ndffcodes");
			onCreate(db);
		}

	}
	
	
	/**
	 * 
	 * Converteer de uit de database gehaalde ndff-codegegevens naar een NdffCode-object
	 */
	private NdffCode getNdffCodesFromCursor(Cursor cursor) {
		// Stays null when the cursor is null or empty, or when reading any column throws, because
		// the exception is swallowed; callers can therefore receive null entries.
		NdffCode x = null;
		if (cursor != null && cursor.getCount() != 0) {
			try {
				x = new NdffCode(cursor.getString(NDFFCODE_SOORTGROEPID_COLUMN), cursor.getString(NDFFCODE_VELDNAAM_COLUMN), cursor.getString(NDFFCODE_BESCHRIJVING_COLUMN), cursor.getInt(NDFFCODE_VOLGORDE_COLUMN), cursor.getString(NDFFCODE_IDENTITY_COLUMN));
			} 
			catch (Exception e) {}
		}
		return x;
	}

	private Soort getSoortenFromCursor(Cursor cursor) {
		Soort x = null;
		if (cursor != null && cursor.getCount() != 0) {
			try {
				Soort soort = new Soort(
						cursor.getInt(SOORT_SLNUMMER_COLUMN), 
						cursor.getString(SOORT_WTNAAM_COLUMN),
						cursor.getString(SOORT_NLNAAM_COLUMN),
						cursor.getString(SOORT_URI_COLUMN),
						cursor.getString(SOORT_LIJSTSOORT_COLUMN),
						cursor.getString(SOORT_ZELDZAAMHEID_COLUMN),
						cursor.getString(SOORT_STREEPLIJSTSTATUS_COLUMN),
						cursor.getString(SOORT_NIETPUBLIEK_COLUMN),
						cursor.getString(SOORT_SPECIESMESSAGE_COLUMN),
						cursor.getString(SOORT_EXTRA1_COLUMN),
						cursor.getString(SOORT_EXTRA2_COLUMN));
				// Column 0 is _id in every species table, so the database row id is set on the
				// object separately from the constructor fields.
				soort.set_id(cursor.getLong(0));
				x = soort;
			} 
			catch (Exception e) {}
		}
		return x;
	}

	private Soortgroep getSoortgroepFromCursor(Cursor cursor) {
		Soortgroep x = null;
		if (cursor != null && cursor.getCount() != 0) {
			try {
				x = new Soortgroep(
						cursor.getLong(SOORTGROEP_ID_COLUMN), 
						cursor.getString(SOORTGROEP_GROEPID_COLUMN),
						cursor.getString(SOORTGROEP_GROEPNAAM_COLUMN),
						cursor.getString(SOORTGROEP_GROEPTABEL_COLUMN),
						cursor.getString(SOORTGROEP_GROEPORG_COLUMN),
						cursor.getString(SOORTGROEP_SELECTIE_COLUMN),
						cursor.getString(SOORTGROEP_UPDATABLE_COLUMN),
						cursor.getString(SOORTGROEP_LAATSTEUPDATEVA_COLUMN),
						cursor.getString(SOORTGROEP_LAATSTECONTROLEVA_COLUMN),
						cursor.getString(SOORTGROEP_LAATSTEDOWNLOADVA_COLUMN),
						cursor.getInt(SOORTGROEP_AANTALENTRIES_COLUMN),
						cursor.getInt(SOORTGROEP_AANTALSOORTEN_COLUMN),
						cursor.getString(SOORTGROEP_PRIMAIRESOORTNAAM_COLUMN),
						cursor.getString(SOORTGROEP_ZELDZAAMHEIDSBEGRENZING_COLUMN),
						cursor.getString(SOORTGROEP_TOONONDERSOORTEN_COLUMN),
						cursor.getString(SOORTGROEP_TOONVARIETEITEN_COLUMN),
						cursor.getString(SOORTGROEP_TOONHYBRIDES_COLUMN),
						cursor.getString(SOORTGROEP_EXTRA1_COLUMN),
						cursor.getString(SOORTGROEP_EXTRA2_COLUMN));
			} 
			catch (Exception e) {}
		}
		return x;
	}


	private void openReadableDB() {
		// SQLiteOpenHelper may run onCreate or onUpgrade here if the file is new or its version
		// differs.
		db = dbHelper.getReadableDatabase();
	}
	
	private void openWriteableDB() {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDB() {
		// Only closes the handle; the field keeps the closed reference until the next open call
		// replaces it.
		if (db!=null) db.close();
	}
	
	/**
	 * Copies the eleven species fields and always inserts into the planten table, whatever group
	 * the Soort belongs to; SQLiteDatabase.insert returns the new row id, or -1 when the insert
	 * fails. The writable handle is left open afterwards.
	 */
	public long insertSoort(Soort s) {
		   ContentValues cv = new ContentValues();
		   cv.put("slnummer", s.getSlnummer());
		   cv.put("wtnaam", s.getWtnaam());
		   cv.put("nlnaam", s.getNlnaam());
		   cv.put("uri", s.getUri());
		   cv.put("lijstsoort", s.getLijstsoort());
		   cv.put("zeldzaamheid", s.getZeldzaamheid());
		   cv.put("streeplijststatus", s.getStreeplijststatus());
		   cv.put("nietpubliek", s.getNietpubliek());
		   cv.put("speciesmessage", s.getSpeciesmessage());
		   cv.put("extra1", s.getExtra1());
		   cv.put("extra2", s.getExtra2());
		   openWriteableDB();
		   return db.insert("planten", null, cv);
		}

	/**
	 * Returns every code stored for one group, sorted ascending on volgorde; an unknown group
	 * yields an empty list.
	 */
	public ArrayList<NdffCode> getAlleNdffCodes(String soortgroeptabel) {
		// voor alle mossen worden de ndff-codes van de mossen gebruikt
		if (soortgroeptabel.equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid())) {
			soortgroeptabel = SoortgroepEnum.MOSSEN.getSoortgroepid();
		}
		String selectie = "soortgroepid= ?";
		String[] selectieargumenten = {soortgroeptabel};
		ArrayList<NdffCode> lijstmetNdffCodes = new ArrayList<NdffCode>();
		openReadableDB();
		// Passing null as the column list selects all columns, so the index constants in
		// getNdffCodesFromCursor must match the ndffcodes schema order.
		Cursor cursor = db.query("ndffcodes", null, selectie, selectieargumenten, null, null, "volgorde ASC");
		while (cursor.moveToNext()) {
			NdffCode n = getNdffCodesFromCursor(cursor);
			lijstmetNdffCodes.add(n);
		}
		if (cursor != null) cursor.close();
		closeDB();
		return lijstmetNdffCodes;
	}
	
	/**
	 * Same lookup as getAlleNdffCodes, narrowed to the codes of a single veldnaam, still in
	 * volgorde order.
	 */
	public ArrayList<NdffCode> getNdffCodesVoorVeldnaam(String soortgroeptabel, String veldnaam) {
		// voor alle mossen worden de ndff-codes van de mossen gebruikt
		if (soortgroeptabel.equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid())) {
			soortgroeptabel = SoortgroepEnum.MOSSEN.getSoortgroepid();
		}
		String selectie = "soortgroepid= ? and veldnaam= ?";
		String[] selectieargumenten = {soortgroeptabel,veldnaam};
		ArrayList<NdffCode> lijstmetNdffCodes = new ArrayList<NdffCode>();
		openReadableDB();
		Cursor cursor = db.query("ndffcodes", null, selectie, selectieargumenten, null, null, "volgorde ASC");
		while (cursor.moveToNext()) {
			NdffCode n = getNdffCodesFromCursor(cursor);
			lijstmetNdffCodes.add(n);
		}
		if (cursor != null) cursor.close();
		closeDB();
		return lijstmetNdffCodes;
	}


	/**
	 * Reads the whole table of the given group sorted on wtnaam when orderClause is exactly
	 * "SORTWT" and on nlnaam for any other value. If the first two sorted rows share an nlnaam,
	 * the table is pruned and read again.
	 */
	public ArrayList<Soort> getAlleSoorten(SoortgroepEnum soortgroepEnum, String orderClause) {
		String orderby = "";
		if (orderClause.equals("SORTWT")) orderby = "wtnaam ASC";
		else orderby = "nlnaam ASC";
		ArrayList<Soort> lijstmetSoorten = new ArrayList<Soort>();
		openReadableDB();
		String tabelnaam = soortgroepEnum.getSoortgroeptabel();
		Cursor cursor = db.query(tabelnaam, null, null, null, null, null, orderby);
		while (cursor.moveToNext()) {
			Soort soort = getSoortenFromCursor(cursor);
			lijstmetSoorten.add(soort);
		}
		cursor.close();
		closeDB();
		// The duplicate check only compares the first two rows of the sorted list;
		// StringUtils.equals treats two null names as equal too.
		if (lijstmetSoorten.size() > 1) {
			if (StringUtils.equals(lijstmetSoorten.get(0).getNlnaam(), lijstmetSoorten.get(1).getNlnaam())) {
				// dubbele entries: alles voor de tweede indet-soort wordt verwijderd
				List<Soort> indetSoorten = new ArrayList<Soort>();
				for (Soort s : lijstmetSoorten) {
					// Collects, in list order, every species whose wtnaam ends in " indet"; the
					// pruning step needs at least two of them, otherwise get(1) throws
					// IndexOutOfBoundsException.
					if (StringUtils.endsWith(s.getWtnaam(), " indet")) indetSoorten.add(s);
				}
				// Deletes every row whose _id is below the _id of the second indet species in the
				// list; the returned count is subtracted from the stored aantalentries.
				int entriesVerwijderd = verwijderDubbeleEntries(tabelnaam, String.valueOf(indetSoorten.get(1).get_id()));
				Soortgroep soortgroep = StamDAO.getSoortgroep(activity, soortgroepEnum.getSoortgroepid());
				soortgroep.setAantalentries(soortgroep.getAantalentries() - entriesVerwijderd);
				// Integer division: with aantalsoorten 201 and two indet rows the new value is
				// (201 - 1) / 2 = 100.
				soortgroep.setAantalsoorten((soortgroep.getAantalsoorten() - 1) / indetSoorten.size());
				updateSoortgroep(soortgroep);
				// The recursive call rereads the pruned table; it stops once the first two rows no
				// longer share an nlnaam.
				return getAlleSoorten(soortgroepEnum, orderClause);
			}
		}
		return lijstmetSoorten;
	}

	/**
	 * Runs the range delete in its own transaction and returns the number of rows removed; for
	 * example id "57" removes rows with _id 1 to 56. The handle is closed on return.
	 */
	private int verwijderDubbeleEntries(String tabelnaam, String id) {
		int aantalEntriesVerwijderd = 0;
		String selection = "_id< ?";
		String[] selectionArgs = { id };
		openWriteableDB();
		db.beginTransactionNonExclusive();
		try {
			aantalEntriesVerwijderd = db.delete(tabelnaam, selection, selectionArgs);
			db.setTransactionSuccessful();
		} 
		finally {
			closeTransaction();
		}
		return aantalEntriesVerwijderd;
	}

	/**
	 * endTransaction commits only if setTransactionSuccessful ran before it, otherwise everything
	 * since beginTransaction is rolled back; the handle is then closed in both cases.
	 */
	private void closeTransaction() {
		if (db!=null) {
			db.endTransaction();
			closeDB();
		}
	}

	/**
	 * Counts the rows of the group's species table as they are now, optionally leaving out entries
	 * whose nlnaam ends in " spec".
	 */
	public int getActueelAantalVanSoortgroep(Soortgroep sg, boolean checkOpSpec) {
		int aantal;
		String selection;
		String[] selectionArgs;
		String tabel = SoortgroepEnum.findSoortgroeptabelBySoortgroepid(sg.getGroepid());
		// For the MOSSEN and KORSTMOSSEN groups only rows whose lijstsoort equals the group id are
		// counted; every other group counts its whole table.
		if (sg.getGroepid().equals(SoortgroepEnum.MOSSEN.getSoortgroepid()) || sg.getGroepid().equals(SoortgroepEnum.KORSTMOSSEN.getSoortgroepid())) {
			selection = "lijstsoort= ?";
			selectionArgs = new String[] {sg.getGroepid()};
		}
		else {
			selection = null;
			selectionArgs = null;  
		}
		aantal = 0;
		openReadableDB();
		Cursor cursor = db.query(tabel, null, selection, selectionArgs, null, null, null);
		if (checkOpSpec) {
			while (cursor.moveToNext()) {
				Soort soort = getSoortenFromCursor(cursor);
				if (!soort.getNlnaam().endsWith(" spec")) aantal++;
			}
		}
		else {
			// moveToFirst fails on an empty result, so the count stays 0 there; otherwise the
			// cursor's row count is taken.
			if (cursor.moveToFirst()) aantal = cursor.getCount();
		}
		cursor.close();
		closeDB();
		return aantal;
	}

	/**
	 * Reports whether any row in the given table has the name as either its nlnaam or its wtnaam;
	 * the SQL equality is case-sensitive, and the loop rechecks the returned rows.
	 */
	public boolean checkSoortnaam(String soortgroeptabel, String soortnaam) {
		boolean aanwezig = false;
		String selection = "nlnaam= ? or wtnaam= ?";
		String[] selectionArgs = {soortnaam,soortnaam};
		openReadableDB();
		Cursor cursor = db.query(soortgroeptabel, null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			Soort soort = getSoortenFromCursor(cursor);
			if (soort != null && StringUtils.equals(soort.getNlnaam(), soortnaam) || StringUtils.equals(soort.getWtnaam(), soortnaam)) {
				aanwezig = true;
				break;
			}
		}
		cursor.close();
		closeDB();
		return aanwezig;
	}

	/**
	 * Builds a map keyed by slnummer from the whole table read in ascending slnummer order; when
	 * two rows share a slnummer the later one replaces the earlier one.
	 */
	public HashMap<Integer, Soort> getMapAlleSoorten(String soortgroeptabel) {
		HashMap<Integer, Soort> lijstmetSoorten = new HashMap<Integer, Soort>();
		openReadableDB();
		Cursor cursor = db.query(soortgroeptabel, null, null, null, null, null, "slnummer ASC");
		while (cursor.moveToNext()) {
			lijstmetSoorten.put(getSoortenFromCursor(cursor).getSlnummer(),getSoortenFromCursor(cursor));
		}
		cursor.close();
		closeDB();
		return lijstmetSoorten;
	}


	/**
	 * Appends one soortgroepen row per list element, in list order, without removing existing
	 * rows; clearSoortgroepenTable is the step that empties the table beforehand.
	 */
	public void vulSoortgroepenTabel(ArrayList<Soortgroep> tblSoortgroepen) {
		openWriteableDB();
		String sqlInsert = "insert into soortgroepen(groepid,groepnaam,groeptabelnaam,organisatie,geselecteerd,updatable,laatsteupdateva,laatstecontroleva,laatstedownloadva,aantalentries,aantalsoorten,primairesoortnaam,zeldzaamheidsbegrenzing,toonondersoorten,toonvarieteiten,toonhybrides,extra1,extra2) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// All inserts go into one transaction. If any bind or execute throws, the transaction is
		// rolled back.
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(sqlInsert);
		for (int i=0; i<tblSoortgroepen.size(); i++) {
			// SQLiteStatement.bindString throws IllegalArgumentException on a null value, so a
			// single null field aborts the load and the transaction rolls back.
			stmt.bindString(1, tblSoortgroepen.get(i).getGroepid());
			stmt.bindString(2, tblSoortgroepen.get(i).getGroepnaam());
			stmt.bindString(3, tblSoortgroepen.get(i).getGroeptabelnaam());
			stmt.bindString(4, tblSoortgroepen.get(i).getOrganisatie());
			stmt.bindString(5, tblSoortgroepen.get(i).getGeselecteerd());
			stmt.bindString(6, tblSoortgroepen.get(i).getUpdatable());
			stmt.bindString(7, tblSoortgroepen.get(i).getLaatsteupdateva());
			stmt.bindString(8, tblSoortgroepen.get(i).getLaatstecontroleva());
			stmt.bindString(9, tblSoortgroepen.get(i).getLaatstedownloadva());
			stmt.bindLong(10, tblSoortgroepen.get(i).getAantalentries());
			stmt.bindLong(11, tblSoortgroepen.get(i).getAantalsoorten());
			stmt.bindString(12, tblSoortgroepen.get(i).getPrimairesoortnaam());
			stmt.bindString(13, tblSoortgroepen.get(i).getZeldzaamheidsbegrenzing());
			stmt.bindString(14, tblSoortgroepen.get(i).getToonondersoorten());
			stmt.bindString(15, tblSoortgroepen.get(i).getToonvarieteiten());
			stmt.bindString(16, tblSoortgroepen.get(i).getToonhybrides());
			stmt.bindString(17, tblSoortgroepen.get(i).getExtra1());
			stmt.bindString(18, tblSoortgroepen.get(i).getExtra2());
			stmt.execute();
			// Clearing the bindings lets the same compiled statement be reused for the next
			// element without values carrying over.
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		}
		finally {
			// The statement is closed before closeTransaction ends the transaction and closes the
			// database.
			if (stmt != null) stmt.close();
			closeTransaction();
		}
	}

	
	/**
	 * update de soortgroepenlijst
	 * waarbij de controle- en updatedatum alsmede updatable-status uit de lijst met huidige soortgroepen worden overgenomen
	 */
	public void updateSoortgroepenTabel(ArrayList<Soortgroep> tblSoortgroepen, ArrayList<Soortgroep> huidigeSoortgroepen) {

		// Each incoming group is matched by groepid; a group not yet present in soortgroepen
		// updates nothing and is not inserted, and if several rows share a groepid they all
		// receive the same values.
		openWriteableDB();
		db.beginTransaction();
		for (int i=0; i<tblSoortgroepen.size(); i++) {
			ContentValues values = new ContentValues();
			String whereClause = "groepid= ?";
			String[] whereArgs = new String[] {tblSoortgroepen.get(i).getGroepid()};

			values.put("groepid", tblSoortgroepen.get(i).getGroepid());
			values.put("groepnaam", tblSoortgroepen.get(i).getGroepnaam());
			values.put("groeptabelnaam", tblSoortgroepen.get(i).getGroeptabelnaam());
			values.put("organisatie", tblSoortgroepen.get(i).getOrganisatie());
			values.put("geselecteerd", tblSoortgroepen.get(i).getGeselecteerd());
			values.put("updatable", tblSoortgroepen.get(i).getUpdatable());
			values.put("laatsteupdateva", tblSoortgroepen.get(i).getLaatsteupdateva());
			values.put("laatstecontroleva", tblSoortgroepen.get(i).getLaatstecontroleva());
			values.put("laatstedownloadva", tblSoortgroepen.get(i).getLaatstedownloadva());
			values.put("aantalentries", tblSoortgroepen.get(i).getAantalentries());
			values.put("aantalsoorten", tblSoortgroepen.get(i).getAantalsoorten());
			values.put("primairesoortnaam", tblSoortgroepen.get(i).getPrimairesoortnaam());
			values.put("zeldzaamheidsbegrenzing", tblSoortgroepen.get(i).getZeldzaamheidsbegrenzing());
			values.put("toonondersoorten", tblSoortgroepen.get(i).getToonondersoorten());
			values.put("toonvarieteiten", tblSoortgroepen.get(i).getToonvarieteiten());
			values.put("toonhybrides", tblSoortgroepen.get(i).getToonhybrides());
			values.put("extra1", tblSoortgroepen.get(i).getExtra1());
			values.put("extra2", tblSoortgroepen.get(i).getExtra2());
			
			// Only the first current group with the same groepid is used; its updatable,
			// laatsteupdateva and laatstecontroleva replace the incoming values, while every other
			// column comes from the new list.
			for (int j=0; j<huidigeSoortgroepen.size(); j++) {
				if (huidigeSoortgroepen.get(j).getGroepid().equals(tblSoortgroepen.get(i).getGroepid())) {
					values.put("updatable", huidigeSoortgroepen.get(j).getUpdatable());
					values.put("laatsteupdateva", huidigeSoortgroepen.get(j).getLaatsteupdateva());
					values.put("laatstecontroleva", huidigeSoortgroepen.get(j).getLaatstecontroleva());
					break;
				}
			}
			// All updates run in one transaction, which commits below after the loop has finished.
			db.update("soortgroepen", values, whereClause, whereArgs);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDB();
		
	}
	
	/**
	 * Returns the first row whose geselecteerd column is "ja", or null if none; without ORDER BY
	 * the row SQLite returns first is not fixed.
	 */
	public Soortgroep getWillekeurigActieveSoortgroep() {
		Soortgroep tempSoortgroep = null;
		String selection = "geselecteerd= ?";
		String[] selectionArgs = { "ja" };
		openReadableDB();
		Cursor cursor = db.query("soortgroepen", null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {tempSoortgroep = getSoortgroepFromCursor(cursor);}
		cursor.close();
		closeDB();
		return tempSoortgroep;
	}
	
	/**
	 * Maps every soortgroepen row in storage order; a row that fails to map is added as null.
	 */
	public ArrayList<Soortgroep> getAlleSoortgroepen() {
		openReadableDB();
		Cursor cursor = db.query("soortgroepen", null, null, null, null, null,null);
		ArrayList<Soortgroep> soortgroepen = new ArrayList<Soortgroep>();
		while (cursor.moveToNext()) {
			Soortgroep x = getSoortgroepFromCursor(cursor);
			soortgroepen.add(x);
		}
		cursor.close();
		closeDB();
		return soortgroepen;
	}

	/**
	 * Looks the name up in sqlite_master restricted to type "table", so indexes with the same name
	 * do not count.
	 */
	public boolean tableExists(String tabelnaam) {
		String selection = "type= ? and name= ?";
		String[] selectionArgs = {"table",tabelnaam};
		int count = 0;
		openReadableDB();
		Cursor cursor = db.query("sqlite_master", null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {count = cursor.getCount();}
		cursor.close();
		closeDB();
		return (count!=0);
	}

	/**
	 * The table name is concatenated into the SQL; IF EXISTS makes dropping an absent table a
	 * no-op.
	 */
	public void verwijderSoortTabel(String tabelnaam) {
		String sql = "DROP TABLE IF EXISTS " + tabelnaam;
		openWriteableDB();
		db.execSQL(sql);
		closeDB();
	}

	
	/**
	 * Creates a species table with the standard layout plus its slnummer index under the given
	 * name; both statements use IF NOT EXISTS, so repeating the call on an existing table changes
	 * nothing.
	 */
	public void aanmakenSoortTabel(String tabelnaam) {
		
		// de placeholder "tabel" in de scripts wordt vervangen door de opgegeven tabelnaam
		String vulstring = "CREATE TABLE IF NOT EXISTS tabel (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )";
		
		// StringUtils.replace substitutes every occurrence of "tabel"; for "mossen" the index
		// statement becomes "CREATE INDEX IF NOT EXISTS mossen_idx1 ON mossen(slnummer)".
		String inhoud = StringUtils.replace(vulstring, "tabel", tabelnaam);

		String indexstring = "CREATE INDEX IF NOT EXISTS tabel_idx1 ON tabel(slnummer)";

		String inhoud2 = StringUtils.replace(indexstring, "tabel", tabelnaam);

		openWriteableDB();
		db.execSQL(inhoud);
		db.execSQL(inhoud2);
		closeDB();
	}

	/**
	 * Creates the anemoon table and index if absent; the return value is always true.
	 */
	public boolean createAnemoonTable() {
		openWriteableDB();
		db.execSQL("CREATE TABLE IF NOT EXISTS anemoon (_id INTEGER PRIMARY KEY AUTOINCREMENT, slnummer INTEGER, wtnaam TEXT, nlnaam TEXT, uri TEXT, lijstsoort TEXT, zeldzaamheid TEXT, streeplijststatus TEXT, nietpubliek TEXT, speciesmessage TEXT, extra1 TEXT, extra2 TEXT )");
		db.execSQL("CREATE INDEX IF NOT EXISTS anemoon_idx1 ON anemoon(slnummer)");
		closeDB();
		return true;
	}
	
	/**
	 * Empties soortgroepen by dropping and recreating it with the same schema as onCreate;
	 * tableExists closes the handle, so a writable one is opened again afterwards.
	 */
	public void clearSoortgroepenTable() {
		if (tableExists("soortgroepen")) {
			openWriteableDB();
			db.execSQL("DROP TABLE IF EXISTS soortgroepen");
			db.execSQL("CREATE TABLE  IF NOT EXISTS soortgroepen (_id INTEGER PRIMARY KEY AUTOINCREMENT, groepid TEXT, groepnaam TEXT, groeptabelnaam TEXT, organisatie TEXT, geselecteerd TEXT, updatable TEXT, laatsteupdateva TEXT, laatstecontroleva TEXT, laatstedownloadva TEXT, aantalentries INTEGER, aantalsoorten INTEGER, primairesoortnaam TEXT, zeldzaamheidsbegrenzing TEXT, toonondersoorten TEXT, toonvarieteiten TEXT, toonhybrides TEXT, extra1 TEXT, extra2 TEXT )");
			closeDB();
		}
	}

	/**
	 * Returns the first row with the given groepid, or null, and deletes every further row with
	 * that groepid, so afterwards at most one remains.
	 */
	public Soortgroep getSoortgroep(String groepid) {
		Soortgroep temp = null;
		String selection = "groepid= ?";
		String[] selectionArgs = { groepid };
		openReadableDB();
		Cursor cursor = db.query("soortgroepen", null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) temp = getSoortgroepFromCursor(cursor);
		// overige soortgroepen met hetzelfde groepid worden verwijderd
		while (cursor.moveToNext()) {
			Soortgroep sg = getSoortgroepFromCursor(cursor);
			// The argument array from the lookup is reused to hold the _id of the row being
			// deleted.
			selectionArgs[0] = String.valueOf(sg.getId());
			db.delete("soortgroepen", "_id= ?", selectionArgs);
		}
		cursor.close();
		closeDB();
		return temp;
	}

	/**
	 * Overwrites every column of the row whose _id equals sg.getId() and returns the number of
	 * rows changed, 0 if no row has that id.
	 */
	public int updateSoortgroep(Soortgroep sg) {
		ContentValues values = new ContentValues();
		String whereClause = "_id= ?";
		String[] whereArgs = new String[] {String.valueOf(sg.getId())};
		values.put("groepid", sg.getGroepid());
		values.put("groepnaam", sg.getGroepnaam());
		values.put("groeptabelnaam", sg.getGroeptabelnaam());
		values.put("organisatie", sg.getOrganisatie());
		values.put("geselecteerd", sg.getGeselecteerd());
		values.put("updatable", sg.getUpdatable());
		values.put("laatsteupdateva", sg.getLaatsteupdateva());
		values.put("laatstecontroleva", sg.getLaatstecontroleva());
		values.put("laatstedownloadva", sg.getLaatstedownloadva());
		values.put("aantalentries", sg.getAantalentries());
		values.put("aantalsoorten", sg.getAantalsoorten());
		values.put("primairesoortnaam", sg.getPrimairesoortnaam());
		values.put("zeldzaamheidsbegrenzing", sg.getZeldzaamheidsbegrenzing());
		values.put("toonondersoorten", sg.getToonondersoorten());
		values.put("toonvarieteiten", sg.getToonvarieteiten());
		values.put("toonhybrides", sg.getToonhybrides());
		values.put("extra1", sg.getExtra1());
		values.put("extra2", sg.getExtra2());
		openWriteableDB();
		int aantalGeslaagdePogingen = db.update("soortgroepen", values, whereClause, whereArgs);
		closeDB();
		return aantalGeslaagdePogingen;
	}
	
	/**
	 * Appends all species to the named table in one transaction; the name is concatenated into the
	 * SQL, and a null string field makes bindString throw, which rolls back the whole batch.
	 */
	public void vulSoortenTabel(String tabel, ArrayList<Soort> tblSoorten) {
		String sql = "insert into " + tabel + 
				"(slnummer,wtnaam,nlnaam,uri,lijstsoort,zeldzaamheid,streeplijststatus,nietpubliek,speciesmessage,extra1,extra2) values (?,?,?,?,?,?,?,?,?,?,?)";
		openWriteableDB();
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(sql);
		for (int i=0; i<tblSoorten.size(); i++) {
			// slnummer is bound as an integer to match the INTEGER column and the slnummer
			// ordering and index.
			stmt.bindLong(1, tblSoorten.get(i).getSlnummer());
			stmt.bindString(2, tblSoorten.get(i).getWtnaam());
			stmt.bindString(3, tblSoorten.get(i).getNlnaam());
			stmt.bindString(4, tblSoorten.get(i).getUri());
			stmt.bindString(5, tblSoorten.get(i).getLijstsoort());
			stmt.bindString(6, tblSoorten.get(i).getZeldzaamheid());
			stmt.bindString(7, tblSoorten.get(i).getStreeplijststatus());
			stmt.bindString(8, tblSoorten.get(i).getNietpubliek());
			stmt.bindString(9, tblSoorten.get(i).getSpeciesmessage());
			stmt.bindString(10, tblSoorten.get(i).getExtra1());
			stmt.bindString(11, tblSoorten.get(i).getExtra2());
			stmt.execute();
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		}
		finally {
			if (stmt != null) stmt.close();
			closeTransaction();
		}
	}
	
	/**
	 * Appends codes to ndffcodes in one transaction without removing existing rows, so loading the
	 * same list twice stores every code twice.
	 */
	public void vulNdffCodeTabel(ArrayList<NdffCode> tblNDFFCodes) {
		openWriteableDB();
		db.beginTransaction();
		String sql = "INSERT INTO ndffcodes (soortgroepid,veldnaam,beschrijving,volgorde,identity) values (?,?,?,?,?)";
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(sql);
		for (int i=0; i<tblNDFFCodes.size(); i++) {
			stmt.bindString(1, tblNDFFCodes.get(i).getSoortgroepid());
			stmt.bindString(2, tblNDFFCodes.get(i).getVeldnaam());
			stmt.bindString(3, tblNDFFCodes.get(i).getBeschrijving());
			stmt.bindLong(4, tblNDFFCodes.get(i).getVolgorde());
			stmt.bindString(5, tblNDFFCodes.get(i).getIdentity());
			stmt.execute();
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		}
		finally {
			if (stmt != null) stmt.close();
			closeTransaction();
		}
		
}
	
	/**
	 * Removes the species of a group and returns a row count; only the lijstsoort path reports the
	 * real number deleted.
	 */
	public int clearSoorttabel(Soortgroep sg) {
		int rijenVerwijderd = 0;
		// Groups other than "L" and "B" have their whole table emptied with a plain delete, and
		// the result is set to 1 whatever the number of rows.
		if (!sg.getGroepid().equals("L") && !sg.getGroepid().equals("B")) {
			openWriteableDB();
			db.execSQL("delete from " + sg.getGroeptabelnaam());
			rijenVerwijderd = 1;
			closeDB();
		}
		else {
			// For "L" and "B" only rows whose lijstsoort equals the group id are deleted, inside a
			// transaction, and db.delete returns the actual count.
			String selection = "lijstsoort= ?";
			String[] selectionArgs = {sg.getGroepid()};
			openWriteableDB();
			db.beginTransaction();
			try {
				rijenVerwijderd = db.delete(sg.getGroeptabelnaam(), selection, selectionArgs);
				db.setTransactionSuccessful();
			} 
			finally {
				db.endTransaction();
				closeDB();
			}
		}
		return rijenVerwijderd;
	}

}
