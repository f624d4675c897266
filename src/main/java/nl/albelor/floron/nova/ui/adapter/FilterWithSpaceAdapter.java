/*
 * Feeds the species autocomplete field. The filter tests typed words against every name from the
 * constructor's array and publishes the matches into the adapter's own shown list, and getView
 * styles each shown row. Both read state set beforehand through the setters: the prefs, the ticked
 * names, the typed length, the language choice and the fragment whose species list is matched by
 * position. A setter's value takes effect at the next filter run or row draw.
 */
package nl.albelor.floron.nova.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter van het soorten-invoerveld. De getypte tekst mag spaties bevatten: elk getypt woord moet
 * in volgorde in een woord van de naam staan ("gew paa" vindt "Gewone paardenbloem"); met
 * alleenZoekenOpBeginletterPref moet het getypte woord het begin van dat woord zijn. Soorten die al
 * op de streeplijst staan krijgen het vinkje vooraan.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> implements Filterable {

    /**
     * Master copy of every name, never changed after construction. The filter always searches this
     * full set, not the shown list that publishResults clears and refills.
     */
    private final List<T> alleItems;
    /**
     * Ticked names are compared with the lowercased item text, so entries must be lowercase to get
     * the check mark. A null list marks nothing.
     */
    private List<String> soortenOpStreeplijst = new ArrayList<>();
    private int taalsoortlijstkeuze;
    private AutoCompleteTextView masterView;
    private InvoerWaarnemingFragment invoerWaarnemingFragment;
    private WaarnemingPrefs waarnemingPrefs;
    private boolean executedSpraakInvoer;
    private int typedTextLength;
    private int numElementsSelected;
    private Filter filter;

    /**
     * The superclass and alleItems each get their own list, so clearing the shown list never
     * empties the source the filter searches.
     */
    public FilterWithSpaceAdapter(Context context, int resource, T[] objects) {
        super(context, resource, new ArrayList<>(Arrays.asList(objects)));
        alleItems = new ArrayList<>(Arrays.asList(objects));
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A chosen ticked entry puts the check symbol in front of the text. It is
                    // stripped so it does not become part of the first word. After spoken input,
                    // asterisks are removed too.
                    String tekst = StringUtils.removeStart(constraint == null ? "" : constraint.toString(), AppConstants.WINGDING_CHECKSYMBOL);
                    if (executedSpraakInvoer) {
                        tekst = StringUtils.remove(tekst, '*');
                    }
                    // Splits on whitespace, so empty or blank text gives no words, and past then
                    // rejects every name.
                    String[] woorden = StringUtils.split(tekst.toLowerCase());
                    List<T> gevonden = new ArrayList<>();
                    for (T item : alleItems) {
                        if (past(item.toString().toLowerCase(), woorden)) {
                            // A ticked name gets the symbol prepended, so the row becomes a String
                            // built from the symbol and the item text.
                            gevonden.add(soortenOpStreeplijst != null && soortenOpStreeplijst.contains(item.toString().toLowerCase())
                                    ? (T) (AppConstants.WINGDING_CHECKSYMBOL + item) : item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = gevonden;
                    results.count = gevonden.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Notification is held off so that clear and addAll together cause a single
                    // refresh, at notifyDataSetChanged below.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    numElementsSelected = results.count;
                    if (masterView != null) {
                        masterView.setBackgroundResource(results.count == 0 ? R.drawable.background_material_light_text_error
                                : R.drawable.background_material_light_text);
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Typed words must match in order, each in a later name word than the one before; the name is
     * split on spaces and hyphens. For "gew paa" against "gewone paardenbloem", "gew" is found in
     * word 0 and "paa" in word 1, so it passes. "paa gew" fails because once "paa" has used word
     * 1, no word is left for "gew".
     */
    private boolean past(String naam, String[] woorden) {
        String[] naamwoorden = StringUtils.split(naam, " -");
        int j = 0;
        for (String woord : woorden) {
            while (j < naamwoorden.length && !(waarnemingPrefs != null && waarnemingPrefs.isAlleenZoekenOpBeginletterPref()
                    ? naamwoorden[j].startsWith(woord) : naamwoorden[j].contains(woord))) {
                j++;
            }
            // The post-increment also moves j past the matched word, so one name word never serves
            // two typed words.
            if (j++ >= naamwoorden.length) {
                return false;
            }
        }
        return woorden.length > 0;
    }

    /**
     * Zet het getypte begin van de naam vet, wetenschappelijke namen cursief en zeldzame soorten rood
     * wanneer kleurZeldzameSoortPref aan staat.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        String tekst = String.valueOf(getItem(position));
        // The symbol prefix stays on screen but is left out of the name used for bolding and the
        // rarity lookup; begin is its length, or 0 when there is no prefix.
        String naam = StringUtils.removeStart(tekst, AppConstants.WINGDING_CHECKSYMBOL);
        SpannableString opgemaakt = new SpannableString(tekst);
        int begin = tekst.length() - naam.length();
        // Bold is skipped when the typed length is zero or longer than the name.
        if (typedTextLength > 0 && typedTextLength <= naam.length()) {
            opgemaakt.setSpan(new StyleSpan(Typeface.BOLD), begin, begin + typedTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(opgemaakt);
        textView.setTypeface(null, taalsoortlijstkeuze == AppConstants.SOORTLIJSTKEUZE_NL ? Typeface.NORMAL : Typeface.ITALIC);
        textView.setTextColor(isZeldzaam(naam) ? Color.RED : Color.BLACK);
        return textView;
    }

    private boolean isZeldzaam(String naam) {
        if (waarnemingPrefs == null || !waarnemingPrefs.isKleurZeldzameSoortPref() || invoerWaarnemingFragment == null) {
            return false;
        }
        // The name's position in alleItems is used as the index into the fragment's species list,
        // so both must hold the same species in the same order. An index outside either list means
        // not rare.
        int index = alleItems.indexOf(naam);
        List<Soort> soorten = invoerWaarnemingFragment.getSoortenlijst();
        if (index < 0 || soorten == null || index >= soorten.size()) {
            return false;
        }
        String zeldzaamheid = soorten.get(index).getZeldzaamheid();
        // Rare means a code starting with "z" or equal to "x"; a null code is not rare.
        return StringUtils.startsWith(zeldzaamheid, "z") || StringUtils.equals(zeldzaamheid, "x");
    }

    public void setTaalsoortlijstkeuze(int taalsoortlijstkeuze) {
        this.taalsoortlijstkeuze = taalsoortlijstkeuze;
    }

    public void setMasterView(AutoCompleteTextView masterView) {
        this.masterView = masterView;
    }

    /**
     * Writes the same field as setMasterView, so the later call wins.
     */
    public void setParentAutoCompleteTextView(AutoCompleteTextView parentAutoCompleteTextView) {
        this.masterView = parentAutoCompleteTextView;
    }

    public void setInvoerWaarnemingFragment(InvoerWaarnemingFragment invoerWaarnemingFragment) {
        this.invoerWaarnemingFragment = invoerWaarnemingFragment;
    }

    public void setWaarnemingPrefs(WaarnemingPrefs waarnemingPrefs) {
        this.waarnemingPrefs = waarnemingPrefs;
    }

    public void setExecutedSpraakInvoer(boolean executedSpraakInvoer) {
        this.executedSpraakInvoer = executedSpraakInvoer;
    }

    public List<String> getSoortenOpStreeplijst() {
        return soortenOpStreeplijst;
    }

    public void setSoortenOpStreeplijst(List<String> soortenOpStreeplijst) {
        this.soortenOpStreeplijst = soortenOpStreeplijst;
    }

    public void setTypedTextLength(int typedTextLength) {
        this.typedTextLength = typedTextLength;
    }

    public int getNumElementsSelected() {
        return numElementsSelected;
    }

    public void setNumElementsSelected(int numElementsSelected) {
        this.numElementsSelected = numElementsSelected;
    }
}
