/*
 * Steps an abundance value written as "identity|value" one place back or forward on a per-group
 * scale, for plants, mosses, fungi, molluscs and anemones. Each group has a pair of static methods
 * that read only the text after the first bar. The identity in the input is ignored and rebuilt
 * from whichever enum constant is chosen. A pure digit string is treated as a count and moved by
 * one under the group's count constant. Any other text is matched against literal codes in a
 * switch and replaced by a neighbouring constant's identity and short description, with unmatched
 * text falling back to the group's ...AANWEZIG constant. The methods share no state, so they can
 * be called in any order.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import nl.albelor.floron.nova.model.common.anemoon.AbundantieCodeAnemoon;
import nl.albelor.floron.nova.model.common.fungi.AbundantieCodePaddenstoelen;
import nl.albelor.floron.nova.model.common.molluscs.AbundantieCodeWeekdieren;
import nl.albelor.floron.nova.model.common.mosses.AbundantieCodeMossen;
import nl.albelor.floron.nova.model.common.plants.AbundantieCodePlanten;

import org.apache.commons.lang3.StringUtils;

/**
 * Bepaalt de vorige of volgende abundantie bij een waarde in de vorm "identity|waarde".
 * Numerieke waarden worden als aantal opgehoogd of verlaagd.
 */
