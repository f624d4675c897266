/*
 * Reads and writes observations (Waarneming) in two stores. The database methods use openDB, obsDB
 * and closeDB inherited from ObsDAO: each opens, makes one obsDB call, keeps the result in a
 * local, closes, then returns that local, so the connection is closed before the caller sees the
 * value. The preference methods keep the observation being edited as one key per field in the
 * private WaarnemingPrefs file, and store the id of the last saved observation under its own key,
 * which getLaatstOpgeslagenWaarnemingInDb later looks up in the database.
 */
package nl.albelor.floron.nova.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.util.LocationUtil;

public class WaarnemingDAO extends ObsDAO {

	// =============================================================================================
	// MEMBERS
	// =============================================================================================

	private static SharedPreferences	prefs;

	// =============================================================================================
	// INSERT, UPDATE, DELETE
	// =============================================================================================

	public static long insertWaarneming(Context context, Waarneming waarneming) {
		openDB(context);
		// The id is captured before closeDB so the value returned is the one the insert produced;
		// it is passed through unchanged, whatever obsDB returns.
		long id = obsDB.insertWaarneming(waarneming);
		closeDB();
		return id;
	}

	public static void updateWaarneming(Context context, Waarneming waarneming) {
		openDB(context);
		obsDB.updateWaarneming(waarneming);
		closeDB();
	}

	public static void deleteWaarneming(Context context, Waarneming waarneming) {
		openDB(context);
		obsDB.deleteWaarneming(waarneming);
		closeDB();
	}

	// =============================================================================================
	// SELECT
	// =============================================================================================

	public static int getAantalWaarnemingenOpFormulier(Context context, Formulier formulier) {
		openDB(context);
		int cnt = obsDB.getAantalWaarnemingenOpFormulier(formulier);
		closeDB();
		return cnt;
	}

	public static int getAantalSoortenOpFormulier(Context context, Formulier formulier) {
		openDB(context);
		int cnt = obsDB.getAantalSoortenOpFormulier(formulier);
		closeDB();
		return cnt;
	}

	public static int getAantalWaarnemingenMetFotobewijsOpFormulier(Context context, Formulier formulier) {
		openDB(context);
		int cnt = obsDB.getAantalWaarnemingenMetFotobewijsOpFormulier(formulier);
		closeDB();
		return cnt;
	}

	public static ArrayList<Waarneming> getAlleWaarnemingenOpFormulier(Context context, Formulier formulier, StreeplijstGroeperingEnum groepering, StreeplijstSorteringEnum sortering,
			String filterTekst) {
		openDB(context);
		// Only the form id is passed on; grouping, sorting and filter text go to obsDB unchanged.
		ArrayList<Waarneming> alleWaarnemingen = obsDB.getWaarnemingen(formulier.getId(), groepering, sortering, filterTekst);
		closeDB();
		return alleWaarnemingen;
	}

	public static ArrayList<String> getAlleSoortNamenOpFormulier(Context context, Formulier formulier, int id) {
		openDB(context);
		ArrayList<String> alleSoortnamen = obsDB.getAlleGestreepteSoorten(formulier, id);
		closeDB();
		return alleSoortnamen;
	}

	public static ArrayList<Waarneming> getEersteEnLaatsteWaarnemingBezoekdag(Context context, String datum) {
		openDB(context);
		ArrayList<Waarneming> eersteEnLaatsteWaarneming = obsDB.getEersteEnLaatsteWaarnemingBezoekdag(datum);
		closeDB();
		return eersteEnLaatsteWaarneming;
	}

	public static ArrayList<Waarneming> getEersteEnLaatsteWaarnemingBezoekdag(Context context, Bezoekdag bezoekdag) {
		openDB(context);
		ArrayList<Waarneming> eersteEnLaatsteWaarneming = obsDB.getEersteEnLaatsteWaarnemingBezoekdag(bezoekdag);
		closeDB();
		return eersteEnLaatsteWaarneming;
	}

	public static int getAantalWaarnemingenOpBezoekdag(Context context, Bezoekdag bezoekdag) {
		openDB(context);
		int aantal = obsDB.getAantalWaarnemingenOpBezoekdag(bezoekdag);
		closeDB();
		return aantal;
	}
	
	/**
	 * The id read here comes from the "waarneming.laatstopgeslagenid" key written by
	 * storeLaatstOpgeslagenDbWaarnemingIdInPrefs, not from "waarneming.id"; when
	 * it has not been stored the lookup uses id 0.
	 */
	public static Waarneming getLaatstOpgeslagenWaarnemingInDb(Context context, Activity activity) {
		// The helper called next repeats this assignment, so it has no effect of its own on which
		// id is read.
		prefs = activity.getSharedPreferences("WaarnemingPrefs", Context.MODE_PRIVATE);

		long id = getLaatstOpgeslagenWaarnemingIdInDbFromPrefs(activity);

		// The id is taken from preferences before the database is opened; only the database step
		// uses context, while the preference steps use activity.
		openDB(context);
		
		Waarneming waarneming = obsDB.getSingleWaarneming(id);
		
		closeDB();

		return waarneming;
	}

