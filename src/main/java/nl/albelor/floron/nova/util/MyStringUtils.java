/*
 * Shortens a name to the first letter of its first word, splitting at the first space: "Grote
 * brandnetel" becomes "G. brandnetel"; names without a space stay unchanged.
 */
package nl.albelor.floron.nova.util;

public class MyStringUtils {

	public static String getformattedSpeciesname(String nederlandsnaam) {
		// eerste woord afkorten tot de beginletter
		if (nederlandsnaam.contains(" ")) {
			String after = nederlandsnaam.substring(nederlandsnaam.indexOf(" ") + 1);
			String before = nederlandsnaam.substring(0, 1);
			nederlandsnaam = before + ". " + after;
		}

		return nederlandsnaam;
	}

}
