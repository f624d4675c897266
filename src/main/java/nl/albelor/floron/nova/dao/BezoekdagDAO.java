/*
 * Static access to Bezoekdag records: every method first calls the inherited openDB, which puts a
 * fresh ObsDB for the given context into the shared static obsDB field, then hands the call
 * straight to that instance and returns its result. None of these methods close the database
 * afterwards, unlike the FormulierDAO methods that follow each read or write with closeDB.
 */
package nl.albelor.floron.nova.dao;

import android.content.Context;

import java.util.ArrayList;

import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;

public class BezoekdagDAO extends ObsDAO {

	public static Bezoekdag getBezoekdagOpId(Context context, long bezoekdagid) {
		openDB(context);
		return obsDB.getBezoekdagOpId(bezoekdagid);
	}
	
	public static ArrayList<Bezoekdag> getAlleBezoekdagenVanFormulier(Context context, Formulier formulier) {
		openDB(context);
		return obsDB.getAlleBezoekdagen(formulier);
	}
	
	public static ArrayList<Bezoekdag> getBezoekdagenMetWaarnemingenVanFormulier(Context context, Formulier formulier) {
		openDB(context);
		return obsDB.getBezoekdagenMetWaarnemingen(formulier);
	}
	
	public static Bezoekdag getLaatsteBezoekdagVanFormulier(Context context, Formulier formulier) {
		openDB(context);
		// Dereferences formulier, so a null form throws here; only its id is passed on, while the
		// sibling lookups pass the whole Formulier.
		return obsDB.getLaatsteBezoekdagVanFormulier(formulier.getId());
	}
	
	public static Bezoekdag getBezoekdagOpDatum(Context context, Formulier formulier, String datum) {
		openDB(context);
		return obsDB.getBezoekdagOpDatum(formulier, datum);
	}

	public static void updateBezoekdag(Context context, Bezoekdag bezoekdag) {
		openDB(context);
		obsDB.updateBezoekdag(bezoekdag);
	}

	public static void verwijderOudeBezoekdagen(Context context) {
		openDB(context);
		obsDB.eraseOudeBezoekdagen();
	}

	public static long insertBezoekdag(Context context, Bezoekdag bezoekdag) {
		openDB(context);
		return obsDB.insertBezoekdag(bezoekdag);
	}

	/**
	 * Two overloads delete one day, either by its row id or by the Bezoekdag object itself.
	 */
	public static void verwijderBezoekdag(Context context, long id) {
		openDB(context);
		obsDB.eraseBezoekdag(id);
	}

	public static void verwijderBezoekdag(Context context, Bezoekdag bezoekdag) {
		openDB(context);
		obsDB.eraseBezoekdag(bezoekdag);
	}

}
