package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

/**
 * How the tally list puts rows together. The type is stored in the preferences and equals the
 * constant name, so String.valueOf of a constant reads back as that constant. The id is the
 * position in getAlleOmschrijvingen.
 */
public enum StreeplijstGroeperingEnum {
	NIET(0, "Niet groeperen"),
	TIJDSTIPBEWERKT(1, "Bewerkte waarnemingen"),
	AANDACHTTYPE(2, "Aandachtsoorten"),
	GESLACHT(3, "Alleen geslacht"),
	DETERMINATIE(4, "Determinatie onzeker");

	private final int id;
	private final String omschrijving;

	StreeplijstGroeperingEnum(int id, String omschrijving) {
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
		for (StreeplijstGroeperingEnum groepering : values()) {
			omschrijvingen.add(groepering.getOmschrijving());
		}
		return omschrijvingen.toArray(new String[omschrijvingen.size()]);
	}

	/**
	 * An unknown type, null included, gives NIET.
	 */
	public static StreeplijstGroeperingEnum findGroeperingByType(String type) {
		for (StreeplijstGroeperingEnum groepering : values()) {
			if (groepering.getType().equals(type)) {
				return groepering;
			}
		}
		return StreeplijstGroeperingEnum.NIET;
	}
}
