/*
 * Holds one visit day of a form as a mutable bean: its date, start time, end time and duration as
 * plain strings, a second set of adjusted times, an observation count, and the id of the owning
 * Formulier. The constructors differ in where the date comes from. Reflection-based equals and
 * toString cover every field, while hashCode uses id alone.
 */
package nl.albelor.floron.nova.model.domain;

import nl.albelor.floron.nova.model.common.FormulierTypeEnum;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Bezoekdag {

	/**
	 * Stays 0 until setId or the full constructor sets it.
	 */
	private long id;
	
	private String datum;
	private String begintijd;
	private String eindtijd;
	private String bezoekduur;
	private String begintijdaangepast;
	private String eindtijdaangepast;
	private String bezoekduuraangepast;
	private int aantalwaarnemingen;
	/**
	 * Holds the value of Formulier.getId() for the form this day belongs to. It is a plain id, not
	 * a reference, so later changes to the form's id are not followed.
	 */
	private long formulierid;
	
	public Bezoekdag() {
		super();
	}

	public Bezoekdag(String datum) {
		super();
		setDatum(datum);
	}

	/**
	 * For a daily list the visit date is the creation date of the form.
	 */
	public Bezoekdag(Formulier formulier) {
		// The date is copied only when the form's type equals the DAGLIJST type. For any other
		// type datum stays null and must be set later, while formulierid is taken in both cases. A
		// null formulier throws a NullPointerException.
		super();
		if(formulier.getType()==FormulierTypeEnum.DAGLIJST.getType()){
			this.datum = formulier.getDatumaangemaakt();
		}
		formulierid = formulier.getId();
	}

	public Bezoekdag(Formulier formulier, String datum) {
		super();
		this.datum = datum;
		formulierid = formulier.getId();
	}

	public Bezoekdag(long id, String datum, String begintijd, String eindtijd, String bezoekduur, String begintijdaangepast, String eindtijdaangepast, String bezoekduuraangepast, int aantalwaarnemingen, long formulierid) {
		super();
		this.id = id;
		this.datum = datum;
		this.begintijd = begintijd;
		this.eindtijd = eindtijd;
		this.bezoekduur = bezoekduur;
		this.begintijdaangepast = begintijdaangepast;
		setEindtijdaangepast(eindtijdaangepast);
		setBezoekduuraangepast(bezoekduuraangepast);
		this.aantalwaarnemingen = aantalwaarnemingen;
		this.formulierid = formulierid;
	}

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

	public String getBegintijd() {
		return begintijd;
	}

	public void setBegintijd(String begintijd) {
		this.begintijd = begintijd;
	}

	public String getEindtijd() {
		return eindtijd;
	}

	public void setEindtijd(String eindtijd) {
		this.eindtijd = eindtijd;
	}

	public String getBezoekduur() {
		return bezoekduur;
	}

	public void setBezoekduur(String bezoekduur) {
		this.bezoekduur = bezoekduur;
	}

	public String getBegintijdaangepast() {
		return begintijdaangepast;
	}

	public void setBegintijdaangepast(String begintijdaangepast) {
		this.begintijdaangepast = begintijdaangepast;
	}

	public String getEindtijdaangepast() {
		return eindtijdaangepast;
	}

	public void setEindtijdaangepast(String eindtijdaangepast) {
		this.eindtijdaangepast = eindtijdaangepast;
	}

	public String getBezoekduuraangepast() {
		return bezoekduuraangepast;
	}

	public void setBezoekduuraangepast(String bezoekduuraangepast) {
		this.bezoekduuraangepast = bezoekduuraangepast;
	}

	public int getAantalwaarnemingen() {
		return aantalwaarnemingen;
	}

	public void setAantalwaarnemingen(int aantalwaarnemingen) {
		this.aantalwaarnemingen = aantalwaarnemingen;
	}

	public long getFormulierid() {
		return formulierid;
	}

	public void setFormulierid(long formulierid) {
		this.formulierid = formulierid;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		// Uses only id. This stays consistent with equals because objects equal on every field
		// share their id, but all days still at id 0 get the same hash value.
		return  ((Long)id).hashCode(); 
	}

}
