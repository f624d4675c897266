/*
 * Lists kmhok types, each with a numeric index, a short naam and a Dutch omschrijving; the
 * accessors only return these fixed values.
 */
package nl.albelor.floron.nova.model.common;

public enum KmhokTypeEnum {
	GEEN(0, "geen", "niet van toepasssing"),
	NNTB(1, "nntb", "nog niet te bepalen hok"),
	NORM(2, "norm", "regulier kmhok"),
	/**
	 * Index values are not unique: NORM and GHBE share 2, and GHDU and GHBD share 3, so an index
	 * alone cannot pick one constant.
	 */
	GHBE(2, "ghBe", "grenshok België"),
	GHDU(3, "ghDu", "grenshok Duitsland"),
	GHBD(3, "ghBD", "grenshok België-Duitsland"),
	KUST(4, "kust", "kuststrook hok");
	
	private final int index;
	private final String naam;
	private final String omschrijving;
	
	KmhokTypeEnum(int index, String naam, String omschrijving) {
		this.index = index;
		this.naam = naam;
		this.omschrijving = omschrijving;
	}
	
	public int getIndex() {
		return index;
	}
	public String getNaam() {
		return naam;
	}
	public String getOmschrijving() {
		return omschrijving;
	}
}
