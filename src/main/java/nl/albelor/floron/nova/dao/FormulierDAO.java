/*
 * Reads and writes Formulier records through the shared ObsDB of ObsDAO, and keeps a second copy
 * of one form as separate keys in the "FormPrefs" shared preferences. The database methods open a
 * fresh ObsDB, delegate, and close it again before returning. The preferences methods form a round
 * trip: initFormulierInPrefs resets every key, storeFormulierInPrefs writes a form under a given
 * id, and retrieveFormulierFromPrefs rebuilds a Formulier with the same defaults; insertFormulier
 * and updateFormulierByPrefs take that rebuilt form as input. updateTotaleBezoektijdFormulier
 * recomputes day count and total hours from BezoekdagDAO data and writes back only on change.
 */
package nl.albelor.floron.nova.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.KmhokTypeEnum;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class FormulierDAO extends ObsDAO {

	/**
	 * Shared holder for the last fetched SharedPreferences; each prefs method reassigns it before
	 * use, so no method relies on an earlier one having set it.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Returns the forms of one status for a project filter; the Activity is passed unchanged to
	 * ObsDB and the database is closed before the list is returned.
	 */
	public static ArrayList<Formulier> getFormulieren(Context context, Activity activity, ProjectFilterEnum pf, int statusfilter) {
		// statusfilter == 1 then active else verzonden
		openDB(context);
		int statusid;
		// Only exactly 1 selects ACTIEF; 0, 2 or a negative value all select VERZONDEN.
		if (statusfilter == 1) {
			statusid = FormulierStatusEnum.ACTIEF.getStatusId();
		} else {
			statusid = FormulierStatusEnum.VERZONDEN.getStatusId();
		}
		ArrayList<Formulier> formulieren = obsDB.getFormulieren(activity, pf, statusid);
		closeDB();
		return formulieren;
	}

	public static Formulier getDaglijstFormulierVanVandaag(Context context, int daglijsttypetimer) {
		openDB(context);
		// The lookup key is today's date string from DatumEnTijdUtils, so the result follows the
		// device clock; a form of the same timer type made yesterday is not found.
		Formulier formulier = obsDB.zoekDaglijstFormulierOpDatum(DatumEnTijdUtils.getTodayDateAsString(), daglijsttypetimer);
		obsDB.closeDB();
		return formulier;
	}

	public static Formulier getFormulier(Context context, long formulierid) {
		openDB(context);
		Formulier formulier = obsDB.getFormulier(formulierid);
		closeDB();
		return formulier;
	}

	public static int telAantalFormulieren(Context context, int daglijsttypetimer) {
		openDB(context);
		int aantalformulieren = obsDB.telAantalFormulieren(daglijsttypetimer);
		closeDB();
		return aantalformulieren;
	}

	public static int getAantalAangemaakteGebiedslijstenOpDatum(Context context, String today) {
		openDB(context);
		int aantal = obsDB.getAantalAangemaakteGebiedslijstenOpDatum(today);
		closeDB();
		return aantal;
	}

	public static int getLaatstUitgegevenStreeplijstVolgnummerOpDatum(Context context, Formulier daglijstformulier) {
		openDB(context);
		// Searches for the last streeplijst created on the same date as the given day-list form,
		// with that form's type passed as a string.
		Formulier formulier = obsDB.getLaatstAangemaakteStreeplijstOpDatum(String.valueOf(daglijstformulier.getType()), daglijstformulier.getDatumaangemaakt());
		closeDB();
		// extra1 bevat volgnummer streeplijst van de laastaangemaakte streeplijst
		if (formulier != null) {
			// Parses extra1 as an int; if the stored value is null or not numeric,
			// Integer.parseInt throws NumberFormatException and the call fails.
			return Integer.parseInt(formulier.getExtra1());
		} else {
			// No streeplijst yet on that date gives 0.
			return 0;
		}
	}

	/**
	 * Brings aantalbezoekdagen and totalebezoekduur of the form in line with its stored visit
	 * days, rounding the summed duration to whole hours, and saves the form only if either value
	 * changed.
	 */
	public static void updateTotaleBezoektijdFormulier(Context context, Formulier formulier) {
		// haal alle bezoekdagen van formulier op
		ArrayList<Bezoekdag> bezoekdagen = BezoekdagDAO.getBezoekdagenMetWaarnemingenVanFormulier(context, formulier);
		// Only days that have observations are counted, so days without any are left out of both
		// the count and the duration total.
		int aantalbezoekdagen = bezoekdagen.size();
		boolean doupdate = false;
		// is het opgegeven aantal bezoekdagen gelijk aan het daadwerkelijke aantal bezoekdagen?
		if (bezoekdagen.size() != formulier.getAantalbezoekdagen()) {
			// nee, update het formulier
			formulier.setAantalbezoekdagen(aantalbezoekdagen);
			doupdate = true;
		}
		// verzamel de bezoektijden van alle bezoekdagen
		List<String> bezoektijdstrings = new ArrayList<String>();
		for (Bezoekdag bezoekdag : bezoekdagen ) {
			// A non-empty adjusted duration wins over the recorded one; StringUtils.isEmpty treats
			// both null and "" as empty.
			if (StringUtils.isEmpty(bezoekdag.getBezoekduuraangepast())) {
				bezoektijdstrings.add(bezoekdag.getBezoekduur());
			} else {
				bezoektijdstrings.add(bezoekdag.getBezoekduuraangepast());
			}
		}
		// tel alle bezoektijden bij elkaar op
		int totaleBezoektijdInUren = 0;
		int restantMinuten = 0;
		// Parses strings of the form hours, colon, minutes, so "1:40" becomes 1 hour 40 minutes.
		PeriodFormatter hoursMinutesPeriod = new PeriodFormatterBuilder().appendHours().appendSeparator(":").appendMinutes().toFormatter();
		Period timerMutatiePeriod;
		Duration timerMutatieDuration;
		Duration totaleTimerDuration = Duration.ZERO;
		for (String bezoekduur : bezoektijdstrings) {
			// Empty entries are skipped, so a day with neither duration set adds nothing to the
			// total.
			if (!StringUtils.isEmpty(bezoekduur)) {
				// A string not in hours:minutes form makes parsePeriod throw
				// IllegalArgumentException, which ends the method before any update.
				timerMutatiePeriod = hoursMinutesPeriod.parsePeriod(bezoekduur);
				timerMutatieDuration = timerMutatiePeriod.toStandardDuration();
				totaleTimerDuration = totaleTimerDuration.plus(timerMutatieDuration);
				// Hours and minutes are taken again from the running total after each addition, so
				// minutes overflow into hours: "1:40" plus "0:45" gives a total of 2:25, hours 2,
				// minutes 25.
				totaleBezoektijdInUren = totaleTimerDuration.toPeriod().getHours();
				restantMinuten = totaleTimerDuration.toPeriod().getMinutes();
			}
		}
		// rond totale tijd af
		if (restantMinuten >= 30) {
			totaleBezoektijdInUren++;
		}
		// als de bezoektijd 0 uur is, zet dan op 1 uur
		if (totaleBezoektijdInUren == 0){
			totaleBezoektijdInUren = 1;
		}
		// is totale bezoektijd uur gelijk aan het opgegeven aantal totale bezoektijd uur?
		if (totaleBezoektijdInUren != formulier.getTotalebezoekduur()) {
			// nee, update het formulier
			formulier.setTotalebezoekduur(totaleBezoektijdInUren);
			doupdate = true;
		}
		// doe de update indien nodig
		if(doupdate) {
			updateFormulier(context, formulier);
		}
	}

	/**
	 * Builds a DAGLIJST form for today with fixed defaults, inserts it, mirrors it into FormPrefs
	 * and returns it with its new row id.
	 */
	public static Formulier insertDagFormulier(Context context, Activity activity) {
		Formulier daglijstformulier = new Formulier();

		// Application id is the app_name and app_version string resources joined by "-".
		daglijstformulier.setAppid(activity.getResources().getString(R.string.app_name) + "-" + activity.getResources().getString(R.string.app_version));
		// A random UUID gives each day-list form its own identifier, independent of the database
		// row id.
		daglijstformulier.setUuid(String.valueOf(UUID.randomUUID()));

		daglijstformulier.setSoortgroep(SoortgroepEnum.PLANTEN.getSoortgroepid());
		daglijstformulier.setType(FormulierTypeEnum.DAGLIJST.getType());
		daglijstformulier.setTypenaam(FormulierTypeEnum.DAGLIJST.getNaam());
		// Name is the day-list screen name followed by today's date string.
		daglijstformulier.setNaam(FormulierTypeEnum.DAGLIJST.getSchermnaam() + " " + DatumEnTijdUtils.getTodayDateAsString());

		daglijstformulier.setKmhoktype(KmhokTypeEnum.GEEN.getNaam());
		// No km-hok type is set, and both coordinates are fixed at 999 rather than the 0 that
		// initFormulierInPrefs writes.
		daglijstformulier.setKmhokx(999);
		daglijstformulier.setKmhoky(999);
		daglijstformulier.setGebiedsnaam(null);
		daglijstformulier.setGebiedsgrenzen(null);

		// Observer number is stored as a string preference; a non-numeric or empty value, like an
		// unset value, gives -1, which DaglijstTask later fills in from the settings.
		int floronwaarnemernummer;
		try {
			floronwaarnemernummer = Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "floronWaarnemerNummerPref", "-1"));
		} catch (NumberFormatException e) {
			floronwaarnemernummer = -1;
		}
		// An unset observer name becomes "onbekend".
		String waarnemernaam =	PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "waarnemerNaamPref", "onbekend");

		daglijstformulier.setWaarnemernummer(floronwaarnemernummer);
		daglijstformulier.setWaarnemernaam(waarnemernaam);
		daglijstformulier.setAantaldeelnemers(1);
		daglijstformulier.setOpmerkingen(null);
		daglijstformulier.setDatumaangemaakt(DatumEnTijdUtils.getTodayDateAsString());
		daglijstformulier.setAanmaaktimestamp(DatumEnTijdUtils.getTodayDateTimeHHMMSSAsString());
		daglijstformulier.setDatumverzonden(null);
		daglijstformulier.setVerzondentimestamp(null);
		daglijstformulier.setAantalbezoekdagen(1);
		daglijstformulier.setTotalebezoekduur(0);
		daglijstformulier.setTotaalaantalwaarnemingen(0);
		daglijstformulier.setVerzondenaantalwaarnemingen(0);
		daglijstformulier.setAantalbijgevoegdefotos(0);
		daglijstformulier.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());

		openDB(context);
		// The insert returns the new row id, which the object does not yet hold.
		long formulierId = obsDB.insertFormulier(daglijstformulier);

		// The id is passed explicitly, so the prefs copy gets it even though setId on the object
		// only follows; afterwards both carry the same id.
		storeFormulierInPrefs(activity, daglijstformulier, formulierId);
		daglijstformulier.setId(formulierId);

		obsDB.closeDB();
		return daglijstformulier;
	}

	/**
	 * Inserts the form currently staged in FormPrefs, then rewrites the prefs with the returned
	 * row id so a later updateFormulierByPrefs carries that id; the local Formulier object itself
	 * is not given the id.
	 */
	public static void insertFormulier(Context context, Activity activity) {
		Formulier formulier = retrieveFormulierFromPrefs(activity);
		openDB(context);
		long formulierId = obsDB.insertFormulier(formulier);
		// The database is closed before the prefs write, which needs only the Activity.
		obsDB.closeDB();
		storeFormulierInPrefs(activity, formulier, formulierId);
	}

	/**
	 * The rebuilt form carries the id saved by the last storeFormulierInPrefs, or 0 after
	 * initFormulierInPrefs or when nothing was ever stored.
	 */
	public static void updateFormulierByPrefs(Context context, Activity activity) {
		Formulier formulier = retrieveFormulierFromPrefs(activity);
		openDB(context);
		obsDB.updateFormulier(formulier);
		closeDB();
	}
	
	public static void updateFormulier(Context context, Formulier formulier) {
		openDB(context);
		obsDB.updateFormulier(formulier);
		closeDB();
	}
	
	/**
	 * Deletes the form together with its observations, whereas eraseFormulierOnly deletes the form
	 * alone.
	 */
	public static void eraseFormulierEnWaarnemingen(Context context, Formulier formulier) {
		openDB(context);
		obsDB.eraseFormulierEnWaarnemingen(formulier);
		closeDB();
	}
	
	public static void eraseFormulierOnly(Context context, Formulier formulier) {
		openDB(context);
		obsDB.eraseFormulier(formulier);
		closeDB();
	}
	
	/**
	 * Writes every field under a "formulier." key that retrieveFormulierFromPrefs reads back; the
	 * id comes from the formulierId argument, not from formulier.getId().
	 */
	public static void storeFormulierInPrefs(Activity activity, Formulier formulier, long formulierId) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = activity.getSharedPreferences("FormPrefs", 0);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong("formulier.id", formulierId);
		prefEditor.putString("formulier.appid", formulier.getAppid());
		prefEditor.putString("formulier.uuid", formulier.getUuid());
		prefEditor.putString("formulier.soortgroep", formulier.getSoortgroep());
		prefEditor.putInt("formulier.type", formulier.getType());
		prefEditor.putString("formulier.typenaam", formulier.getTypenaam());
		prefEditor.putString("formulier.naam", formulier.getNaam());
		prefEditor.putString("formulier.kmhoktype", formulier.getKmhoktype());
		prefEditor.putInt("formulier.kmhokx", formulier.getKmhokx());
		prefEditor.putInt("formulier.kmhoky", formulier.getKmhoky());
		prefEditor.putString("formulier.gebiedsnaam", formulier.getGebiedsnaam());
		prefEditor.putString("formulier.gebiedsgrenzen", formulier.getGebiedsgrenzen());
		prefEditor.putInt("formulier.waarnemernummer", formulier.getWaarnemernummer());
		prefEditor.putString("formulier.waarnemernaam", formulier.getWaarnemernaam());
		prefEditor.putInt("formulier.aantaldeelnemers", formulier.getAantaldeelnemers());
		prefEditor.putString("formulier.opmerkingen", formulier.getOpmerkingen());
		prefEditor.putString("formulier.datumaangemaakt", formulier.getDatumaangemaakt());
		prefEditor.putString("formulier.aanmaaktimestamp", formulier.getAanmaaktimestamp());
		prefEditor.putString("formulier.datumverzonden", formulier.getDatumverzonden());
		prefEditor.putString("formulier.verzondentimestamp", formulier.getVerzondentimestamp());
		prefEditor.putInt("formulier.aantalbezoekdagen", formulier.getAantalbezoekdagen());
		prefEditor.putInt("formulier.totalebezoekduur", formulier.getTotalebezoekduur());
		prefEditor.putInt("formulier.totaalaantalwaarnemingen", formulier.getTotaalaantalwaarnemingen());
		prefEditor.putInt("formulier.verzondenaantalwaarnemingen", formulier.getVerzondenaantalwaarnemingen());
		prefEditor.putInt("formulier.aantalbijgevoegdefotos", formulier.getAantalbijgevoegdefotos());
		prefEditor.putInt("formulier.formulierstatus", formulier.getFormulierstatus());
		prefEditor.putString("formulier.extra1", formulier.getExtra1() );
		prefEditor.putString("formulier.extra2", formulier.getExtra2() );
		// commit writes synchronously, so a retrieveFormulierFromPrefs right after sees these
		// values; its boolean result is ignored.
		prefEditor.commit();
	}

	/**
	 * Resets FormPrefs to the same values retrieveFormulierFromPrefs uses as defaults: id 0, type
	 * GEENLIJST, one participant, status AANGEMAAKT and zeros or nulls elsewhere.
	 */
	public static void initFormulierInPrefs(Activity activity) {
		prefs = activity.getSharedPreferences("FormPrefs", 0);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong("formulier.id", 0);
		// Passing null to putString removes the key, so a later read falls back to its default,
		// which is also null.
		prefEditor.putString("formulier.appid", null);
		prefEditor.putString("formulier.uuid", null);
		prefEditor.putString("formulier.soortgroep", null);
		prefEditor.putInt("formulier.type", FormulierTypeEnum.GEENLIJST.getType());
		prefEditor.putString("formulier.typenaam", null);
		prefEditor.putString("formulier.naam", null);
		prefEditor.putString("formulier.kmhoktype", null);
		prefEditor.putInt("formulier.kmhokx", 0);
		prefEditor.putInt("formulier.kmhoky", 0);
		prefEditor.putString("formulier.gebiedsnaam", null);
		prefEditor.putString("formulier.gebiedsgrenzen", null);
		prefEditor.putInt("formulier.waarnemernummer", 0);
		prefEditor.putString("formulier.waarnemernaam", null);
		prefEditor.putInt("formulier.aantaldeelnemers", 1);
		prefEditor.putString("formulier.opmerkingen", null);
		prefEditor.putString("formulier.datumaangemaakt", null);
		prefEditor.putString("formulier.aanmaaktimestamp", null);
		prefEditor.putString("formulier.datumverzonden", null);
		prefEditor.putString("formulier.verzondentimestamp", null);
		prefEditor.putInt("formulier.aantalbezoekdagen", 0);
		prefEditor.putInt("formulier.totalebezoekduur", 0);
		prefEditor.putInt("formulier.totaalaantalwaarnemingen", 0);
		prefEditor.putInt("formulier.verzondenaantalwaarnemingen", 0);
		prefEditor.putInt("formulier.aantalbijgevoegdefotos", 0);
		prefEditor.putInt("formulier.formulierstatus", FormulierStatusEnum.AANGEMAAKT.getStatusId());
		prefEditor.putString("formulier.extra1", null);
		prefEditor.putString("formulier.extra2", null);
		prefEditor.commit();
	}

	/**
	 * Creates a new Formulier on each call; every default matches what initFormulierInPrefs
	 * writes, so a never-stored key reads the same as a reset one.
	 */
	public static Formulier retrieveFormulierFromPrefs(Activity activity) {
		Formulier formulier = new Formulier();
		prefs = activity.getSharedPreferences("FormPrefs", 0);
		formulier.setId(prefs.getLong("formulier.id", 0));
		formulier.setAppid(prefs.getString("formulier.appid", null));
		formulier.setUuid(prefs.getString("formulier.uuid", null));
		formulier.setSoortgroep(prefs.getString("formulier.soortgroep", null));
		formulier.setType(prefs.getInt("formulier.type", FormulierTypeEnum.GEENLIJST.getType()));
		formulier.setTypenaam(prefs.getString("formulier.typenaam", null));
		formulier.setNaam(prefs.getString("formulier.naam", null));
		formulier.setKmhoktype(prefs.getString("formulier.kmhoktype", null));
		formulier.setKmhokx(prefs.getInt("formulier.kmhokx", 0));
		formulier.setKmhoky(prefs.getInt("formulier.kmhoky", 0));
		formulier.setGebiedsnaam(prefs.getString("formulier.gebiedsnaam", null));
		formulier.setGebiedsgrenzen(prefs.getString("formulier.gebiedsgrenzen", null));
		formulier.setWaarnemernummer(prefs.getInt("formulier.waarnemernummer", 0));
		formulier.setWaarnemernaam(prefs.getString("formulier.waarnemernaam", null));
		formulier.setAantaldeelnemers(prefs.getInt("formulier.aantaldeelnemers", 1));
		formulier.setOpmerkingen(prefs.getString("formulier.opmerkingen", null));
		formulier.setDatumaangemaakt(prefs.getString("formulier.datumaangemaakt", null));
		formulier.setAanmaaktimestamp(prefs.getString("formulier.aanmaaktimestamp", null));
		formulier.setDatumverzonden(prefs.getString("formulier.datumverzonden", null));
		formulier.setVerzondentimestamp(prefs.getString("formulier.verzondentimestamp", null));
		formulier.setAantalbezoekdagen(prefs.getInt("formulier.aantalbezoekdagen", 0));
		formulier.setTotalebezoekduur(prefs.getInt("formulier.totalebezoekduur", 0));
		formulier.setTotaalaantalwaarnemingen(prefs.getInt("formulier.totaalaantalwaarnemingen", 0));
		formulier.setVerzondenaantalwaarnemingen(prefs.getInt("formulier.verzondenaantalwaarnemingen", 0));
		formulier.setAantalbijgevoegdefotos(prefs.getInt("formulier.aantalbijgevoegdefotos", 0));
		formulier.setFormulierstatus(prefs.getInt("formulier.formulierstatus", FormulierStatusEnum.AANGEMAAKT.getStatusId()));
		formulier.setExtra1(prefs.getString("formulier.extra1", null));
		formulier.setExtra2(prefs.getString("formulier.extra2", null));
		return formulier;
	}

}
