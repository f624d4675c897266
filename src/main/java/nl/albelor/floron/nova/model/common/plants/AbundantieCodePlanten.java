/*
 * Converts between plant abundance codes, their long spinner texts and their short edit-text
 * texts, and steps through the codes for up/down controls. Lookups stream values() in declaration
 * order and take the first match. Five codes share the short text "1", so a short-text lookup of
 * "1" always resolves to VAANWEZIG. Unmatched input gets a default for each method, while a null
 * argument throws NullPointerException from equals.
 */
package nl.albelor.floron.nova.model.common.plants;

import java.util.List;

import java8.util.J8Arrays;
import java8.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public enum AbundantieCodePlanten {
    VAANWEZIG(1, "8", "1(=aanwezig)", "1", true),
    VONDERGRENS(0, "0", "1", "1", false),

    VA(2, "1", "A (1)", "A", true),
    VB(3, "2", "B (2-5)", "B", true),
    VC(4, "3", "C (6-25)", "C", true),
    VD(5, "4", "D (26-50)", "D", true),
    VE(6, "5", "E (51-500)", "E", true),
    VF(7, "6", "F (501-5000)", "F", true),
    VG(8, "7", "G (>5001)", "G", true),

    VBOVENGRENS(0, "0", "1", "1", false),
    VAANTAL(0, "9", "Aantal", "1", false),
    VONBEKEND(-1, "-1", "Onbekend", "-1", false),
    VNULWAARNEMING(0, "13", "nulwaarneming", "1", false)
    ;

    /**
     * Values are 1 to 8 for the selectable codes, 0 for the bound markers, VAANTAL and
     * VNULWAARNEMING, and -1 only for VONBEKEND. Stepping skips negative values, which leaves out
     * only VONBEKEND.
     */
    private final int index;
    private final String identity;
    private final String soortgroepid;
    private final String beschrijvingLang;
    private final String beschrijvingKort;
    private final boolean selecteerbaar;

    AbundantieCodePlanten(int index, String identity, String beschrijvingLang, String beschrijvingKort, boolean selecteerbaar) {
        this.index = index;
        this.identity = identity;
        this.soortgroepid = "V";
        this.beschrijvingLang = beschrijvingLang;
        this.beschrijvingKort = beschrijvingKort;
        this.selecteerbaar = selecteerbaar;
    }

    /**
     * Returns the long texts of the eight selectable codes in declaration order, from
     * "1(=aanwezig)" to "G (>5001)".
     */
    public static List<String> getSpinnerItems() {
        return J8Arrays.stream(values())
                .filter(value -> value.isSelecteerbaar())
                .map(AbundantieCodePlanten::getBeschrijvingLang)
                .collect(Collectors.toList());
    }

    /**
     * Maps a short text to its long text and falls back to item itself, the same result as
     * getDetailBeschrijvingFromAantal. "C" gives "C (6-25)" and "1" gives "1(=aanwezig)".
     */
    public static String getLangeBeschrijvingVanEdittextItem(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.getBeschrijvingKort()))
                .map(AbundantieCodePlanten::getBeschrijvingLang)
                .findFirst()
                .orElse(item);
    }

    /**
     * "1" is the long text of both bound markers and maps to short text "1". Unmatched text also
     * gives "1".
     */
    public static String getEditTextItemFromSpinnerItem(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.getBeschrijvingLang()))
                .map(AbundantieCodePlanten::getBeschrijvingKort)
                .findFirst()
                .orElse("1");
    }

    /**
     * Unmatched short text gives VONDERGRENS (ordinal 1), so stepping from an unknown text starts
     * next to VAANWEZIG.
     */
    private static AbundantieCodePlanten getAbundantieCodeFromEditTextItem(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.beschrijvingKort))
                .findFirst()
                .orElse(AbundantieCodePlanten.VONDERGRENS);
    }

    public static AbundantieCodePlanten getPreviousAbundantieCode(String item) {
        // Steps back in declaration order, wrapping from ordinal 0 to the last code and skipping
        // codes with the same short text and VONBEKEND.
        return stepAbundantieCode(item, -1);
    }

    public static AbundantieCodePlanten getNextAbundantieCode(String item) {
        // Steps forward in declaration order, wrapping from the last code to ordinal 0 and
        // skipping codes with the same short text and VONBEKEND.
        return stepAbundantieCode(item, 1);
    }

    /**
     * Offsets 1 to length-1 in the direction of delta visit every other code once, and item's own
     * code is never a candidate. The double modulo keeps negative sums in range. Backwards from
     * "1" (VAANWEZIG, ordinal 0): (0 - 1) % 13 is -1, and adding 13 then taking %13 gives 12,
     * VNULWAARNEMING. That code, VAANTAL and VBOVENGRENS share "1", and VONBEKEND has index -1, so
     * VG is returned. Forwards from "G" the result is VBOVENGRENS.
     */
    private static AbundantieCodePlanten stepAbundantieCode(String item, int delta) {
        AbundantieCodePlanten[] values = AbundantieCodePlanten.values();
        int ordinal = getAbundantieCodeFromEditTextItem(item).ordinal();
        for (int i = 1; i < values.length; i++) {
            AbundantieCodePlanten candidate = values[((ordinal + delta * i) % values.length + values.length) % values.length];
            if (!item.equals(candidate.beschrijvingKort) && candidate.index >= 0) {
                return candidate;
            }
        }
        // This is reached only when every other code shares item's short text or has a negative
        // index. It then returns the direct neighbour in the delta direction.
        return values[((ordinal + delta) % values.length + values.length) % values.length];
    }

    /**
     * "1" maps to VAANWEZIG, "0" to VNULWAARNEMING, and other digit-only strings such as "12" to
     * VAANTAL. StringUtils.isNumeric rejects a minus sign, so "-1" goes to the short-text lookup
     * and returns VONBEKEND, as does any unmatched text. "D" returns VD.
     */
    public static AbundantieCodePlanten getAbundantieCodeByEditText(final String edittext) {
        if (StringUtils.isNumeric(edittext)) {
            switch (edittext) {
                case "1":
                    return VAANWEZIG;
                case "0":
                    return VNULWAARNEMING;
                default:
                    return VAANTAL;
            }
        }

        return J8Arrays.stream(values())
                .filter(value -> edittext.equals(value.getBeschrijvingKort()))
                .findFirst()
                .orElse(VONBEKEND);
    }

    public static String getDetailBeschrijvingFromAantal(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.getBeschrijvingKort()))
                .map(AbundantieCodePlanten::getBeschrijvingLang)
                .findFirst()
                .orElse(item);
    }

    public String getBeschrijvingKort() {
        return beschrijvingKort;
    }

    private String getBeschrijvingLang() {
        return beschrijvingLang;
    }

    public String getIdentity() {
        return identity;
    }

    public int getIndex() {
        return index;
    }

    private boolean isSelecteerbaar() {
        return selecteerbaar;
    }

    /**
     * The constructor sets this to "V" for every constant.
     */
    public String getSoortgroepid() {
        return soortgroepid;
    }
}