class StreeplijstSwipeRecyclerViewAdapterAbundantieHelper {
    /**
     * Moves a plant value one step back. A count above 1 drops by one, so "x|12" gives VAANTAL's
     * identity plus "|11". The count "1" leaves the count scale and becomes VA. Letter codes A to
     * F step to the constant one letter later, VB through VG, and G also maps to VG, so repeated
     * calls settle at VG.
     */
    public static String ophalenVorigeAbundantiePlanten(String invoer) {
        // substringAfter splits on the first bar only, so "a|b|c" yields "b|c", which is neither
        // numeric nor a listed code and ends at the default.
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        // The extra "1" test sends that count into the switch, so it becomes VA rather than "0".
        // isNumeric is false for an empty string, so input without a bar also reaches the switch
        // and falls to the default.
        if (!(StringUtils.isNumeric(abundantieVoorwaarde)) || abundantieVoorwaarde.equals("1")) {
            // A null invoer makes substringAfter return null, and switching on a null String
            // throws NullPointerException.
            switch (abundantieVoorwaarde) {
                case "1":
                    return AbundantieCodePlanten.VA.getIdentity() + "|" + AbundantieCodePlanten.VA.getBeschrijvingKort();
                case "A":
                    return AbundantieCodePlanten.VB.getIdentity() + "|" + AbundantieCodePlanten.VB.getBeschrijvingKort();
                case "B":
                    return AbundantieCodePlanten.VC.getIdentity() + "|" + AbundantieCodePlanten.VC.getBeschrijvingKort();
                case "C":
                    return AbundantieCodePlanten.VD.getIdentity() + "|" + AbundantieCodePlanten.VD.getBeschrijvingKort();
                case "D":
                    return AbundantieCodePlanten.VE.getIdentity() + "|" + AbundantieCodePlanten.VE.getBeschrijvingKort();
                case "E":
                    return AbundantieCodePlanten.VF.getIdentity() + "|" + AbundantieCodePlanten.VF.getBeschrijvingKort();
                case "F":
                    return AbundantieCodePlanten.VG.getIdentity() + "|" + AbundantieCodePlanten.VG.getBeschrijvingKort();
                case "G":
                    return AbundantieCodePlanten.VG.getIdentity() + "|" + AbundantieCodePlanten.VG.getBeschrijvingKort();
                default:
                    return AbundantieCodePlanten.VAANWEZIG.getIdentity() + "|" + AbundantieCodePlanten.VAANWEZIG.getBeschrijvingKort();
            }
        } else {
            // Only digit strings other than "1" get here; Integer.parseInt throws
            // NumberFormatException when the digits exceed the int range.
            return AbundantieCodePlanten.VAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) - 1);
        }
    }

    /**
     * Moves a plant value one step forward. Any digit string, "1" included, becomes a count one
     * higher under VAANTAL, so "x|1" gives "|2". Letter codes B to G step to the constant one
     * letter earlier, from B giving VA to G giving VF. A and every unlisted value give VAANWEZIG,
     * so this method never turns a letter code back into a count.
     */
    public static String ophalenVolgendeAbundantiePlanten(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (StringUtils.isNumeric(abundantieVoorwaarde)) {
            return AbundantieCodePlanten.VAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) + 1);
        } else {
            switch (abundantieVoorwaarde) {
                case "A":
                    return AbundantieCodePlanten.VAANWEZIG.getIdentity() + "|" + AbundantieCodePlanten.VAANWEZIG.getBeschrijvingKort();
                case "B":
                    return AbundantieCodePlanten.VA.getIdentity() + "|" + AbundantieCodePlanten.VA.getBeschrijvingKort();
                case "C":
                    return AbundantieCodePlanten.VB.getIdentity() + "|" + AbundantieCodePlanten.VB.getBeschrijvingKort();
                case "D":
                    return AbundantieCodePlanten.VC.getIdentity() + "|" + AbundantieCodePlanten.VC.getBeschrijvingKort();
                case "E":
                    return AbundantieCodePlanten.VD.getIdentity() + "|" + AbundantieCodePlanten.VD.getBeschrijvingKort();
                case "F":
                    return AbundantieCodePlanten.VE.getIdentity() + "|" + AbundantieCodePlanten.VE.getBeschrijvingKort();
                case "G":
                    return AbundantieCodePlanten.VF.getIdentity() + "|" + AbundantieCodePlanten.VF.getBeschrijvingKort();
                default:
                    return AbundantieCodePlanten.VAANWEZIG.getIdentity() + "|" + AbundantieCodePlanten.VAANWEZIG.getBeschrijvingKort();
            }
        }
    }

    /**
     * Backward step on the mosses scale, in the same pattern as the plant version. A count above 1
     * decreases under BAANTAL, and the count "1" becomes B2. The codes "1 ex.", "2-5 ex." and ">5
     * ex." give B3, B4 and B4, so the last code stays at B4.
     */
    public static String ophalenVorigeAbunantieMossen(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        // "1 ex." contains a space and a dot, so it is not numeric and is matched as a code
        // instead of being parsed as a count.
        if (!(StringUtils.isNumeric(abundantieVoorwaarde)) || abundantieVoorwaarde.equals("1")) {
            switch (abundantieVoorwaarde) {
                case "1":
                    return AbundantieCodeMossen.B2.getIdentity() + "|" + AbundantieCodeMossen.B2.getBeschrijvingKort();
                case "1 ex.":
                    return AbundantieCodeMossen.B3.getIdentity() + "|" + AbundantieCodeMossen.B3.getBeschrijvingKort();
                case "2-5 ex.":
                    return AbundantieCodeMossen.B4.getIdentity() + "|" + AbundantieCodeMossen.B4.getBeschrijvingKort();
                case ">5 ex.":
                    return AbundantieCodeMossen.B4.getIdentity() + "|" + AbundantieCodeMossen.B4.getBeschrijvingKort();
                default:
                    return AbundantieCodeMossen.BAANWEZIG.getIdentity() + "|" + AbundantieCodeMossen.BAANWEZIG.getBeschrijvingKort();
            }
        } else {
            return AbundantieCodeMossen.BAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) - 1);
        }
    }

    /**
     * Forward step for mosses. Digit strings count up under BAANTAL. ">5 ex." gives B3 and "2-5
     * ex." gives B2, while "1 ex." and any other text give BAANWEZIG.
     */
    public static String ophalenVolgendeAbunantieMossen(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (StringUtils.isNumeric(abundantieVoorwaarde)) {
            return AbundantieCodeMossen.BAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) + 1);
        } else {
            switch (abundantieVoorwaarde) {
                case "1 ex.":
                    return AbundantieCodeMossen.BAANWEZIG.getIdentity() + "|" + AbundantieCodeMossen.BAANWEZIG.getBeschrijvingKort();
                case "2-5 ex.":
                    return AbundantieCodeMossen.B2.getIdentity() + "|" + AbundantieCodeMossen.B2.getBeschrijvingKort();
                case ">5 ex.":
                    return AbundantieCodeMossen.B3.getIdentity() + "|" + AbundantieCodeMossen.B3.getBeschrijvingKort();
                default:
                    return AbundantieCodeMossen.BAANWEZIG.getIdentity() + "|" + AbundantieCodeMossen.BAANWEZIG.getBeschrijvingKort();
            }
        }
    }

    /**
     * Backward step for fungi. Counts above 1 go down under PAANTAL, and "1" gives P2. The codes
     * "1-3 pl.", "4-20 pl." and ">20 pl." give P3, P4 and P4, so repeated calls end at P4, and
     * other text yields PAANWEZIG.
     */
    public static String ophalenVorigeAbunantiePaddenstoelen(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (!(StringUtils.isNumeric(abundantieVoorwaarde)) || abundantieVoorwaarde.equals("1")) {
            switch (abundantieVoorwaarde) {
                case "1":
                    return AbundantieCodePaddenstoelen.P2.getIdentity() + "|" + AbundantieCodePaddenstoelen.P2.getBeschrijvingKort();
                case "1-3 pl.":
                    return AbundantieCodePaddenstoelen.P3.getIdentity() + "|" + AbundantieCodePaddenstoelen.P3.getBeschrijvingKort();
                case "4-20 pl.":
                    return AbundantieCodePaddenstoelen.P4.getIdentity() + "|" + AbundantieCodePaddenstoelen.P4.getBeschrijvingKort();
                case ">20 pl.":
                    return AbundantieCodePaddenstoelen.P4.getIdentity() + "|" + AbundantieCodePaddenstoelen.P4.getBeschrijvingKort();
                default:
                    return AbundantieCodePaddenstoelen.PAANWEZIG.getIdentity() + "|" + AbundantieCodePaddenstoelen.PAANWEZIG.getBeschrijvingKort();
            }
        } else {
            return AbundantieCodePaddenstoelen.PAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) - 1);
        }
    }

    /**
     * Forward step for fungi. Digit strings count up under PAANTAL. ">20 pl." gives P3 and "4-20
     * pl." gives P2, while "1-3 pl." and any unlisted text give PAANWEZIG.
     */
    public static String ophalenVolgendeAbunantiePaddenstoelen(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (StringUtils.isNumeric(abundantieVoorwaarde)) {
            return AbundantieCodePaddenstoelen.PAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) + 1);
        } else {
            switch (abundantieVoorwaarde) {
                case "1-3 pl.":
                    return AbundantieCodePaddenstoelen.PAANWEZIG.getIdentity() + "|" + AbundantieCodePaddenstoelen.PAANWEZIG.getBeschrijvingKort();
                case "4-20 pl.":
                    return AbundantieCodePaddenstoelen.P2.getIdentity() + "|" + AbundantieCodePaddenstoelen.P2.getBeschrijvingKort();
                case ">20 pl.":
                    return AbundantieCodePaddenstoelen.P3.getIdentity() + "|" + AbundantieCodePaddenstoelen.P3.getBeschrijvingKort();
                default:
                    return AbundantieCodePaddenstoelen.PAANWEZIG.getIdentity() + "|" + AbundantieCodePaddenstoelen.PAANWEZIG.getBeschrijvingKort();
            }
        }
    }

    /**
     * Backward step for molluscs. A count above 1 goes down under SAANTAL, and "1" gives S3. Codes
     * B1 to B7 map to S4 through S9, with B6 and B7 both giving S9. The switch compares only the
     * text after the bar, so it matches these B-prefixed strings even though the returned
     * constants are S-named.
     */
    public static String ophalenVorigeAbunantieWeekdieren(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (!(StringUtils.isNumeric(abundantieVoorwaarde)) || abundantieVoorwaarde.equals("1")) {
            switch (abundantieVoorwaarde) {
                case "1":
                    return AbundantieCodeWeekdieren.S3.getIdentity() + "|" + AbundantieCodeWeekdieren.S3.getBeschrijvingKort();
                case "B1":
                    return AbundantieCodeWeekdieren.S4.getIdentity() + "|" + AbundantieCodeWeekdieren.S4.getBeschrijvingKort();
                case "B2":
                    return AbundantieCodeWeekdieren.S5.getIdentity() + "|" + AbundantieCodeWeekdieren.S5.getBeschrijvingKort();
                case "B3":
                    return AbundantieCodeWeekdieren.S6.getIdentity() + "|" + AbundantieCodeWeekdieren.S6.getBeschrijvingKort();
                case "B4":
                    return AbundantieCodeWeekdieren.S7.getIdentity() + "|" + AbundantieCodeWeekdieren.S7.getBeschrijvingKort();
                case "B5":
                    return AbundantieCodeWeekdieren.S8.getIdentity() + "|" + AbundantieCodeWeekdieren.S8.getBeschrijvingKort();
                case "B6":
                    return AbundantieCodeWeekdieren.S9.getIdentity() + "|" + AbundantieCodeWeekdieren.S9.getBeschrijvingKort();
                case "B7":
                    return AbundantieCodeWeekdieren.S9.getIdentity() + "|" + AbundantieCodeWeekdieren.S9.getBeschrijvingKort();
                default:
                    return AbundantieCodeWeekdieren.SAANWEZIG.getIdentity() + "|" + AbundantieCodeWeekdieren.SAANWEZIG.getBeschrijvingKort();
            }
        } else {
            return AbundantieCodeWeekdieren.SAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) - 1);
        }
    }

    /**
     * Forward step for molluscs. Digit strings count up under SAANTAL. B2 to B7 give S3 to S8, one
     * constant earlier each, and B1 or any unlisted text gives SAANWEZIG.
     */
    public static String ophalenVolgendeAbunantieWeekdieren(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (StringUtils.isNumeric(abundantieVoorwaarde)) {
            return AbundantieCodeWeekdieren.SAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) + 1);
        } else {
            switch (abundantieVoorwaarde) {
                case "B1":
                    return AbundantieCodeWeekdieren.SAANWEZIG.getIdentity() + "|" + AbundantieCodeWeekdieren.SAANWEZIG.getBeschrijvingKort();
                case "B2":
                    return AbundantieCodeWeekdieren.S3.getIdentity() + "|" + AbundantieCodeWeekdieren.S3.getBeschrijvingKort();
                case "B3":
                    return AbundantieCodeWeekdieren.S4.getIdentity() + "|" + AbundantieCodeWeekdieren.S4.getBeschrijvingKort();
                case "B4":
                    return AbundantieCodeWeekdieren.S5.getIdentity() + "|" + AbundantieCodeWeekdieren.S5.getBeschrijvingKort();
                case "B5":
                    return AbundantieCodeWeekdieren.S6.getIdentity() + "|" + AbundantieCodeWeekdieren.S6.getBeschrijvingKort();
                case "B6":
                    return AbundantieCodeWeekdieren.S7.getIdentity() + "|" + AbundantieCodeWeekdieren.S7.getBeschrijvingKort();
                case "B7":
                    return AbundantieCodeWeekdieren.S8.getIdentity() + "|" + AbundantieCodeWeekdieren.S8.getBeschrijvingKort();
                default:
                    return AbundantieCodeWeekdieren.SAANWEZIG.getIdentity() + "|" + AbundantieCodeWeekdieren.SAANWEZIG.getBeschrijvingKort();
            }
        }
    }

    /**
     * Backward step for anemones, with the same mapping as the mollusc version but on
     * AbundantieCodeAnemoon. "1" gives S3, B1 to B7 give S4 to S9 with B6 and B7 both at S9, and
     * other text gives SAANWEZIG.
     */
    public static String ophalenVorigeAbunantieAnemoon(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (!(StringUtils.isNumeric(abundantieVoorwaarde)) || abundantieVoorwaarde.equals("1")) {
            switch (abundantieVoorwaarde) {
                case "1":
                    return AbundantieCodeAnemoon.S3.getIdentity() + "|" + AbundantieCodeAnemoon.S3.getBeschrijvingKort();
                case "B1":
                    return AbundantieCodeAnemoon.S4.getIdentity() + "|" + AbundantieCodeAnemoon.S4.getBeschrijvingKort();
                case "B2":
                    return AbundantieCodeAnemoon.S5.getIdentity() + "|" + AbundantieCodeAnemoon.S5.getBeschrijvingKort();
                case "B3":
                    return AbundantieCodeAnemoon.S6.getIdentity() + "|" + AbundantieCodeAnemoon.S6.getBeschrijvingKort();
                case "B4":
                    return AbundantieCodeAnemoon.S7.getIdentity() + "|" + AbundantieCodeAnemoon.S7.getBeschrijvingKort();
                case "B5":
                    return AbundantieCodeAnemoon.S8.getIdentity() + "|" + AbundantieCodeAnemoon.S8.getBeschrijvingKort();
                case "B6":
                    return AbundantieCodeAnemoon.S9.getIdentity() + "|" + AbundantieCodeAnemoon.S9.getBeschrijvingKort();
                case "B7":
                    return AbundantieCodeAnemoon.S9.getIdentity() + "|" + AbundantieCodeAnemoon.S9.getBeschrijvingKort();
                default:
                    return AbundantieCodeAnemoon.SAANWEZIG.getIdentity() + "|" + AbundantieCodeAnemoon.SAANWEZIG.getBeschrijvingKort();
            }
        } else {
            // Concatenating the int directly produces the same decimal text as Integer.toString in
            // the sibling methods, so "x|5" yields SAANTAL's identity plus "|4".
            return AbundantieCodeAnemoon.SAANTAL.getIdentity() + "|" + (Integer.parseInt(abundantieVoorwaarde) - 1);
        }
    }

    /**
     * Forward step for anemones. Digit strings count up under SAANTAL, so "x|7" yields "|8". B2 to
     * B7 give S3 to S8, and B1 or unlisted text gives SAANWEZIG.
     */
    public static String ophalenVolgendeAbunantieAnemoon(String invoer) {
        String abundantieVoorwaarde = StringUtils.substringAfter(invoer, "|");
        if (StringUtils.isNumeric(abundantieVoorwaarde)) {
            return AbundantieCodeAnemoon.SAANTAL.getIdentity() + "|" + Integer.toString(Integer.parseInt(abundantieVoorwaarde) + 1);
        } else {
            switch (abundantieVoorwaarde) {
                case "B1":
                    return AbundantieCodeAnemoon.SAANWEZIG.getIdentity() + "|" + AbundantieCodeAnemoon.SAANWEZIG.getBeschrijvingKort();
                case "B2":
                    return AbundantieCodeAnemoon.S3.getIdentity() + "|" + AbundantieCodeAnemoon.S3.getBeschrijvingKort();
                case "B3":
                    return AbundantieCodeAnemoon.S4.getIdentity() + "|" + AbundantieCodeAnemoon.S4.getBeschrijvingKort();
                case "B4":
                    return AbundantieCodeAnemoon.S5.getIdentity() + "|" + AbundantieCodeAnemoon.S5.getBeschrijvingKort();
                case "B5":
                    return AbundantieCodeAnemoon.S6.getIdentity() + "|" + AbundantieCodeAnemoon.S6.getBeschrijvingKort();
                case "B6":
                    return AbundantieCodeAnemoon.S7.getIdentity() + "|" + AbundantieCodeAnemoon.S7.getBeschrijvingKort();
                case "B7":
                    return AbundantieCodeAnemoon.S8.getIdentity() + "|" + AbundantieCodeAnemoon.S8.getBeschrijvingKort();
                default:
                    return AbundantieCodeAnemoon.SAANWEZIG.getIdentity() + "|" + AbundantieCodeAnemoon.SAANWEZIG.getBeschrijvingKort();

            }
        }
    }
}
