package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Order of the tally list. The type is stored in the preferences and equals the constant name, so
 * String.valueOf of a constant reads back as that constant. The id is the position in
 * getAlleOmschrijvingen.
 */
public enum StreeplijstSorteringEnum {
	PRIMAIRESOORTNAAM(0, "Primaire soortnaam"),
	SECUNDAIRESOORTNAAM(1, "Secundaire soortnaam"),
	TIJDLAATSTEBOVENAAAN(2, "Laatst ingevoerd bovenaan"),
	TIJDEERSTEBOVENAAN(3, "Eerst ingevoerd bovenaan");

	private final int id;
	private final String omschrijving;

	StreeplijstSorteringEnum(int id, String omschrijving) {
		this.id = id;
		this.omschrijving = omschrijving;
	}

	public int getId() {
		return id;
	}
	public String getType() {
		return name();
	}
	public String getOmschrijving() {
		return omschrijving;
	}

	public static CharSequence[] getAlleOmschrijvingen() {
		List<String> omschrijvingen = new ArrayList<>();
		for (StreeplijstSorteringEnum sortering : values()) {
			omschrijvingen.add(sortering.getOmschrijving());
		}
		return omschrijvingen.toArray(new String[omschrijvingen.size()]);
	}

	/**
	 * An unknown type, null included, gives TIJDLAATSTEBOVENAAAN, newest first.
	 */
	public static StreeplijstSorteringEnum findSorteringByType(String type) {
		for (StreeplijstSorteringEnum sortering : values()) {
			if (sortering.getType().equals(type)) {
				return sortering;
			}
		}
		return StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN;
	}
}
