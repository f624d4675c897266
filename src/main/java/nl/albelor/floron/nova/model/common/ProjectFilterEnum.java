/*
 * Defines the project-list filters, each with an id, a display name and a search string, plus
 * lookups between them. The lookups scan values in declaration order and fall back to GEEN, or to
 * its id 0, when nothing matches.
 */
package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

public enum ProjectFilterEnum {
	GEEN(0, "Alle formulieren", " "),
	DAGLIJSTEN(1, "Alleen daglijsten", "dag"),
	GEENDAGLIJSTEN(2, "Alle zonder daglijsten", "e"),
	LOSSELIJSTEN(3, "Losse waarneminglijsten", "lijst"),
	KMHLIJSTEN(4, "Kmhoklijsten", "kilo");

	private final int filterId;
	private final String filterNaam;
	private final String filterZoekString;

	ProjectFilterEnum(int filterId, String filterNaam, String filterZoekString) {
		this.filterId = filterId;
		this.filterNaam = filterNaam;
		this.filterZoekString = filterZoekString;
	}

	public int getFilterId() {
		return filterId;
	}
	public String getFilterNaam() {
		return filterNaam;
	}
	public String getFilterZoekString() {
		return filterZoekString;
	}

	/**
	 * Names come back in declaration order, so position n in the array holds the filter with id n.
	 */
	public static CharSequence[] getAllProjectFilterNames() {
		List<String> projectNamenLijst = new ArrayList<>();
		for (ProjectFilterEnum projectFilterEnum : values()) {
			projectNamenLijst.add(projectFilterEnum.getFilterNaam());
		}
		return projectNamenLijst.toArray(new String[projectNamenLijst.size()]);
	}

	/**
	 * An unknown or null name returns 0, the same id that GEEN has.
	 */
	public static int findIdByNaam(String filterNaam) {
		for (ProjectFilterEnum projectFilterEnum : values()) {
			if (projectFilterEnum.getFilterNaam().equals(filterNaam)) {
				return projectFilterEnum.getFilterId();
			}
		}
		return 0;
	}

	/**
	 * Ids outside 0 to 4 return GEEN.
	 */
	public static ProjectFilterEnum findProjectFilterEnumById(int filterId) {
		for (ProjectFilterEnum projectFilterEnum : values()) {
			if (projectFilterEnum.getFilterId() == filterId) {
				return projectFilterEnum;
			}
		}
		return ProjectFilterEnum.GEEN;
	}

	/**
	 * Matches names exactly and case-sensitively; for example "Kmhoklijsten" gives KMHLIJSTEN.
	 */
	public static ProjectFilterEnum findProjectFilterByNaam(String filterNaam) {
		for (ProjectFilterEnum projectFilterEnum : values()) {
			if (projectFilterEnum.getFilterNaam().equals(filterNaam)) {
				return projectFilterEnum;
			}
		}
		return ProjectFilterEnum.GEEN;
	}
}
