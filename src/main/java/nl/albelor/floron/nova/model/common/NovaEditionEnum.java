/*
 * Maps the LITE, PRO and ULTIMATE editions to indexes 0, 1 and 2.
 */
package nl.albelor.floron.nova.model.common;

public enum NovaEditionEnum {
	LITE(0), PRO(1), ULTIMATE(2);

	private final int index;

	NovaEditionEnum(int index) {
		this.index = index;
	}

	/**
	 * Any index outside 0 to 2 falls back to LITE.
	 */
	public static NovaEditionEnum findNovaEditionEnumByIndex(int index) {
		for (NovaEditionEnum novaEdition : values()) {
			if (novaEdition.getIndex() == index) {
				return novaEdition;
			}
		}
		return LITE;
	}

	private int getIndex() {
		return index;
	}

}
