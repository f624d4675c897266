/*
 * Lists attention types, each with a code, a symbol and a name, and turns a name or a symbol into
 * a code. When nothing matches, it returns GEEN's code 0.
 */
package nl.albelor.floron.nova.model.common;

public enum SoortAandachtTypeEnum {

	GEEN(0, "", "geen"),
	STREEPLIJSTSOORT(0, "s", "streeplijstsoort"),
	ABUNDANTIESOORT(1, "a", "abundantiesoort"),
	DETAILSOORT(2, "d", "detailsoort"),
	AANVULLENDESOORT(3, "", "aanvullende soort"),
	GESLACHT(4, "", "alleen geslacht");

	private final int code;
	private final String symbool;
	private final String naam;

	private SoortAandachtTypeEnum(final int code, final String symbool, final String naam) {
		this.code = code;
		this.symbool = symbool;
		this.naam = naam;
	}

	public int getCode() {
		return code;
	}
	private String getSymbool() {
		return symbool;
	}
	private String getNaam() {
		return naam;
	}

	public static int findCodeByNaam(String naam) {
		for (SoortAandachtTypeEnum soortAandachtTypeEnum : values()) {
			if (soortAandachtTypeEnum.getNaam().equals(naam)) {
				return soortAandachtTypeEnum.getCode();
			}
		}
		return SoortAandachtTypeEnum.GEEN.getCode();
	}

	/**
	 * GEEN and STREEPLIJSTSOORT share code 0, and the empty symbol matches GEEN first. For example
	 * "a" gives 1, while "" or an unknown symbol gives 0.
	 */
	public static int findCodeBySymbool(String aandachtString) {
		for (SoortAandachtTypeEnum soortAandachtTypeEnum : values()) {
			if (soortAandachtTypeEnum.getSymbool().equals(aandachtString)) {
				return soortAandachtTypeEnum.getCode();
			}
		}
		return SoortAandachtTypeEnum.GEEN.getCode();
	}
}
