package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.location.Location;

import nl.albelor.floron.nova.constants.FormulierConstants;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;

/**
 * Static helpers that link GPS tracks and their tracklog rows to the form and visit day, the
 * database and the preferences.
 */
public class GPSTrackUtil {

	private float minGPSTrackingDistance;
	private float maxGPSTrackingSpeed;
	
	/**
	 * Methode om (volatiele) prefs die onthouden welke GPS-track actief is op te slaan
	 * 
	 * @param locActivityTabbed
	 * @param track de actieve track, of null als er geen actieve track is
	 * @return de bijgewerkte formulier-prefs
	 */
	public static FormulierPrefs persistLaatstActieveTrack(Activity locActivityTabbed, GPSTrack track) {
		// -1 is stored as "no active track", and getLaatstActieveTrack treats exactly that value
		// as none.
		if (track != null)
			FormulierPrefs.persistLaatstActieveTrackId(locActivityTabbed, (int)track.getId());
		else
			FormulierPrefs.persistLaatstActieveTrackId(locActivityTabbed, FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
		// A new FormulierPrefs is returned so the caller sees the value just written.
		return new FormulierPrefs(locActivityTabbed);
	}
	
	/**
	 * Methode om de laatst actieve GPS-track op te halen, gebaseerd op het getrackid uit de prefs
	 * en op de doorgegeven context 
	 * 
	 * @param locActivityTabbed
	 * @param laatsteTrackId het trackid uit de prefs, -1 als er geen is
	 * @return de track, of null als er geen laatst actieve track is
	 */
	public static GPSTrack getLaatstActieveTrack(Activity locActivityTabbed, int laatsteTrackId) {
		// -1 is the marker written by persistLaatstActieveTrack when there is no track.
		if (laatsteTrackId != FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK)
			return GPSTrackDAO.getLaatstActieveTrack(locActivityTabbed, laatsteTrackId);
		else
			return null;
	}
	
	/**
	 * Methode om een nieuwe GPS-track te uit te voeren, op basis van een locatie
	 * 
	 * @param locActivityTabbed
	 * @param mainViewFormulier
	 * @param mainViewBezoekdag
	 * @param loc
	 * @return de opgeslagen track met het nieuwe id
	 */
	public static GPSTrack insertTrack(Activity locActivityTabbed, Formulier mainViewFormulier, Bezoekdag mainViewBezoekdag, Location loc) {
		GPSTrack locTrack = new GPSTrack();
		// Date, time and timestamp all come from the same fix time, so they always agree.
		locTrack.setDatum(DatumEnTijdUtils.getDateFromEpoch(loc.getTime()));
		locTrack.setTijd(DatumEnTijdUtils.getTimeFromEpoch(loc.getTime()));
		locTrack.setTimestamp(loc.getTime());
		locTrack.setNaam(null);
		locTrack.setOmschrijving(null);
		locTrack.setFormulierid(mainViewFormulier.getId());
		locTrack.setBezoekdagid(mainViewBezoekdag.getId());

		// save track in db
		long newtrackid = GPSTrackDAO.insertTrack(locActivityTabbed, locTrack);
		// The database id must be set here, because insertTracklogregel links each log row through
		// getId.
		locTrack.setId(newtrackid);
		
		return locTrack;
	}

	/**
	 * Slaat een tracklogregel op voor de gegeven track en locatie
	 * 
	 * @param locActivityTabbed
	 * @param locTrack
	 * @param locLocUtil
	 * @param loc
	 * @param netAfstand
	 * @param snelheid
	 */
	public static void insertTracklogregel(Activity locActivityTabbed, GPSTrack locTrack, LocationUtil locLocUtil, Location loc, double netAfstand, double snelheid) {

		GPSTracklog locTracklog = new GPSTracklog();
		locTracklog.setDatum(DatumEnTijdUtils.getDateFromEpoch(loc.getTime()));
		locTracklog.setTijd(DatumEnTijdUtils.getTimeFromEpoch(loc.getTime()));
		locTracklog.setTimestamp(loc.getTime());
		// Latitude and longitude come from locLocUtil, not from loc. The caller must have
		// converted this same fix into locLocUtil first, or the row mixes two positions.
		locTracklog.setLatitude(locLocUtil.getLocWSG84().getLatitude());
		locTracklog.setLongitude(locLocUtil.getLocWSG84().getLongitude());
		// RD x is kept in the longitude field and RD y in the latitude field.
		locTracklog.setRdx(locLocUtil.getLocRD().getLongitude());
		locTracklog.setRdy(locLocUtil.getLocRD().getLatitude());
		locTracklog.setNauwkeurigheid(locLocUtil.getLocRD().getAccuracy());
		// Distance and speed are stored with two decimals, so 12.3456 becomes 12.35.
		locTracklog.setAfgelegdeafstand(LocationUtil.round(netAfstand, 2));
		locTracklog.setSnelheid(LocationUtil.round(snelheid, 2));
		locTracklog.setHoogte(locLocUtil.getLocRD().getAltitude());
		locTracklog.setProvider(loc.getProvider());
		locTracklog.setFormulierid(locTrack.getFormulierid());
		locTracklog.setBezoekdagid(locTrack.getBezoekdagid());
		locTracklog.setTrackgid(locTrack.getId());
		GPSTrackDAO.insertTracklogregel(locActivityTabbed, locTracklog);
	}
}
