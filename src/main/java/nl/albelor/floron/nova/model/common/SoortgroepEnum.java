package nl.albelor.floron.nova.model.common;

import org.apache.commons.lang3.StringUtils;

import nl.albelor.floron.nova.constants.AppConstants;

/**
 * Species groups with the id stored in forms, observations and stam.db, and the stam.db table that
 * holds their species. B, L and BL share the mossen table, told apart by lijstsoort; ANEMOON and
 * each of its letters share the anemoon table.
 */
public enum SoortgroepEnum {

	PLANTEN("V", "planten"),
	MOSSEN("B", "mossen"),
	KORSTMOSSEN("L", "mossen"),
	ALLEMOSSEN("BL", "mossen"),
	PADDENSTOELEN("P", "paddenstoelen"),
	WEEKDIEREN("S", "weekdieren"),
	ANEMOON(AppConstants.ANEMOON_SOORTGROEPEN, "anemoon"),
	KREEFTACHTIGEN("C", "anemoon");

	private final String soortgroepid;
	private final String soortgroeptabel;

	private SoortgroepEnum(final String soortgroepid, final String soortgroeptabel) {
		this.soortgroepid = soortgroepid;
		this.soortgroeptabel = soortgroeptabel;
	}

	/**
	 * An unknown id, null included, gives PLANTEN, the default group.
	 */
	public static SoortgroepEnum findSoortgroepEnumBySoortgroepid(String soortgroepid) {
		for (SoortgroepEnum soortgroepEnum : values()) {
			if (soortgroepEnum.getSoortgroepid().equals(soortgroepid)) {
				return soortgroepEnum;
			}
		}
		return SoortgroepEnum.PLANTEN;
	}

	/**
	 * Each single anemoon letter and the literal "ANEMOON" give the anemoon table. An unknown id
	 * gives "geen", the table name the download stores for a group without a table.
	 */
	public static String findSoortgroeptabelBySoortgroepid(String soortgroepid) {
		if (StringUtils.length(soortgroepid) == 1 && ANEMOON.getSoortgroepid().contains(soortgroepid) || "ANEMOON".equals(soortgroepid)) {
			return ANEMOON.getSoortgroeptabel();
		}
		for (SoortgroepEnum soortgroepEnum : values()) {
			if (soortgroepEnum.getSoortgroepid().equals(soortgroepid)) {
				return soortgroepEnum.getSoortgroeptabel();
			}
		}
		return "geen";
	}

	/**
	 * The single letters of the ANEMOON id: C, E, F, G, H, M and W.
	 */
	public static String[] getAlleSoortgroepenAnemoon() {
		return ANEMOON.getSoortgroepid().split("");
	}

	public String getSoortgroepid() {
		return soortgroepid;
	}
	public String getSoortgroeptabel() {
		return soortgroeptabel;
	}
}
