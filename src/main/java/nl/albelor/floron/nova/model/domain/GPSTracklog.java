/*
 * Holds one recorded GPS position as a mutable bean. It stores date and time strings, a numeric
 * timestamp, longitude and latitude, rdx and rdy, accuracy, distance, speed, altitude and the
 * provider name. It also stores track and sub-track sequence numbers and the ids of the form,
 * visit day and track it belongs to. It has only the implicit no-argument constructor, so numbers
 * start at 0 and strings at null until the setters fill them.
 */
package nl.albelor.floron.nova.model.domain;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class GPSTracklog {

	private long id;
	private String datum;
	private String tijd;
	private long timestamp;
	private double longitude;
	private double latitude;
	private long rdx;
	private long rdy;
	private long nauwkeurigheid;
	private double afgelegdeafstand;
	private double snelheid;
	private long hoogte;
	private String provider;
	private int trackvolgnummer;
	private int deeltrackvolgnummer;
	/**
	 * formulierid and bezoekdagid hold ids by value, as Bezoekdag.formulierid does, and start at 0
	 * like every numeric field here.
	 */
	private long formulierid;
	private long bezoekdagid;
	private long trackgid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getTijd() {
		return tijd;
	}

	public void setTijd(String tijd) {
		this.tijd = tijd;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getRdx() {
		return rdx;
	}

	public void setRdx(long rdx) {
		this.rdx = rdx;
	}

	public long getRdy() {
		return rdy;
	}

	public void setRdy(long rdy) {
		this.rdy = rdy;
	}

	public long getNauwkeurigheid() {
		return nauwkeurigheid;
	}

	public void setNauwkeurigheid(long nauwkeurigheid) {
		this.nauwkeurigheid = nauwkeurigheid;
	}

	public double getAfgelegdeafstand() {
		return afgelegdeafstand;
	}

	public void setAfgelegdeafstand(double afgelegdeafstand) {
		this.afgelegdeafstand = afgelegdeafstand;
	}

	public double getSnelheid() {
		return snelheid;
	}

	public void setSnelheid(double snelheid) {
		this.snelheid = snelheid;
	}

	public long getHoogte() {
		return hoogte;
	}

	public void setHoogte(long hoogte) {
		this.hoogte = hoogte;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public int getTrackvolgnummer() {
		return trackvolgnummer;
	}

	public void setTrackvolgnummer(int trackvolgnummer) {
		this.trackvolgnummer = trackvolgnummer;
	}

	public int getDeeltrackvolgnummer() {
		return deeltrackvolgnummer;
	}

	public void setDeeltrackvolgnummer(int deeltrackvolgnummer) {
		this.deeltrackvolgnummer = deeltrackvolgnummer;
	}

	public long getFormulierid() {
		return formulierid;
	}

	public void setFormulierid(long formulierid) {
		this.formulierid = formulierid;
	}

	public long getBezoekdagid() {
		return bezoekdagid;
	}

	public void setBezoekdagid(long bezoekdagid) {
		this.bezoekdagid = bezoekdagid;
	}

	public long getTrackgid() {
		return trackgid;
	}

	public void setTrackgid(long trackgid) {
		this.trackgid = trackgid;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public boolean equals(Object obj) {
		// Reflection compares every field, including the doubles, which EqualsBuilder compares by
		// bit pattern. Two points that differ only in the last digit of speed are therefore not
		// equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		// Uses id alone, so points not yet given an id all share one hash value. Equal points
		// share their id, which keeps this consistent with equals.
		return  ((Long)id).hashCode(); 
	}	

}
