/*
 * Observation input rules: the minimum text length before autocomplete and the accepted
 * determination codes.
 */
package nl.albelor.floron.nova.constants;

import java.util.Arrays;
import java.util.List;

public interface WaarnemingConstants {
    int AUTOCOMPLETE_TEXT_MIN_SIZE = 4;

    //Controlelijsten
    List<String> DETERMINATIECODES = Arrays.asList("Z","O");
}
