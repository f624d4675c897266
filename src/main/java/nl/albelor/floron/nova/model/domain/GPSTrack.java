/*
 * Plain holder for one stored track's column values, with equality and text form built by
 * reflection over all eight fields and a hash built from the id alone.
 */
package nl.albelor.floron.nova.model.domain;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A GPS track of a form and visit day; its points are GPSTracklog rows. A new track has every
 * field at 0 or null.
 */
public class GPSTrack {

	/**
	 * Row key; the only field hashCode reads.
	 */
	private long id;
	private String datum;
	private String tijd;
	private long timestamp;
	private String naam;
	private String omschrijving;
	private long formulierid;
	private long bezoekdagid;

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

	public String getNaam() {
		return naam;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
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

	@Override
	public String toString() {
		// Lists every field by name, for example GPSTrack[id=3,datum=...,bezoekdagid=7], which
		// makes it suited to logging.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares all eight fields, so two tracks with the same id but a different name are not
		// equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		// Equal tracks always share an id, so hashing on id alone agrees with equals. Because
		// setId changes the hash, take a track out of a hash set or map before changing its id.
		return  ((Long)id).hashCode();
	}

}
