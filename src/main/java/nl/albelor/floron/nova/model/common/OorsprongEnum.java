/*
 * Lists origin choices per soortgroep code, each with an index inside its group, an identity and a
 * Dutch omschrijving. The static lookups match on group and index, on group and identity, or on
 * identity alone. Each scans values in declaration order, returns the first match and falls back
 * to onbekend. Identities repeat across and within groups, for example "1459", so declaration
 * order decides which constant an identity lookup returns.
 */
package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum OorsprongEnum {

	onbekend(0, "", "unknown", "onbekend"),
	wild(0, "", "indigenous", "wild"),
	BLonbekend(0, "BL", "unknown", "onbekend"),
	BLaangeplant(1, "BL", "1459", "aangeplant"),
	BLherintroductie(2, "BL", "re-introduced", "herintroductie"),
	BLwild(3, "BL", "indigenous", "wild"),
	Konbekend(0, "K", "unknown", "onbekend"),
	Kaangeplant(1, "K", "1459", "aangeplant"),
	Kwild(2, "K", "indigenous", "wild"),
	Ponbekend(0, "P", "unknown", "onbekend"),
	Sonbekend(0, "S", "unknown", "onbekend"),
	Saangespoeld(1, "S", "1464", "aangespoeld"),
	Saangevoerd(2, "S", "1459", "aangevoerd"),
	Swild(3, "S", "indigenous", "wild"),
	ANEMOONonbekend(0, "CEFGHMW", "unknown", "onbekend"),
	ANEMOONaangespoeld(1, "CEFGHMW", "1464", "aangespoeld"),
	ANEMOONaangevoerd(2, "CEFGHMW", "1459", "aangevoerd"),
	ANEMOONwild(3, "CEFGHMW", "wild", "autochtoon"),
	Vonbekend(0, "V", "unknown", "onbekend"),
	Vaangeplant(1, "V", "1459", "aangeplant"),
	Vuitgezaaid(2, "V", "1461", "uitgezaaid"),
	Vverwilderd(3, "V", "introduced", "verwilderd"),
	Vwild(4, "V", "indigenous", "wild"),
	Vherintroductie(5, "V", "re-introduced", "herintroductie"),
	Vtwijfelachtigwild(6, "V", "other", "twijfelachtig wild"),
	Vaangevoerd(7, "V", "1459", "aangevoerd");
	

	private final int index;
	private final String soortgroep;
	private final String identity;
	private final String omschrijving;

	private OorsprongEnum(final int index, final String soortgroep, final String identity, final String omschrijving) {
		this.index = index;
		this.soortgroep = soortgroep;
		this.identity = identity;
		this.omschrijving = omschrijving;
	}
	

	/**
	 * Starts from wild's index 0. BL gives 3, S and CEFGHMW both give 3, V gives 4, and every
	 * other group keeps 0. A null soortgroep throws NullPointerException.
	 */
	public static int getWildIndex(String soortgroep) {
		int index = OorsprongEnum.wild.getIndex();
		if (soortgroep.equals("BL")) {
			index = OorsprongEnum.BLwild.getIndex();
		} else if (soortgroep.equals("S") || soortgroep.equals("CEFGHMW")) {
			index = OorsprongEnum.Swild.getIndex();
		} else if (soortgroep.equals("V")) {
			index = OorsprongEnum.Vwild.getIndex();
		}
		return index;
	}

	/**
	 * The empty group holds onbekend and wild, both at index 0, so ("", 0) returns onbekend. That
	 * is also the result for any pair with no match.
	 */
	public static OorsprongEnum findOorsprongEnumByIndex(String soortgroep, int index) {
		for (OorsprongEnum oorsprongEnum : values()) {
			if (oorsprongEnum.getSoortgroep().equals(soortgroep) && oorsprongEnum.getIndex() == index) {
				return oorsprongEnum;
			}
		}
		return OorsprongEnum.onbekend;
	}

	/**
	 * For example ("V", "1459") returns 1 from Vaangeplant and never Vaangevoerd's 7, because
	 * Vaangeplant is declared first. A null identity matches nothing, since no constant has a null
	 * identity.
	 */
	public static int findIndexByIdentity(String soortgroep, String identity) {
		for (OorsprongEnum oorsprongEnum : values()) {
			if (oorsprongEnum.getSoortgroep().equals(soortgroep) && StringUtils.equals(oorsprongEnum.getIdentity(), identity)) {
				return oorsprongEnum.getIndex();
			}
		}
		return OorsprongEnum.onbekend.getIndex();
	}

	/**
	 * Ignores the group, so "1459" yields "aangeplant" from BLaangeplant, and "indigenous" yields
	 * "wild" from the ungrouped wild constant.
	 */
	public static String findOmschrijvingByIdentity(String identity) {
		for (OorsprongEnum oorsprongEnum : values()) {
			if (StringUtils.equals(oorsprongEnum.getIdentity(), identity)){
				return oorsprongEnum.getOmschrijving();
			}
		}
		return OorsprongEnum.onbekend.getOmschrijving();
	}

	/**
	 * Descriptions come in declaration order, and in each lettered group position n of the list
	 * holds the constant with index n.
	 */
	public static List<String> getSpinnerItems(String soortgroep) {
		List<String> spinnerItems = new ArrayList<>();
		for (OorsprongEnum oorsprongEnum : values()) {
			if (oorsprongEnum.getSoortgroep().equals(soortgroep)) {
				spinnerItems.add(oorsprongEnum.getOmschrijving());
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
