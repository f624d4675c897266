package nl.albelor.floron.nova.model.common;

/**
 * Status of an observation; the code is what the status column stores.
 */
public enum WaarnemingStatusEnum {

	AANGEMAAKT("aangemaakt");

	private final String code;

	private WaarnemingStatusEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
