package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Life stages, built like OorsprongEnum: a per-soortgroep index, an NDFF lifestage identity and a
 * Dutch label. Indexes run 0, 1, 2, … in declaration order within a group, and 0 is onbekend.
 * Groups S, BL and CEFGHMW are matched on the label, so labels are unique per group.
 */
public enum StadiumEnum {

	onbekend(0, "", "unknown", "onbekend"),
	Vonbekend(0, "V", "unknown", "onbekend"),
	Vkiemplant(1, "V", "seedling", "kiemplant"),
	Vvegetatief(2, "V", "vegetative", "vegetatief"),
	Vbloeiend(3, "V", "flowering", "bloeiend"),
	Vvruchtdragend(4, "V", "fruiting", "vruchtdragend"),
	BLonbekend(0, "BL", "unknown", "onbekend"),
	BLsteriel(1, "BL", "sterile", "steriel"),
	BLfertiel(2, "BL", "fertile", "fertiel"),
	Ponbekend(0, "P", "unknown", "onbekend"),
	Sonbekend(0, "S", "unknown", "onbekend"),
	Slevend(1, "S", "adult", "levend"),
	Slegeschelp(2, "S", "adult", "lege schelp"),
	Sjuveniel(3, "S", "juvenile", "juveniel"),
	ANEMOONonbekend(0, "CEFGHMW", "unknown", "onbekend"),
	ANEMOONvolwassen(1, "CEFGHMW", "adult", "volwassen"),
	ANEMOONjuveniel(2, "CEFGHMW", "juvenile", "juveniel"),
	ANEMOONeieren(3, "CEFGHMW", "egg", "eieren");

	private final int index;
	private final String soortgroep;
	private final String identity;
	private final String omschrijving;

	private StadiumEnum(final int index, final String soortgroep, final String identity, final String omschrijving) {
		this.index = index;
		this.soortgroep = soortgroep;
		this.identity = identity;
		this.omschrijving = omschrijving;
	}

	/**
	 * No match returns onbekend.
	 */
	public static StadiumEnum findStadiumEnumByIndex(String soortgroep, int index) {
		for (StadiumEnum stadiumEnum : values()) {
			if (stadiumEnum.getSoortgroep().equals(soortgroep) && stadiumEnum.getIndex() == index) {
				return stadiumEnum;
			}
		}
		return StadiumEnum.onbekend;
	}

	/**
	 * No match returns onbekend's index, 0.
	 */
	public static int findIndexByIdentity(String soortgroep, String identity) {
		for (StadiumEnum stadiumEnum : values()) {
			if (stadiumEnum.getSoortgroep().equals(soortgroep) && StringUtils.equals(stadiumEnum.getIdentity(), identity)) {
				return stadiumEnum.getIndex();
			}
		}
		return StadiumEnum.onbekend.getIndex();
	}

	/**
	 * No match returns onbekend's index, 0.
	 */
	public static int findIndexByOmschrijving(String soortgroep, String omschrijving) {
		for (StadiumEnum stadiumEnum : values()) {
			if (stadiumEnum.getSoortgroep().equals(soortgroep) && StringUtils.equals(stadiumEnum.getOmschrijving(), omschrijving)) {
				return stadiumEnum.getIndex();
			}
		}
		return StadiumEnum.onbekend.getIndex();
	}

	/**
	 * Labels in declaration order, so a spinner position equals the index.
	 */
	public static List<String> getSpinnerItems(String soortgroep) {
		List<String> spinnerItems = new ArrayList<>();
		for (StadiumEnum stadiumEnum : values()) {
			if (stadiumEnum.getSoortgroep().equals(soortgroep)) {
				spinnerItems.add(stadiumEnum.getOmschrijving());
			}
		}
		return spinnerItems;
	}


	private int getIndex() {
		return index;
	}
	private String getSoortgroep() {
		return soortgroep;
	}
	public String getIdentity() {
		return identity;
	}
	public String getOmschrijving() {
		return omschrijving;
	}
}
