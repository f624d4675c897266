/*
 * Static facade over a StamDB holding the reference data: soortgroep rows, one species table per
 * soortgroep, NDFF code tables and an Anemoon table. Every method first builds a new StamDB from
 * the given Activity into the shared static field and then forwards to it, so the field always
 * holds the instance made by the most recent call. Only createDB calls closeDB; every other method
 * returns with its StamDB left open.
 */
package nl.albelor.floron.nova.dao;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import nl.albelor.floron.nova.database.StamDB;
import nl.albelor.floron.nova.model.common.NdffCode;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.domain.Soortgroep;

@SuppressWarnings("unused")
public class StamDAO {

	// =============================================================================================
	// MEMBERS
	// =============================================================================================

	private static StamDB	stamDB;

	// =============================================================================================
	// PRIVATE DATABASE METHODS
	// =============================================================================================

	private static void openStamDB(Activity activity) {
		// A new StamDB is constructed each time rather than the existing one being reused.
		stamDB = new StamDB(activity);
	}

	public static void createDB(Activity activity) {
		// The whole effect is constructing a StamDB and closing it again; whatever the StamDB
		// constructor sets up is the only lasting result.
		openStamDB(activity);
		stamDB.closeDB();
	}

	// =============================================================================================
	// DATABASEBACKEND
	// =============================================================================================

	public static boolean tableExists(Activity activity, String tableName) {
		openStamDB(activity);
		return stamDB.tableExists(tableName);
	}

	public static void vulSoortgroepenTabel(Activity activity, ArrayList<Soortgroep> soortgroepen) {
		openStamDB(activity);
		stamDB.vulSoortgroepenTabel(soortgroepen);
	}

	public static void updateSoortgroepenTabel(Activity activity, ArrayList<Soortgroep> soortgroepen, ArrayList<Soortgroep> soortgroepenWithGespot) {
		openStamDB(activity);
		stamDB.updateSoortgroepenTabel(soortgroepen, soortgroepenWithGespot);
	}

	public static void vulSoortenTabel(Activity activity, ArrayList<Soort> soorten, String soortgroep) {
		openStamDB(activity);
		// The table named after the soortgroep is created before it is filled, so vulSoortenTabel
		// writes into a table that aanmakenSoortTabel has just handled for that name.
		stamDB.aanmakenSoortTabel(soortgroep);
		stamDB.vulSoortenTabel(soortgroep, soorten);
	}
	
	public static void vulNdffCodeTabel(Activity activity, ArrayList<NdffCode> ndffCodes) {
		openStamDB(activity);
		stamDB.vulNdffCodeTabel(ndffCodes);
	}

	public static Soortgroep getWillekeurigActieveSoortgroep(Activity activity) {
		openStamDB(activity);
		return stamDB.getWillekeurigActieveSoortgroep();
	}

	public static Soortgroep getSoortgroep(Activity activity, String soortgroep) {
		openStamDB(activity);
		return stamDB.getSoortgroep(soortgroep);
	}

	public static ArrayList<Soortgroep> getAlleSoortgroepen(Activity activity) {
		openStamDB(activity);
		return stamDB.getAlleSoortgroepen();
	}

	public static void updateSoortgroep(Activity activity, Soortgroep soortgroep) {
		openStamDB(activity);
		stamDB.updateSoortgroep(soortgroep);
	}

	public static void clearSoorttabel(Activity activity, Soortgroep soortgroep) {
		openStamDB(activity);
		stamDB.clearSoorttabel(soortgroep);
	}

	public static void aanmakenSoorttabel(Activity activity, String tableName) {
		openStamDB(activity);
		stamDB.aanmakenSoortTabel(tableName);
	}

	public static void verwijderSoorttabel(Activity activity, String tableName) {
		openStamDB(activity);
		stamDB.verwijderSoortTabel(tableName);
	}

	public static ArrayList<Soort> getSoorten(Activity activity, SoortgroepEnum soortgroepEnum, String filterTekst) {
		ArrayList<Soort> alleSoorten = new ArrayList<Soort>();

		// tableExists opens a StamDB of its own, and another is opened before reading. When the
		// soortgroep table is absent, no query runs and the empty list is returned, so this method
		// never returns null.
		if (tableExists(activity, soortgroepEnum.getSoortgroeptabel())) {
			openStamDB(activity);
			// Results are copied into the list created above, so the caller gets a different list
			// object from the one getAlleSoorten returns.
			alleSoorten.addAll(stamDB.getAlleSoorten(soortgroepEnum, filterTekst));
		}

		return alleSoorten;
	}

	public static int getActueelAantalRecordsVanSoortgroep(Activity activity, Soortgroep soortgroep, boolean defaultAantal) {
		openStamDB(activity);
		return stamDB.getActueelAantalVanSoortgroep(soortgroep, defaultAantal);
	}

	public static HashMap<Integer, Soort> getMapAlleSoorten(Activity activity, String tabelnaam) {
		openStamDB(activity);
		return stamDB.getMapAlleSoorten(tabelnaam);
	}
	
	public static ArrayList<NdffCode> getNdffCodes(Activity activity, String tabelnaam, String bronRegel) {
		openStamDB(activity);
		// A null bronRegel selects every code in tabelnaam; any non-null value, an empty string
		// included, goes to the per-veldnaam query instead.
		if (bronRegel == null) {
			return stamDB.getAlleNdffCodes(tabelnaam);
		} else {
			return stamDB.getNdffCodesVoorVeldnaam(tabelnaam, bronRegel);
		}
	}
	
	public static boolean initAnemoonTabel(Activity activity){
		openStamDB(activity);
		return stamDB.createAnemoonTable();
	}
	
	public static void clearSoortgroepenTabel(Activity activity){
		openStamDB(activity);
		stamDB.clearSoortgroepenTable();
	}
	
	public static boolean checkSoortnaam(Activity activity, String soortnaam, String tabelnaam){
		openStamDB(activity);
		return stamDB.checkSoortnaam(soortnaam, tabelnaam);
	}

}