	// ---------------------------------------------------------------------------------------------
	// Preferences
	// ---------------------------------------------------------------------------------------------

	public static void storeOnderhandenZijndeWaarnemingInPrefs(Activity activity, Waarneming wrn){
		// An empty prefix makes the keys the plain "waarneming.*" names, the same ones the public
		// reader uses.
		storeOnderhandenZijndeWaarnemingInPrefs(activity,wrn,"");
	}
	
	// wnd is a prefix put in front of every preference key
	private static void storeOnderhandenZijndeWaarnemingInPrefs(Activity activity, Waarneming wrn, String wnd) {
		prefs = activity.getSharedPreferences("WaarnemingPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Every key name must stay identical to the one in
		// getOnderhandenZijndeWaarnemingFromPrefs, including the spelling "waarneming.lattitude",
		// or saved values are no longer found and the reader falls back to its defaults.
		editor.putLong(wnd + "waarneming.id", wrn.getId());
		editor.putString(wnd + "waarneming.appid", wrn.getAppid());
		editor.putString(wnd + "waarneming.uuid", wrn.getUuid());
		editor.putString(wnd + "waarneming.soortgroep", wrn.getSoortgroep());
		editor.putInt(wnd + "waarneming.slnummer", wrn.getSlnummer());
		editor.putString(wnd + "waarneming.nlnaam", wrn.getNlnaam());
		editor.putString(wnd + "waarneming.wtnaam", wrn.getWtnaam());
		editor.putString(wnd + "waarneming.aantal", wrn.getAantal());
		editor.putInt(wnd + "waarneming.aandachttype", wrn.getAandachttype());
		// The boolean is stored as an int; the reader maps only 1 back to true, so any other
		// stored value reads as false.
		editor.putInt(wnd + "waarneming.aanvullendesoort", wrn.getAanvullendesoortAsIntValue());
		editor.putString(wnd + "waarneming.aanmaakdatum", wrn.getAanmaakdatum());
		editor.putString(wnd + "waarneming.aanmaaktijd", wrn.getAanmaaktijd());
		editor.putString(wnd + "waarneming.aanmaaktimestamp", wrn.getAanmaaktimestamp());
		// Coordinates are narrowed from double to float, which keeps about seven significant
		// digits; a longitude of 5.123456789 comes back near 5.123457, so finer detail is lost
		// across a save and restore.
		editor.putFloat(wnd + "waarneming.longitude", (float) wrn.getLongitude());
		editor.putFloat(wnd + "waarneming.lattitude", (float) wrn.getLatitude());
		editor.putLong(wnd + "waarneming.rdx", wrn.getRdx());
		editor.putLong(wnd + "waarneming.rdy", wrn.getRdy());
		editor.putLong(wnd + "waarneming.nauwkeurigheid", wrn.getNauwkeurigheid());
		editor.putInt(wnd + "waarneming.gpslock", wrn.getGpslock());
		editor.putInt(wnd + "waarneming.waarnemerid", wrn.getWaarnemerid());
		editor.putString(wnd + "waarneming.waarnemernaam", wrn.getWaarnemernaam());
		editor.putInt(wnd + "waarneming.fotobewijs", wrn.getFotobewijs());
		editor.putString(wnd + "waarneming.determinatie", wrn.getDeterminatie());
		editor.putString(wnd + "waarneming.stadium", wrn.getStadium());
		editor.putString(wnd + "waarneming.organisme", wrn.getOrganisme());
		editor.putString(wnd + "waarneming.habitat", wrn.getHabitat());
		editor.putString(wnd + "waarneming.oorsprong", wrn.getOorsprong());
		editor.putString(wnd + "waarneming.substraat", wrn.getSubstraat());
		editor.putString(wnd + "waarneming.opmerkingen", wrn.getOpmerkingen());
		editor.putString(wnd + "waarneming.status", wrn.getStatus());
		editor.putLong(wnd + "waarneming.bezoekid", wrn.getBezoekid());
		editor.putLong(wnd + "waarneming.formulierid", wrn.getFormulierid());
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here, so a failed write goes unreported to the caller.
		editor.commit();
	}

	/**
	 * Writes a separate key that getLaatstOpgeslagenWaarnemingIdInDbFromPrefs reads.
	 */
	public static void storeLaatstOpgeslagenDbWaarnemingIdInPrefs(Activity activity, Waarneming wrn) {
		prefs = activity.getSharedPreferences("WaarnemingPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("waarneming.laatstopgeslagenid", wrn.getId());
		editor.commit();
	}
	
	private static long getLaatstOpgeslagenWaarnemingIdInDbFromPrefs(Activity activity) {
		prefs = activity.getSharedPreferences("WaarnemingPrefs", Context.MODE_PRIVATE);
		// Falls back to 0 when no last-saved observation id has been stored.
		return prefs.getLong("waarneming.laatstopgeslagenid", 0);
	}

	public static Waarneming getOnderhandenZijndeWaarnemingFromPrefs(Activity activity){
		// Uses the same empty prefix as the public store method, so it reads exactly the keys that
		// method writes.
		return getOnderhandenZijndeWaarnemingFromPrefs(activity,"");
	}
	
	private static Waarneming getOnderhandenZijndeWaarnemingFromPrefs(Activity activity, String wnd) {
		// Starts from a new Waarneming and sets each field below, so any key that was never stored
		// yields the default given in that getter call.
		Waarneming wrn = new Waarneming();
		prefs = activity.getSharedPreferences("WaarnemingPrefs", Context.MODE_PRIVATE);

		wrn.setId(prefs.getLong(wnd + "waarneming.id", 0));
		wrn.setAppid(prefs.getString(wnd + "waarneming.appid", ""));
		wrn.setUuid(prefs.getString(wnd + "waarneming.uuid", ""));
		wrn.setSoortgroep(prefs.getString(wnd + "waarneming.soortgroep", ""));
		wrn.setSlnummer(prefs.getInt(wnd + "waarneming.slnummer", 0));
		wrn.setNlnaam(prefs.getString(wnd + "waarneming.nlnaam", ""));
		wrn.setWtnaam(prefs.getString(wnd + "waarneming.wtnaam", ""));
		// Defaults differ per field: most text fields fall back to "", but aantal and organisme
		// fall back to "0" and several descriptive fields to "unknown", so an empty prefs file
		// still yields an observation with these values set.
		wrn.setAantal(prefs.getString(wnd + "waarneming.aantal", "0"));
		wrn.setAandachttype(prefs.getInt(wnd + "waarneming.aandachttype", 0));
		wrn.setAanvullendesoort((prefs.getInt(wnd + "waarneming.aanvullendesoort", 0) == 1) ? true : false);
		wrn.setAanmaakdatum(prefs.getString(wnd + "waarneming.aanmaakdatum", ""));
		wrn.setAanmaaktijd(prefs.getString(wnd + "waarneming.aanmaaktijd", ""));
		wrn.setAanmaaktimestamp(prefs.getString(wnd + "waarneming.aanmaaktimestamp", ""));
		// Reads the float written by the store method and passes it through LocationUtil.round
		// with 6 as second argument before setting it as the coordinate.
		wrn.setLongitude(LocationUtil.round(prefs.getFloat(wnd + "waarneming.longitude", 0.0f), 6));
		wrn.setLatitude(LocationUtil.round(prefs.getFloat(wnd + "waarneming.lattitude", 0.0f), 6));
		wrn.setRdx(prefs.getLong(wnd + "waarneming.rdx", 0));
		wrn.setRdy(prefs.getLong(wnd + "waarneming.rdy", 0));
		wrn.setNauwkeurigheid(prefs.getLong(wnd + "waarneming.nauwkeurigheid", 0));
		wrn.setNauwkeurigheid(prefs.getLong(wnd + "waarneming.nauwkeurigheid", 0));
		wrn.setGpslock(prefs.getInt(wnd + "waarneming.gpslock", 0));
		wrn.setWaarnemerid(prefs.getInt(wnd + "waarneming.waarnemerid", 0));
		wrn.setWaarnemernaam(prefs.getString(wnd + "waarneming.waarnemernaam", ""));
		wrn.setFotobewijs(prefs.getInt(wnd + "waarneming.fotobewijs", 0));
		wrn.setDeterminatie(prefs.getString(wnd + "waarneming.determinatie", "Z"));
		wrn.setStadium(prefs.getString(wnd + "waarneming.stadium", "unknown"));
		wrn.setOrganisme(prefs.getString(wnd + "waarneming.organisme", "0"));
		wrn.setHabitat(prefs.getString(wnd + "waarneming.habitat", "unknown"));
		wrn.setOorsprong(prefs.getString(wnd + "waarneming.oorsprong", "unknown"));
		wrn.setSubstraat(prefs.getString(wnd + "waarneming.substraat", "unknown"));
		wrn.setOpmerkingen(prefs.getString(wnd + "waarneming.opmerkingen", ""));
		wrn.setStatus(prefs.getString(wnd + "waarneming.status", ""));
		wrn.setBezoekid(prefs.getLong(wnd + "waarneming.bezoekid", 0));
		wrn.setFormulierid(prefs.getLong(wnd + "waarneming.formulierid", 0));

		return wrn;
	}

}
