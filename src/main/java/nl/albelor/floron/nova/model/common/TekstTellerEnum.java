package nl.albelor.floron.nova.model.common;

/**
 * Dutch words for a photo count.
 */
public enum TekstTellerEnum {
	geen(0, "geen"),
	een(1, "één"),
	twee(2, "twee"),
	drie(3, "drie"),
	vier(4, "vier"),
	vijf(5, "vijf"),
	zes(6, "zes"),
	zeven(7, "zeven"),
	acht(8, "acht"),
	negen(9, "negen"),
	tien(10, "tien");

	private final int nummer;
	private final String dutch;

	private TekstTellerEnum(int nummer, String dutch) {
		this.nummer = nummer;
		this.dutch = dutch;
	}

	public String getDutch() {
		return dutch;
	}

	/**
	 * A number without a word, such as 11, is given in digits.
	 */
	public static String findDutchByNumber(int nummer) {
		for (TekstTellerEnum tekstTellerEnum : values()) {
			if (tekstTellerEnum.nummer == nummer) {
				return tekstTellerEnum.getDutch();
			}
		}
		return String.valueOf(nummer);
	}
}
