/*
 * Describes one recording form as a mutable bean: identifiers, status, type, area and grid-square
 * coordinates, creation and send dates, visit-day and observation counters, observer details and
 * free text. The three-argument constructor starts a form with one participant and the AANGEMAAKT
 * status. It passes its date argument through two setters that turn the word "new" into the
 * current date and the current date-time. Counters change through plain setters or
 * updateTotaalAantalWaarnemingen. Equality goes by every field, while hashing goes by id.
 */
package nl.albelor.floron.nova.model.domain;

import java.io.Serializable;

import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Formulier implements Serializable {

	/**
	 * Serialization checks this value when reading, so instances written earlier are rejected only
	 * if this value differs from the one they were written with.
	 */
	private static final long serialVersionUID = 1959974377703307346L;
	/**
	 * Defaults to 0 and is the only input of hashCode.
	 */
	private long id;
	private int type;
	private String appid;
	private String uuid;
	private int aantaldeelnemers;
	/**
	 * Holds a status id number, such as FormulierStatusEnum.AANGEMAAKT.getStatusId(), not the enum
	 * itself.
	 */
	private int formulierstatus;
	private String soortgroep; 
	private String gebiedsnaam;
	private String gebiedsgrenzen;
	private int kmhokx;
	private int kmhoky;
	private String naam;
	private String typenaam;
	private String kmhoktype;
	private String datumaangemaakt;  // it holds the date the form was created or, in case of daily list, *is* the date the form was created/ done
	private String aanmaaktimestamp;
	private String datumverzonden;
	private String verzondentimestamp;
	private String datumGeldig;
	private int aantalbezoekdagen;
	private int totalebezoekduur;
	private int aantalbijgevoegdefotos;
	private int waarnemernummer;
	private String waarnemernaam;
	private String opmerkingen;
	private int totaalaantalwaarnemingen;
	private int verzondenaantalwaarnemingen;
	private String extra1;
	private String extra2;
	
	/**
	 * Leaves every field at its default: numbers are 0 and strings null, so aantaldeelnemers is 0
	 * rather than the 1 set by the other constructor.
	 */
	public Formulier() {
	}
	
	/**
	 * A value of "new" for datumaangemaakt sets the creation date and
	 * timestamp to the current moment.
	 */
	public Formulier(String datumaangemaakt, String appid, String uuid) {
		// The same argument goes to both the date setter and the timestamp setter. "new" gives
		// today's date and the current date-time, while any other string, such as a stored date,
		// is kept unchanged in both fields.
		super();
		this.appid = appid;
		this.uuid = uuid;
		this.aantaldeelnemers = 1;
		this.formulierstatus = FormulierStatusEnum.AANGEMAAKT.getStatusId();
		setDatumaangemaakt(datumaangemaakt);
		setAanmaaktimestamp(datumaangemaakt);		
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSoortgroep() {
		return soortgroep;
	}

	public void setSoortgroep(String soortgroep) {
		this.soortgroep = soortgroep;
	}

	public String getGebiedsnaam() {
		return gebiedsnaam;
	}

	public void setGebiedsnaam(String gebiedsnaam) {
		this.gebiedsnaam = gebiedsnaam;
	}

	public String getGebiedsgrenzen() {
		return gebiedsgrenzen;
	}

	public void setGebiedsgrenzen(String gebiedsgrenzen) {
		this.gebiedsgrenzen = gebiedsgrenzen;
	}

	public int getKmhokx() {
		return kmhokx;
	}

	public void setKmhokx(int kmhokx) {
		this.kmhokx = kmhokx;
	}

	public int getKmhoky() {
		return kmhoky;
	}

	public void setKmhoky(int kmhoky) {
		this.kmhoky = kmhoky;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNaam() {
		return naam;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public String getTypenaam() {
		return typenaam;
	}

	public void setTypenaam(String typenaam) {
		this.typenaam = typenaam;
	}

	public String getKmhoktype() {
		return kmhoktype;
	}

	public void setKmhoktype(String kmhoktype) {
		this.kmhoktype = kmhoktype;
	}

	public String getDatumaangemaakt() {
		return datumaangemaakt;
	}

	public void setDatumaangemaakt(String datumaangemaakt) {
		// The null check lets null be stored as null without a NullPointerException. Only the
		// exact lowercase "new" triggers today's date, so "New" is stored literally.
		if (datumaangemaakt!=null && datumaangemaakt.equals("new")) {
			this.datumaangemaakt = DatumEnTijdUtils.getTodayDateAsString();
		} else {
			this.datumaangemaakt = datumaangemaakt;
		}
	}

	public String getDatumGeldig() {
		return datumGeldig;
	}

	public void setDatumGeldig(String datumGeldig) {
		this.datumGeldig = datumGeldig;
	}

	public String getAanmaaktimestamp() {
		return aanmaaktimestamp;
	}

	public void setAanmaaktimestamp(String aanmaaktimestamp) {
		// Follows the same rule as setDatumaangemaakt, but "new" stores the value of
		// DatumEnTijdUtils.getTodayDateTimeHHMMSSAsString() instead of a plain date.
		if (aanmaaktimestamp!=null && aanmaaktimestamp.equals("new")) {
			this.aanmaaktimestamp = DatumEnTijdUtils.getTodayDateTimeHHMMSSAsString();
		} else {
			this.aanmaaktimestamp = aanmaaktimestamp;
		}
	}

	public String getDatumverzonden() {
		return datumverzonden;
	}

	public void setDatumverzonden(String datumverzonden) {
		this.datumverzonden = datumverzonden;
	}

	public String getVerzondentimestamp() {
		return verzondentimestamp;
	}

	public void setVerzondentimestamp(String verzondentimestamp) {
		this.verzondentimestamp = verzondentimestamp;
	}

	public int getAantalbezoekdagen() {
		return aantalbezoekdagen;
	}

	public void setAantalbezoekdagen(int aantalbezoekdagen) {
		this.aantalbezoekdagen = aantalbezoekdagen;
	}

	public int getTotalebezoekduur() {
		return totalebezoekduur;
	}

	public void setTotalebezoekduur(int totalebezoekduur) {
		this.totalebezoekduur = totalebezoekduur;
	}

	public int getTotaalaantalwaarnemingen() {
		return totaalaantalwaarnemingen;
	}

	public void setTotaalaantalwaarnemingen(int totaalaantalwaarnemingen) {
		this.totaalaantalwaarnemingen = totaalaantalwaarnemingen;
	}

	public int getVerzondenaantalwaarnemingen() {
		return verzondenaantalwaarnemingen;
	}

	public void setVerzondenaantalwaarnemingen(int verzondenaantalwaarnemingen) {
		this.verzondenaantalwaarnemingen = verzondenaantalwaarnemingen;
	}

	public int getAantalbijgevoegdefotos() {
		return aantalbijgevoegdefotos;
	}

	public void setAantalbijgevoegdefotos(int aantalbijgevoegdefotos) {
		this.aantalbijgevoegdefotos = aantalbijgevoegdefotos;
	}

	public int getWaarnemernummer() {
		return waarnemernummer;
	}

	public void setWaarnemernummer(int waarnemernummer) {
		this.waarnemernummer = waarnemernummer;
	}

	public String getWaarnemernaam() {
		return waarnemernaam;
	}

	public void setWaarnemernaam(String waarnemernaam) {
		this.waarnemernaam = waarnemernaam;
	}

	public int getAantaldeelnemers() {
		return aantaldeelnemers;
	}

	public void setAantaldeelnemers(int aantaldeelnemers) {
		this.aantaldeelnemers = aantaldeelnemers;
	}

	public String getOpmerkingen() {
		return opmerkingen;
	}

	public void setOpmerkingen(String opmerkingen) {
		this.opmerkingen = opmerkingen;
	}

	public int getFormulierstatus() {
		return formulierstatus;
	}

	public void setFormulierstatus(int formulierstatus) {
		this.formulierstatus = formulierstatus;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

    /**
     * Adds aantal to the running total and returns the new total, so a negative aantal lowers it.
     * A total of 5 with aantal 3 becomes and returns 8; with aantal -2 it becomes 3. Int addition
     * wraps on overflow.
     */
    public int updateTotaalAantalWaarnemingen(int aantal)  {
		this.setTotaalaantalwaarnemingen(this.totaalaantalwaarnemingen + aantal);
    	return this.totaalaantalwaarnemingen;
    }

    /**
     * Sets both grid coordinates to 0, the same value a newly built form holds.
     */
    public void resetKmhokCoordinaten()  {
    	this.kmhokx = 0;
    	this.kmhoky = 0;
    }

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every non-static, non-transient field by reflection, so two forms with the same
		// id but any differing field are not equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		// Hashes id alone, which stays consistent with equals because equal forms share their id.
		// Changing id after putting a form into a hash-based set leaves it under the old hash.
		return  ((Long)id).hashCode(); 
	}	
	
}
