/*
 * Maps each abundance code of the "S" species group between its long spinner text, short edit-text
 * value and detail label, and back again. Only the nine selectable constants feed the spinner and
 * edit-text lists. Every lookup scans values() in declaration order, so where two constants share
 * a text the first one wins. Previous/next stepping moves by ordinal over all thirteen constants,
 * so reordering them changes both the cycle and which duplicate is found.
 */
package nl.albelor.floron.nova.model.common.anemoon;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * klasse welke de abundantie code weer geeft voor een waarneming
 */
public enum AbundantieCodeAnemoon {

    /**
     * index is not the ordinal: SONDERGRENS, SBOVENGRENS and SAANTAL all carry 0, so index cannot
     * single out a constant.
     */
    SAANWEZIG(1, "8", "1(=aanwezig)", "1", "1(=aanwezig)", true),
    SONDERGRENS(0, "0", "", "", "", false),
    S2(2, "43", "A0 - soort niet gevonden", "A0", "A0:afwezig", true),
    S3(3, "44", "A1 - 1 t/m 4 exemplaren", "A1", "A1:1-4", true),
    S4(4, "45", "A2 - 5 t/m 9 exemplaren", "A2", "A2:5-9", true),
    S5(5, "46", "A3 - 10 t/m 24 exemplaren", "A3", "A3:10-24", true),
    S6(6, "47", "A4 - 25 t/m 49 exemplaren", "A4", "A4:25-49", true),
    S7(7, "48", "A5 - 50 t/m 99 exemplaren", "A5", "A5:50-99", true),
    S8(8, "49", "A6 - 100 t/m 499 exemplaren", "A6", "A6:100-499", true),
    S9(9, "50", "A7 - 500 of meer exemplaren", "A7", "A7:>500", true),
    /**
     * Shares short text "1" with SAANWEZIG, but SAANWEZIG comes first, so short-text lookups for
     * "1" never return this constant.
     */
    SBOVENGRENS(0, "0", "1", "1", "1", false),
    SONBEKEND(-1, "-1", "Onbekend", "Onbekend", "", false),
    SAANTAL(0, "9", "Aantal", "Aantal", "", false);


    private int index;
    private String identity;
    private String soortgroepid;
    private String beschrijvingLang;
    private String beschrijvingKort;
    private String beschrijvingLabel;
    private boolean selecteerbaar;


    AbundantieCodeAnemoon(int _index, String _identiy, String _beschrijvingLang, String _beschrijvingKort, String _beschrijvingLabel, boolean _selecteerbaar) {
        index = _index;
        identity = _identiy;
        soortgroepid = "S";
        beschrijvingLang = _beschrijvingLang;
        beschrijvingKort = _beschrijvingKort;
        beschrijvingLabel = _beschrijvingLabel;
        selecteerbaar = _selecteerbaar;
    }

    /**
     * Yields the short texts "1" and then "A0" through "A7", in declaration order.
     */
    public static String[] getEditTextItems() {
        List<String> lijst = new ArrayList<>();
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (abundantieCodeAnemoon.isSelecteerbaar()) {
                lijst.add(abundantieCodeAnemoon.getBeschrijvingKort());
            }
        }

        return lijst.toArray(new String[0]);
    }

    /**
     * Matches the long text of every constant, selectable or not, and falls back to "1"; a null
     * argument throws because equals is called on it.
     */
    public static String getEditTextItemFromSpinnerItem(String spinnerItem) {
        String teVerdenkenEditText = "1";
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (spinnerItem.equals(abundantieCodeAnemoon.getBeschrijvingLang())) {
                return abundantieCodeAnemoon.getBeschrijvingKort();
            }
        }
        return teVerdenkenEditText;
    }


    public static List<String> getSpinnerItems() {
        List<String> lijst = new ArrayList<>();
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (abundantieCodeAnemoon.isSelecteerbaar()) {
                lijst.add(abundantieCodeAnemoon.getBeschrijvingLang());
            }
        }
        return lijst;
    }

    /**
     * Text with no match yields SONDERGRENS instead of null.
     */
    public static AbundantieCodeAnemoon getAbundantieCodeFromEditTextItem(String editText) {
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (editText.equals(abundantieCodeAnemoon.getBeschrijvingKort())) {
                return abundantieCodeAnemoon;
            }
        }
        return SONDERGRENS;
    }

    /**
     * Example: "1" finds SAANWEZIG at ordinal 0, so position is -1 and (-1 + 13) % 13 = 12 gives
     * SAANTAL; unmatched text starts from SONDERGRENS and steps back to SAANWEZIG.
     */
    public static AbundantieCodeAnemoon getPreviousAbundantieCode(String editText) {
        AbundantieCodeAnemoon abundantieCode = getAbundantieCodeFromEditTextItem(editText);
        int position = (abundantieCode.ordinal() - 1);
        // naar het einde doorlopen wanneer de eerste code bereikt is
        return values()[(position + values().length) % values().length];
    }

    /**
     * Example: "A7" is S9 at ordinal 9, giving SBOVENGRENS; from SAANTAL at 12, (12 + 1) % 13
     * wraps to SAANWEZIG.
     */
    public static AbundantieCodeAnemoon getNextAbundantieCode(String editText) {
        AbundantieCodeAnemoon abundantieCode = getAbundantieCodeFromEditTextItem(editText);
        int position = (abundantieCode.ordinal() + 1);
        return values()[position % values().length];
    }

    /**
     * Example: "A3" gives "A3:10-24"; text with no match is returned unchanged.
     */
    public static String getDetailBeschrijvingFromAantal(String aantal) {
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (aantal.equals(abundantieCodeAnemoon.getBeschrijvingKort())) {
                return abundantieCodeAnemoon.getBeschrijvingLabel();
            }
        }
        return aantal;
    }

    /**
     * Digit-only text is handled first: "0" and "1" give SAANWEZIG, any other digit string such as
     * "12" gives SAANTAL. Text with letters or a sign, like "A2" or "-1", goes to the short-text
     * scan, which returns S4 for "A2" and SONBEKEND when nothing matches.
     */
    public static AbundantieCodeAnemoon getAbundantieCodeByEditText(String editText) {
        if (StringUtils.isNumeric(editText)) {
            if (editText.equals("1")) {
                return SAANWEZIG;
            } else if (editText.equals("0")) {
                return SAANWEZIG;
            } else {
                return SAANTAL;
            }
        }
        for (AbundantieCodeAnemoon abundantieCodeAnemoon : AbundantieCodeAnemoon.values()) {
            if (editText.equals(abundantieCodeAnemoon.getBeschrijvingKort())) {
                return abundantieCodeAnemoon;
            }
        }
        return SONBEKEND;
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

    public String getBeschrijvingLabel() {
        return beschrijvingLabel;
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
