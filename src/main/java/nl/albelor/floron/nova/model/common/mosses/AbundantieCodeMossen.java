/*
 * Converts between moss abundance codes, their long spinner texts and their short edit-text texts,
 * and steps through the codes for up/down controls. Every lookup streams values() in declaration
 * order and takes the first match, so when two codes share a short text (BAANWEZIG and BONDERGRENS
 * are both "1") the earlier one wins. Input that matches nothing gets a fixed default for each
 * method instead of an exception, but a null argument throws NullPointerException from the equals
 * call on it.
 */
package nl.albelor.floron.nova.model.common.mosses;

import java.util.List;

import java8.util.J8Arrays;
import java8.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Abundance codes for mosses; declaration order matters because previous/next stepping walks
 * ordinal() and wraps around the whole list; previous skips the non-selectable entries, next steps
 * over an entry with the same short text.
 */
public enum AbundantieCodeMossen {
    BAANWEZIG(1, "8", "1 (=aanwezig)", "1", true),
    BONDERGRENS(0, "0", "1", "1", false),

    B2(2, "10", "1 exemplaar", "1 ex.", true),
    B3(3, "11", "2-5 exemplaren", "2-5 ex.", true),
    B4(4, "12", ">5 exemplaren", ">5 ex.", true),

    BBOVENGRENS(0, "0", "1", "1", false),
    BONBEKEND(-1, "-1", "Onbekend", "-1", false),
    BAANTAL(-1, "-1", "Aantal", "-1", false)
    ;
    /**
     * Values are 1 to 4 for the selectable codes, 0 for the two bound markers and -1 for BONBEKEND
     * and BAANTAL.
     */
    private final int index;
    private final String identity;
    /**
     * The constructor sets this to "BL" for every constant; it is not taken from the declarations.
     */
    private final String soortgroepid;
    private final String beschrijvingLang;
    private final String beschrijvingKort;
    private final boolean selecteerbaar;

    AbundantieCodeMossen(int index, String identity, String beschrijvingLang, String beschrijvingKort, boolean selecteerbaar) {
        this.index = index;
        this.identity = identity;
        this.soortgroepid = "BL";
        this.beschrijvingLang = beschrijvingLang;
        this.beschrijvingKort = beschrijvingKort;
        this.selecteerbaar = selecteerbaar;
    }

    /**
     * Returns the short texts of the four selectable codes in declaration order: "1", "1 ex.",
     * "2-5 ex.", ">5 ex.". It uses the same filter as getSpinnerItems, so the two lists line up
     * index by index.
     */
    public static String[] getEditTextItems() {
        return J8Arrays.stream(values())
                .filter(value -> value.isSelecteerbaar())
                .map(AbundantieCodeMossen::getBeschrijvingKort)
                .toArray(String[]::new);
    }

    /**
     * Maps a long text to its short text. "Aantal" gives "-1", and text matching no code gives
     * "1".
     */
    public static String getEditTextItemFromSpinnerItem(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.beschrijvingLang))
                .map(AbundantieCodeMossen::getBeschrijvingKort)
                .findFirst()
                .orElse("1");
    }

    /**
     * Returns the long texts of the selectable codes: "1 (=aanwezig)", "1 exemplaar", "2-5
     * exemplaren", ">5 exemplaren".
     */
    public static List<String> getSpinnerItems() {
        return J8Arrays.stream(values())
                .filter(value -> value.isSelecteerbaar())
                .map(AbundantieCodeMossen::getBeschrijvingLang)
                .collect(Collectors.toList());
    }

    /**
     * "1" returns BAANWEZIG and never BONDERGRENS, because BAANWEZIG is declared first. Unmatched
     * text returns BONDERGRENS (ordinal 1), so stepping from an unknown text starts between
     * BAANWEZIG and B2.
     */
    public static AbundantieCodeMossen getAbundantieCodeFromEditTextItem(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.getBeschrijvingKort()))
                .findFirst()
                .orElse(AbundantieCodeMossen.BONDERGRENS);
    }

    public static AbundantieCodeMossen getPreviousAbundantieCode(String item) {
        // Adding values().length before the modulo keeps the index non-negative; from ordinal 0
        // (BAANWEZIG) this wraps to the last selectable entry, B4.
        return stepSelecteerbaar(item, -1);
    }

    public static AbundantieCodeMossen getNextAbundantieCode(String item) {
        // Wraps after the last entry back to ordinal 0. A code with the same short text as item
        // (BONDERGRENS after "1") is stepped over; after B4 this gives BBOVENGRENS, whose index 0
        // tells the caller that lowering stops there.
        AbundantieCodeMossen[] values = AbundantieCodeMossen.values();
        // Trace for "-1": the first match is BONBEKEND (ordinal 6). The step to BAANTAL finds the
        // same short text "-1", so it steps again and wraps to ordinal 0, BAANWEZIG. The loop ends
        // because not every code has the same short text.
        int i = getAbundantieCodeFromEditTextItem(item).ordinal();
        do {
            i = (i + 1) % values.length;
        } while (item.equals(values[i].getBeschrijvingKort()));
        return values[i];
    }

    private static AbundantieCodeMossen stepSelecteerbaar(String item, int delta) {
        AbundantieCodeMossen[] values = AbundantieCodeMossen.values();
        // The do-while moves at least one step, so the code for item itself is never returned, and
        // it ends because four codes are selectable. Example with "2-5 ex." (B3, ordinal 3) and
        // delta -1: (3 - 1 + 8) % 8 = 2, which is B2.
        int i = getAbundantieCodeFromEditTextItem(item).ordinal();
        do {
            i = (i + delta + values.length) % values.length;
        } while (!values[i].isSelecteerbaar());
        return values[i];
    }

    /**
     * Maps a short text to its long text and returns item unchanged when nothing matches. "1"
     * gives "1 (=aanwezig)" from BAANWEZIG, and "-1" gives "Onbekend" from BONBEKEND.
     */
    public static String getDetailBeschrijvingFromAantal(String item) {
        return J8Arrays.stream(values())
                .filter(value -> item.equals(value.getBeschrijvingKort()))
                .map(AbundantieCodeMossen::getBeschrijvingLang)
                .findFirst()
                .orElse(item);
    }

    /**
     * For digit-only text, "1" and "0" map to BAANWEZIG and any other value, e.g. "17", maps to
     * BAANTAL. StringUtils.isNumeric accepts only digits, so "-1" and "2-5 ex." skip the switch
     * and go to the short-text lookup. There "-1" finds BONBEKEND, and text matching nothing also
     * gives BONBEKEND.
     */
    public static AbundantieCodeMossen getAbundantieCodeByEditText(final String edittext) {
        if (StringUtils.isNumeric(edittext)) {
            switch (edittext) {
                case "1":
                case "0":
                    return BAANWEZIG;
                default:
                    return BAANTAL;
            }
        }

        return J8Arrays.stream(values())
                .filter(value -> edittext.equals(value.getBeschrijvingKort()))
                .findFirst()
                .orElse(BONBEKEND);
    }

    public int getIndex() {
        return index;
    }

    public String getIdentity() {
        return identity;
    }

    public String getBeschrijvingKort() {
        return beschrijvingKort;
    }

    private String getBeschrijvingLang() {
        return beschrijvingLang;
    }

    private boolean isSelecteerbaar() {
        return selecteerbaar;
    }
}
