package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a raw speech-recognition string into a species name from the tally list, tried in order:
 * exact match, whole-string map, substring replacements, regex patterns, then word joining. Keeps
 * a genus-recognition flag for the most recent call.
 */
public class SpraakInvoerHelper {

    private boolean soundoff;
    private boolean genusRecognition;

    public SpraakInvoerHelper(Activity activity) {
    }

    /**
     * Returns the result prefixed with the check symbol when it is on the adapter's tally list,
     * wrapped in asterisks when unmatched and analysis of the ending is requested, or as it stands
     * otherwise.
     */
    public String prepareSpeechResult(List<String> soortenOpStreeplijst, FilterWithSpaceAdapter<String> adapter, String spraakResultaat, boolean genusSensitive, boolean uitgangToeAnalyse) {

        boolean cleaned = false;
        String tmpResultaat = spraakResultaat;
        // The flag belongs to one result only, so it is cleared before any step can set it again.
        setGenusRecognition(false); // always reset

        // een heel voor de hand liggende match?
        int j = soortenOpStreeplijst.indexOf(tmpResultaat);
        if (j != -1) {
            cleaned = true;
            tmpResultaat = checkGenusRecognition(tmpResultaat, genusSensitive);
        }

        // hier en daar nog een simpele aanpassing
        if (!cleaned && AppConstants.SPEECHESMAP1.containsKey(tmpResultaat)) {
            tmpResultaat = AppConstants.SPEECHESMAP1.get(tmpResultaat);

            // is nu wellicht een exact match met dezelfde naam?
            j = soortenOpStreeplijst.indexOf(tmpResultaat);
            if (j != -1) {
                cleaned = true;
                tmpResultaat = checkGenusRecognition(tmpResultaat, genusSensitive);
            }
        }

        if (!cleaned) {
            boolean replaced = false;
            // Making a copy of the map before iterating over it
            Map<String, String> copy = (Map<String, String>) ((HashMap<String, String>) AppConstants.SPEECHESMAP2).clone();
            for (Map.Entry<String, String> entry : copy.entrySet()) {
                // The match ignores case. The key is replaced as listed and, starting in lower case,
                // by the value starting in lower case.
                if (StringUtils.containsIgnoreCase(tmpResultaat, entry.getKey())) {
                    // Every matching entry is applied in turn, so a later key can act on the
                    // output of an earlier one; HashMap order decides which goes first.
                    tmpResultaat = StringUtils.replace(tmpResultaat, entry.getKey(), entry.getValue());
                    tmpResultaat = StringUtils.replace(tmpResultaat, StringUtils.uncapitalize(entry.getKey()), StringUtils.uncapitalize(entry.getValue()));
                    replaced = true;
                }
            }

            // opslaan zolang we er geen foute kunnen veroorzaken
            if (replaced && soortenOpStreeplijst.indexOf(tmpResultaat) != -1) {
                cleaned = true;
                tmpResultaat = checkGenusRecognition(tmpResultaat, genusSensitive);
            } else {

                // Making a copy of the map before iterating over it
                Map<String, String> copy2 = (Map<String, String>) ((HashMap<String, String>) AppConstants.SPEECHESMAP3).clone();
                for (Map.Entry<String, String> entry : copy2.entrySet()) {
                    // String.matches needs the whole string to match the key pattern, not just a
                    // part of it.
                    if (tmpResultaat.matches(entry.getKey())) {
                        cleaned = true;
                        // The mapped value replaces the whole result and is not checked against
                        // the list, so the map must only hold valid names.
                        tmpResultaat = entry.getValue();
                        tmpResultaat = checkGenusRecognition(tmpResultaat, genusSensitive);
                        // Only the first matching pattern counts, in HashMap order.
                        break;
                    }
                }

            }

        }

        // Splits on whitespace; an empty result gives zero words and skips all joining branches.
        List<String> words = Arrays.asList(StringUtils.split(tmpResultaat));

        if (!cleaned) {

            // A single word may be a genus; the list holds those as "<genus> spec".
            if (words.size() == 1 && genusSensitive) {
                // een genusnaam: marked as genus recognition, not as a match
                String metSpec = words.get(0) + " spec";
                if (soortenOpStreeplijst.indexOf(metSpec) != -1) {
                    // This sets the genus flag and returns "*Carex*", but cleaned stays false, so
                    // neither the check symbol nor the unmatched marking is added.
                    tmpResultaat = checkGenusRecognition(metSpec, genusSensitive);
                }
            } else if (words.size() == 2) {

                // spraakfabriek spreekt -ander en -ass wel eens aan-OP-rijk uit en soms ook als apart woord
                String samengevoegd = words.get(0) + words.get(1);
                if (soortenOpStreeplijst.indexOf(samengevoegd) != -1) {
                    cleaned = true;
                    tmpResultaat = samengevoegd;
                } else if (soortenOpStreeplijst.indexOf(samengevoegd + " spec") != -1) {
                    cleaned = true;
                    // The " spec" form found on the list goes through the genus handling.
                    tmpResultaat = checkGenusRecognition(samengevoegd + " spec", genusSensitive);
                }

            } else if (words.size() == 3) {

                // Candidates are tried in insertion order, so fully joined beats partial joins.
                List<String> mogelijkheden = new ArrayList<>();
                mogelijkheden.add(words.get(0) + words.get(1) + words.get(2));
                mogelijkheden.add(words.get(0) + " " + words.get(1) + words.get(2));
                mogelijkheden.add(words.get(0) + words.get(1) + " " + words.get(2));
                if (genusSensitive) {
                    mogelijkheden.add(words.get(0) + words.get(1) + words.get(2) + " spec");
                }

                for (String w : mogelijkheden) {
                    if (soortenOpStreeplijst.indexOf(w) != -1) {
                        cleaned = true;
                        tmpResultaat = w;
                        break;
                    }
                }

            }

        }

        // The adapter list is compared in lowercase, so it is expected to hold lowercased names.
        if (cleaned && adapter.getSoortenOpStreeplijst().contains(tmpResultaat.toLowerCase())) {
            // deze komt voor op de streeplijst, dus even met een V vooraf
            tmpResultaat = AppConstants.WINGDING_CHECKSYMBOL + tmpResultaat;
        } else if (!cleaned && uitgangToeAnalyse && !isGenusRecognition()) {
            // geen match op streeplijst, resultaat tussen sterretjes
            tmpResultaat = "*" + tmpResultaat.toLowerCase().trim() + "*";
        }

        return tmpResultaat;
    }

    public boolean isSoundoff() {
        return soundoff;
    }

    public void setSoundoff(boolean soundoff) {
        this.soundoff = soundoff;
    }

    public boolean isGenusRecognition() {
        return genusRecognition;
    }

    public void setGenusRecognition(boolean genusRecognition) {
        this.genusRecognition = genusRecognition;
    }

    private String checkGenusRecognition(String tmpResultaat, boolean genusSensitive) {
        
        // Both the genus-sensitive flag and the " spec" suffix are needed; with either missing the
        // name is returned as it stands.
        if (genusSensitive && StringUtils.endsWith(tmpResultaat, " spec")) {
            // niet op streeplijst, laten we vergeven
            setGenusRecognition(true);
            // For example "Carex spec" becomes "*Carex*".
            return "*" + StringUtils.removeEnd(tmpResultaat, " spec") + "*";
        }

        // either (or both), the genus-sensitive flag or the sp. suffix hasn't thought
        //  us wisdom, so they fully cancel eachother
        return tmpResultaat;
    }

}
