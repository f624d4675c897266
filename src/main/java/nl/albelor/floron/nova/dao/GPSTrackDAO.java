/*
 * Static access to GPS tracks and their tracklog rows per form and visit day, through its own
 * GPSTrackDB rather than the ObsDB shared by the other DAOs. Every method first replaces the
 * static gpsTrackDB with a new instance for the given context, then delegates the call and returns
 * its result. Nothing here closes the database. Reads cover the last active track, all tracks of a
 * form or of one visit day, the active tracklog and its last row; writes insert tracks and single
 * tracklog rows or delete by form or day.
 */
package nl.albelor.floron.nova.dao;

import android.content.Context;

import java.util.ArrayList;

import nl.albelor.floron.nova.database.GPSTrackDB;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;

public class GPSTrackDAO {

	/**
	 * Holds the instance created by the latest openDB call; each public method overwrites it.
	 */
	private static GPSTrackDB gpsTrackDB;

	private static void openDB(Context context) {
		gpsTrackDB = new GPSTrackDB(context);
	}

	/**
	 * Takes the track id as an int, whereas the other methods use long ids or Formulier objects.
	 */
	public static GPSTrack getLaatstActieveTrack(Context context, int trackid) {
		openDB(context);
		return gpsTrackDB.getLaatstActieveTrack(trackid);
	}
	
	public static GPSTrack getLaatstActieveTrackVanFormulierVanVandaag(Context context, Formulier formulier) {
		openDB(context);
		return gpsTrackDB.getLaatstActieveTrackVanVandaag(formulier);
	}
	
	public static ArrayList<GPSTrack> getGPSTracksFormulier(Context context, Formulier formulier) {
		openDB(context);
		return gpsTrackDB.getGPSTracks(formulier);
	}

	public static int telAantalTracksBijFormulier(Context context, Formulier formulier) {
		openDB(context);
		return gpsTrackDB.telAantalTracksBijFormulier(formulier);
	}

	public static ArrayList<GPSTrack> getGPSTracksBezoekdag(Context context, Formulier formulier, Bezoekdag bezoekdag) {
		openDB(context);
		return gpsTrackDB.getGPSTracks(formulier, bezoekdag);
	}

	public static long insertTrack(Context context, GPSTrack gpsTrack) {
		openDB(context);
		return gpsTrackDB.insertTrack(gpsTrack);
	}
	
	public static long insertTracklogregel(Context context, GPSTracklog nieuweTracklogregels) {
		openDB(context);
		return gpsTrackDB.insertTracklogregel(nieuweTracklogregels);
	}

	/**
	 * Overloaded: this form looks up the active tracklog by form and visit day, the other by a
	 * known GPSTrack.
	 */
	public static ArrayList<GPSTracklog> getActieveTracklog(Context context, Formulier formulier, Bezoekdag bezoekdag) {
		openDB(context);
		return gpsTrackDB.getActieveTracklog(formulier, bezoekdag);
	}
	
	public static GPSTracklog getLaatsteTracklogregel(Context context, GPSTrack gpsTrack) {
		openDB(context);
		return gpsTrackDB.getLaatsteTracklogregel(gpsTrack);
	}

	public static ArrayList<GPSTracklog> getActieveTracklog(Context context, GPSTrack gpsTrack) {
		openDB(context);
		return gpsTrackDB.getActieveTracklog(gpsTrack);
	}

	/**
	 * Removes the track records of a form; eraseTracklogsVanFormulier is a separate call for the
	 * tracklog rows.
	 */
	public static void eraseTracksVanFormulier(Context context, Formulier formulier) {
		openDB(context);
		gpsTrackDB.eraseTracksVanFormulier(formulier);
	}

	/**
	 * Deletes the tracks of one visit day, by the id of that day.
	 */
	public static void eraseTracksVanBezoekdag(Context context, long bezoekdagId) {
		openDB(context);
		gpsTrackDB.eraseTracksVanBezoekdag(bezoekdagId);
	}

	public static void eraseTracklogsVanFormulier(Context context, Formulier formulier) {
		openDB(context);
		gpsTrackDB.eraseTracklogsVanFormulier(formulier);
	}

}
