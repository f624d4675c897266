/*
 * Parallel lists for species groups. The id list and the Dutch, scientific and identity name lists
 * share positions 0 to 5, and the INDEX_ constants name those positions.
 */
package nl.albelor.floron.nova.constants;

import java.util.Arrays;
import java.util.List;

public interface SoortgroepConstants {
    /**
     * Arrays.asList gives fixed-size lists, so add and remove throw UnsupportedOperationException
     * while set still changes the shared list. Position 5 holds the multi-letter "CEFGHMW", the
     * same text as AppConstants.ANEMOON_SOORTGROEPEN, and positions 4 and 5 carry identical names.
     */
    List<String> SOORTGROEPID = Arrays.asList("L", "B", "P", "V", "S","CEFGHMW");
    //NB Volgorde namen correspondeert alleen met eerste zes soortgroepen van hierboven soortgroepid
    List<String> NLNAAM = Arrays.asList("Korstmos onbekend", "Mos onbekend", "Paddenstoel onbekend", "Plant onbekend",
            "Weekdier onbekend","Weekdier onbekend");
    List<String> WTNAAM = Arrays.asList("Lichen indet", "Bryophyta indet", "Fungi indet", "Plantae indet",
            "Mollusca indet","Mollusca indet");
    List<String> IDENTITY = Arrays.asList("lichenspindet", "bryophytaspindet", "fungispindet", "plantonbekend",
            "mollusca","mollusca");

    int INDEX_KORTSTMOS = 0;
    int INDEX_MOS = 1;
    int INDEX_PADDENSTOEL = 2;
    int INDEX_PLANT = 3;
    int INDEX_WEEKDIER = 4;
    int INDEX_ANEMOON = 5;

    int SLNUMMERONBEKEND = 0;
}
