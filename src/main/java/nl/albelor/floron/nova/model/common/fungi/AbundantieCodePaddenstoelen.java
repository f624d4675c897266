/*
 * Does the same mapping for the "P" group, but has no label field: the detail text is derived from
 * the long text. Only four constants are selectable. Each lookup takes the first match in
 * declaration order and falls back to PONDERGRENS, PONBEKEND or "1", depending on the method.
 * Stepping wraps by ordinal over all eight constants.
 */
package nl.albelor.floron.nova.model.common.fungi;

import java.util.ArrayList;
import java.util.List;

import java8.util.J8Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * klasse welke de abundantie code weer geeft voor een waarneming
 */
public enum AbundantieCodePaddenstoelen {

    /**
     * PAANWEZIG, PONDERGRENS and PBOVENGRENS share short text "1", and PONBEKEND and PAANTAL share
     * "-1", so short-text scans resolve those values to PAANWEZIG and PONBEKEND.
     */
    PAANWEZIG(1, "8", "1 (=aanwezig)", "1", true),
    PONDERGRENS(0, "0", "1", "1", false),
    P2(2, "39", "1-3 plekken per km2", "1-3 pl.", true),
    P3(3, "41", "4-20 plekken per km2", "4-20 pl.", true),
    P4(4, "42", "meer dan 20 plekken per km2", ">20 pl.", true),
    PBOVENGRENS(0, "0", "1", "1", false),
    PONBEKEND(-1, "-1", "Onbekend", "-1", false),
    PAANTAL(-1, "-1", "Aantal", "-1", false);

    private final int index;
    private final String identity;
    private final String soortgroepid;
    private final String beschrijvingLang;
    private final String beschrijvingKort;
    private final boolean selecteerbaar;

    AbundantieCodePaddenstoelen(int _index, String _identiy, String _beschrijvingLang, String _beschrijvingKort, boolean _selecteerbaar) {
        index = _index;
        identity = _identiy;
        soortgroepid = "P";
        beschrijvingLang = _beschrijvingLang;
        beschrijvingKort = _beschrijvingKort;
        selecteerbaar = _selecteerbaar;
    }

    /**
     * Applies the same filter as getSpinnerItems but keeps short texts: "1", "1-3 pl.", "4-20
     * pl.", ">20 pl.".
     */
    public static String[] getEditTextItems() {
        return J8Arrays.stream(AbundantieCodePaddenstoelen.values())
                .filter(AbundantieCodePaddenstoelen::isSelecteerbaar)
                .map(AbundantieCodePaddenstoelen::getBeschrijvingKort)
                .toArray(String[]::new);
    }

    public static List<String> getSpinnerItems() {
        List<String> lijst = new ArrayList<>();
        for (AbundantieCodePaddenstoelen abundantieCodePaddenstoelen : AbundantieCodePaddenstoelen.values()) {
            if (abundantieCodePaddenstoelen.isSelecteerbaar()) {
                lijst.add(abundantieCodePaddenstoelen.getBeschrijvingLang());
            }
        }
        return lijst;
    }

    /**
     * First short-text match wins; unmatched text yields PONDERGRENS rather than null.
     */
    public static AbundantieCodePaddenstoelen getAbundantieCodeFromEditTextItem(String editText) {
        return J8Arrays.stream(AbundantieCodePaddenstoelen.values())
                .filter(abc -> editText.equals(abc.getBeschrijvingKort()))
                .findFirst()
                .orElse(AbundantieCodePaddenstoelen.PONDERGRENS);
    }

    /**
     * Scans the long text of all constants; "1" matches PONDERGRENS and returns "1", which is also
     * the fallback.
     */
    public static String getEditTextItemFromSpinnerItem(String spinnerItem) {
        String teVerdenkenEditText = "1";

        return J8Arrays.stream(AbundantieCodePaddenstoelen.values())
                .filter(abc -> spinnerItem.equals(abc.getBeschrijvingLang()))
                .map(AbundantieCodePaddenstoelen::getBeschrijvingKort)
                .findFirst()
                .orElse(teVerdenkenEditText);
    }

    /**
     * Example: "1" finds PAANWEZIG at ordinal 0, and (-1 + 8) % 8 = 7 gives PAANTAL.
     */
    public static AbundantieCodePaddenstoelen getPreviousAbundantieCode(String editText) {
        AbundantieCodePaddenstoelen abundantieCode = getAbundantieCodeFromEditTextItem(editText);
        int position = (abundantieCode.ordinal() - 1);
        // naar het einde doorlopen wanneer de eerste code bereikt is
        return values()[(position + values().length) % values().length];
    }

    /**
     * Example: ">20 pl." is P4 at ordinal 4, giving PBOVENGRENS; PAANTAL at 7 wraps to PAANWEZIG.
     */
    public static AbundantieCodePaddenstoelen getNextAbundantieCode(String editText) {
        AbundantieCodePaddenstoelen abundantieCode = getAbundantieCodeFromEditTextItem(editText);
        int position = (abundantieCode.ordinal() + 1);
        return values()[position % values().length];
    }

    /**
     * Example: "1-3 pl." gives "1-3 pl. per km2", and "-1" hits PONBEKEND first and gives
     * "Onbekend"; text with no match comes back unchanged.
     */
    public static String getDetailBeschrijvingFromAantal(String aantal) {
        for (AbundantieCodePaddenstoelen abundantieCodePaddenstoelen : AbundantieCodePaddenstoelen.values()) {
            if (aantal.equals(abundantieCodePaddenstoelen.getBeschrijvingKort())) {
                return abundantieCodePaddenstoelen.getBeschrijvingLang().replace("plekken", "pl.");
            }
        }
        return aantal;
    }

    /**
     * "0" and "1" give PAANWEZIG, other digit-only strings give PAANTAL. "-1" is not digit-only,
     * so it reaches the scan and finds PONBEKEND, which is also the fallback.
     */
    public static AbundantieCodePaddenstoelen getAbundantieCodeByEditText(String editText) {
        if (StringUtils.isNumeric(editText)) {
            if (StringUtils.equals(editText, "0") || StringUtils.equals(editText, "1")) {
                return PAANWEZIG;
            }
            return PAANTAL;
        }
        return J8Arrays.stream(AbundantieCodePaddenstoelen.values())
                .filter(abc -> editText.equals(abc.getBeschrijvingKort()))
                .findFirst()
                .orElse(PONBEKEND);
    }

    public int getIndex() {
        return index;
    }

    public String getIdentity() {
        return identity;
    }

    public String getSoortgroepid() {
        return soortgroepid;
    }

    private String getBeschrijvingLang() {
        return beschrijvingLang;
    }

    public String getBeschrijvingKort() {
        return beschrijvingKort;
    }

    private boolean isSelecteerbaar() {
        return selecteerbaar;
    }
}
