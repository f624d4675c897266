/*
 * Holds one species group record as a mutable bean: a numeric id, string identifiers and names,
 * several flags and timestamp-like values kept as strings, two counts, and two extra string slots.
 * Callers build it in one of three ways: empty, from just the group id and table name, or with
 * every field at once. After that they read and change fields through plain getters and setters,
 * which do no checking. Equality compares all fields by reflection while the hash uses only id, so
 * equal objects always hash alike.
 */
package nl.albelor.floron.nova.model.domain;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Soortgroep {

	/**
	 * Numeric key; it stays 0 unless the full constructor or setId sets it, and it alone feeds
	 * hashCode.
	 */
	private long id;
	private String groepid;
	private String groepnaam;
	private String groeptabelnaam;
	private String organisatie;
	/**
	 * The selection, update and display flags are strings, not booleans, so they hold whatever
	 * text the caller supplies, or null when never set.
	 */
	private String geselecteerd;
	private String updatable;
	private String laatsteupdateva;
	private String laatstecontroleva;
	private String laatstedownloadva;
	/**
	 * Both counts default to 0 for objects built by the empty or two-argument constructor.
	 */
	private int aantalentries;
	private int aantalsoorten;
	private String primairesoortnaam;
	private String zeldzaamheidsbegrenzing;
	private String toonondersoorten;
	private String toonvarieteiten;
	private String toonhybrides;

	private String extra1;
	private String extra2;

	@SuppressWarnings("unused")
	public Soortgroep() {}

    /**
     * Sets only the group id and table name; id and both counts stay 0 and every other string
     * field stays null.
     */
    public Soortgroep(String groepid, String groeptabelnaam) {
        this.groepid = groepid;
        this.groeptabelnaam = groeptabelnaam;
    }

    /**
     * Copies each argument straight into its field without checks, so null strings and negative
     * counts pass through unchanged.
     */
    @SuppressWarnings("unused")
	public Soortgroep(long id, String groepid, String groepnaam, String groeptabelnaam,
                      String organisatie, String geselecteerd, String updatable, String laatsteupdateva,
                      String laatstecontroleva, String laatstedownloadva, int aantalentries,
                      int aantalsoorten, String primairesoortnaam,
                      String zeldzaamheidsbegrenzing, String toonondersoorten,
                      String toonvarieteiten, String toonhybrides,
                      String extra1, String extra2) {
		this.id = id;
		this.groepid = groepid;
		this.groepnaam = groepnaam;
		this.groeptabelnaam = groeptabelnaam;
		this.organisatie = organisatie;
		this.geselecteerd = geselecteerd;
        this.updatable = updatable;
		this.laatsteupdateva = laatsteupdateva;
		this.laatstecontroleva = laatstecontroleva;
		this.laatstedownloadva = laatstedownloadva;
		this.aantalentries = aantalentries;
		this.aantalsoorten = aantalsoorten;
		this.primairesoortnaam = primairesoortnaam;
		this.zeldzaamheidsbegrenzing = zeldzaamheidsbegrenzing;
        this.toonondersoorten = toonondersoorten;
        this.toonvarieteiten = toonvarieteiten;
        this.toonhybrides = toonhybrides;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

    public int getAantalentries() {
        return aantalentries;
    }

    /**
     * Stores the count as given with no range check; the same holds for every setter in this
     * class.
     */
    public void setAantalentries(int aantalentries) {
        this.aantalentries = aantalentries;
    }

    public int getAantalsoorten() {
        return aantalsoorten;
    }

    public void setAantalsoorten(int aantalsoorten) {
        this.aantalsoorten = aantalsoorten;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getGeselecteerd() {
        return geselecteerd;
    }

    public void setGeselecteerd(String geselecteerd) {
        this.geselecteerd = geselecteerd;
    }

    public String getUpdatable() {
        return updatable;
    }

    public void setUpdatable(String updatable) {
        this.updatable = updatable;
    }

    public String getGroepid() {
        return groepid;
    }

    public void setGroepid(String groepid) {
        this.groepid = groepid;
    }

    public String getGroepnaam() {
        return groepnaam;
    }

    public void setGroepnaam(String groepnaam) {
        this.groepnaam = groepnaam;
    }

    public String getGroeptabelnaam() {
        return groeptabelnaam;
    }

    public void setGroeptabelnaam(String groeptabelnaam) {
        this.groeptabelnaam = groeptabelnaam;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLaatstecontroleva() {
        return laatstecontroleva;
    }

    public void setLaatstecontroleva(String laatstecontroleva) {
        this.laatstecontroleva = laatstecontroleva;
    }

    public String getLaatstedownloadva() {
        return laatstedownloadva;
    }

    public void setLaatstedownloadva(String laatstedownloadva) {
        this.laatstedownloadva = laatstedownloadva;
    }

    public String getLaatsteupdateva() {
        return laatsteupdateva;
    }

    public void setLaatsteupdateva(String laatsteupdateva) {
        this.laatsteupdateva = laatsteupdateva;
    }

    public String getOrganisatie() {
        return organisatie;
    }

    public void setOrganisatie(String organisatie) {
        this.organisatie = organisatie;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getPrimairesoortnaam() {
        return primairesoortnaam;
    }

    public void setPrimairesoortnaam(String primairesoortnaam) {
        this.primairesoortnaam = primairesoortnaam;
    }

    public String getToonhybrides() {
        return toonhybrides;
    }

    public void setToonhybrides(String toonhybrides) {
        this.toonhybrides = toonhybrides;
    }

    public String getToonondersoorten() {
        return toonondersoorten;
    }

    /**
     * Each display flag has its own getter and setter pair and none of them depends on another
     * field.
     */
    public void setToonondersoorten(String toonondersoorten) {
        this.toonondersoorten = toonondersoorten;
    }

    public String getToonvarieteiten() {
        return toonvarieteiten;
    }

    public void setToonvarieteiten(String toonvarieteiten) {
        this.toonvarieteiten = toonvarieteiten;
    }

    public String getZeldzaamheidsbegrenzing() {
        return zeldzaamheidsbegrenzing;
    }

    public void setZeldzaamheidsbegrenzing(String zeldzaamheidsbegrenzing) {
        this.zeldzaamheidsbegrenzing = zeldzaamheidsbegrenzing;
    }

    @Override
	public String toString() {
		// Lists every field by reflection in short-prefix style, giving output shaped like
		// Soortgroep[id=3,groepid=...,...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public boolean equals(Object o) {
		// Compares each field by reflection, so two objects with the same id but a different name
		// are not equal; a null argument yields false.
		return EqualsBuilder.reflectionEquals(this, o);
	}

	@Override
	public int hashCode() {
		// Hashes only id, which stays consistent with equals because equal objects share id; Long
		// hashing folds the high and low 32 bits, so id 5 gives 5 and id 4294967296 gives 1.
		return Long.valueOf(id).hashCode();
	}
}
