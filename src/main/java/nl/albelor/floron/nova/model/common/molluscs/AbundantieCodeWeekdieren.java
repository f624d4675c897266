/*
 * Lists mollusc abundance codes and converts between their three texts: a long text for a spinner,
 * a short text for an edit field and a display label. Lookups by short text scan in declaration
 * order and take the first match, so "1" resolves to SAANWEZIG, never SBOVENGRENS. Only codes
 * flagged selectable appear in the spinner and edit-text lists. The previous and next helpers step
 * through all constants by ordinal and wrap around.
 */
package nl.albelor.floron.nova.model.common.molluscs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum AbundantieCodeWeekdieren {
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

   AbundantieCodeWeekdieren(int index, String identity, String beschrijvingLang, String beschrijvingKort,
         String beschrijvingLabel, boolean selecteerbaar) {
      this.index = index;
      this.identity = identity;
      // Every constant gets group id "S".
      this.soortgroepid = "S";
      this.beschrijvingLang = beschrijvingLang;
      this.beschrijvingKort = beschrijvingKort;
      this.beschrijvingLabel = beschrijvingLabel;
      this.selecteerbaar = selecteerbaar;
   }

   /**
    * Yields the short forms of the nine selectable codes in declaration order: "1", then "A0" to
    * "A7".
    */
   public static String[] getEditTextItems() {
      List<String> list = new ArrayList<>();
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (weekdieren.isSelecteerbaar()) {
            list.add(weekdieren.beschrijvingKort);
         }
      }
      return list.toArray(new String[0]);
   }

   /**
    * Matches the long text exactly; unmatched text yields "1", and a null argument throws
    * NullPointerException.
    */
   public static String getEditTextItemFromSpinnerItem(String spinnerItem) {
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (spinnerItem.equals(weekdieren.getBeschrijvingLang())) {
            return weekdieren.getBeschrijvingKort();
         }
      }
      return "1";
   }

   public static List<String> getSpinnerItems() {
      List<String> list = new ArrayList<>();
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (weekdieren.isSelecteerbaar()) {
            list.add(weekdieren.beschrijvingLang);
         }
      }
      return list;
   }

   public static AbundantieCodeWeekdieren getAbundantieCodeFromEditTextItem(String editTextItem) {
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (editTextItem.equals(weekdieren.getBeschrijvingKort())) {
            return weekdieren;
         }
      }
      // Unmatched text falls back here, so getNextAbundantieCode then moves on to S2 ("A0").
      return SONDERGRENS;
   }

   // Cycles through all codes, wrapping around at both ends
   public static AbundantieCodeWeekdieren getPreviousAbundantieCode(String editTextItem) {
      // Adding the length before the modulo keeps the index non-negative; for the first code,
      // position -1 becomes 12 with 13 codes, which is SAANTAL. Non-selectable sentinels are
      // included in the cycle, except a code whose short form resolves to another code.
      int position = getAbundantieCodeFromEditTextItem(editTextItem).ordinal() - 1;
      AbundantieCodeWeekdieren[] codes = values();
      AbundantieCodeWeekdieren code = codes[(position + codes.length) % codes.length];
      // Example: from "Onbekend" (ordinal 11) the first candidate is SBOVENGRENS, whose short form
      // "1" resolves to SAANWEZIG, so the loop steps back to S9 and returns it ("A7").
      while (getAbundantieCodeFromEditTextItem(code.getBeschrijvingKort()) != code) {
         position--;
         code = codes[(position + codes.length) % codes.length];
      }
      return code;
   }

   public static AbundantieCodeWeekdieren getNextAbundantieCode(String editTextItem) {
      // There is no skip step here. From "A7" (ordinal 9) the result is SBOVENGRENS, and from
      // "Aantal" (ordinal 12) position 13 wraps to 0, SAANWEZIG.
      int position = getAbundantieCodeFromEditTextItem(editTextItem).ordinal() + 1;
      AbundantieCodeWeekdieren[] codes = values();
      return codes[position % codes.length];
   }

   /**
    * Turns a short form into its label: "A3" gives "A3:10-24" and "1" gives "1(=aanwezig)". Text
    * without a match comes back unchanged.
    */
   public static String getDetailBeschrijvingFromAantal(String aantal) {
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (aantal.equals(weekdieren.getBeschrijvingKort())) {
            return weekdieren.getBeschrijvingLabel();
         }
      }
      return aantal;
   }

   public static AbundantieCodeWeekdieren getAbundantieCodeByEditText(String editText) {
      // isNumeric accepts only digit strings. "1" and "0" both map to SAANWEZIG and other counts
      // such as "12" map to SAANTAL. Text with a sign, such as "-1", falls through to the
      // short-form scan and ends at SONBEKEND, and null passes this check but then throws
      // NullPointerException in the scan.
      if (StringUtils.isNumeric(editText)) {
         if (editText.equals("1")) {
            return SAANWEZIG;
         }
         if (editText.equals("0")) {
            return SAANWEZIG;
         }
         return SAANTAL;
      }
      for (AbundantieCodeWeekdieren weekdieren : values()) {
         if (editText.equals(weekdieren.getBeschrijvingKort())) {
            return weekdieren;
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
