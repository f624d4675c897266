/*
 * Builds and shows a warning dialog for a species with a rare or extinct rarity code, and colours
 * a species input field red when that code qualifies. The rarity code drives both methods: exactly
 * "x" means extinct, and the number of "z" characters sets the level (1, 2, or 3 and more). The
 * dialog buttons act on the observation-entry fragment held at position 1 of the activity's pager
 * adapter, either storing the selected species or clearing it.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper voor het afhandelen van "zeldzame" soorten
 */
public class ZeldzameSoortHelper {

    /**
     * show dialog met melding en optie om waarneming te autoriseren of af te keuren
     */
    public static void showZeldsameSoortDiolog(final Activity activity, final Soort soort, final String invoerModus, WaarnemingPrefs waarnemingPrefs) {

        LayoutInflater factory = activity.getLayoutInflater();
        // Inflated with a null parent because the dialog, through setView, becomes the host of
        // this layout.
        final View view = factory.inflate(R.layout.dialog_zeldzame_soort, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_warning_black_24dp);
        // SRC_ATOP keeps the icon's shape but paints all its visible pixels red.
        icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        TextView zeldzamesoortTextView = view.findViewById(R.id.zeldzamesoortTextView);
        // Preference value 0 shows the getNlnaam name in bold, and any other value shows the
        // getWtnaam name in bold italic.
        if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == 0) {
            zeldzamesoortTextView.setText(soort.getNlnaam());
            zeldzamesoortTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            zeldzamesoortTextView.setText(soort.getWtnaam());
            zeldzamesoortTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        }

        TextView zeldzameMsgTextView = view.findViewById(R.id.zeldzameMsgTextView);

        // Only the exact code "x" gets the fixed extinct message; every other code gets a message
        // built from three parts.
        if (StringUtils.equals(soort.getZeldzaamheid(), "x")) {
            zeldzameMsgTextView.setText(R.string.msg_uitgestorven_soort_msg);
        } else {

            StringBuilder melding = new StringBuilder();

            // Example: "zz" gives 2 and the rare text, and "zzzz" gives 4 and the very-rare text.
            // With zero matches (countMatches also returns 0 for null) no rarity line is added, so
            // only the evidence text and the question remain.
            int zseterikten = StringUtils.countMatches(soort.getZeldzaamheid(), "z");

            if (zseterikten == 1) {
                melding.append(activity.getResources().getString(R.string.msg_vrijzeldzame_soort_msg));
            } else if (zseterikten == 2) {
                melding.append(activity.getResources().getString(R.string.msg_zeldzame_soort_msg));
            } else if (zseterikten >= 3) {
                melding.append(activity.getResources().getString(R.string.msg_zeerzeldzame_soort_msg));
            }

            // A species message containing "micros" in any letter case asks for microscopy plus
            // photo evidence. A null message or any other text falls through to the plain
            // photo-evidence request.
            if(StringUtils.containsIgnoreCase(soort.getSpeciesmessage(), "micros")) {
                melding.append(activity.getResources().getString(R.string.msg_microscopieen_fotobewijs_soort_msg));
            } else {
                melding.append(activity.getResources().getString(R.string.msg_fotobewijs_soort_msg));
            }

            // The selection question always comes last, and the parts are joined with no separator
            // between them.
            melding.append(activity.getResources().getString(R.string.msg_selectievraag));

            zeldzameMsgTextView.setText(melding.toString());

        }

        // fragment met de invoer van de waarneming, waarop de dialoogknoppen hun actie uitvoeren
        ViewPager pager = activity.findViewById(R.id.pager);
        NovaPagerAdapter adapter = (NovaPagerAdapter) pager.getAdapter();
        // The cast fails if the adapter holds another type at position 1. Both button lambdas
        // capture this fragment reference.
        final InvoerWaarnemingFragment editorFragment = (InvoerWaarnemingFragment) adapter.getRegisteredFragment(1);

        builder.setTitle(R.string.msg_zeldzame_soort_title).setView(view)
                .setPositiveButton(R.string.btn_ja, (dialog, id) -> editorFragment.storeinAutocompleteGeselecteerdeWaarneming(soort, invoerModus))
                .setNegativeButton(R.string.btn_nee, (dialog, id) -> editorFragment.wisGeselecteerdeSoort())
                .setIcon(icon);

        // show() does not block, so this method returns before the user has answered.
        builder.create().show();

    }

    /**
     * controleer of soort voldoet aan de criteria om zeldzaam te zijn. Zo ja,
     * print in rode letters en return true.
     *
     * @param editTextView invoerveld waarvan de opmaak wordt aangepast
     */
    public static boolean isZeldzameSoort(AutoCompleteTextView editTextView, Soort soort) {

        // A null species counts as not rare and leaves the field's styling untouched.
        if (soort == null) {
            return false;
        }

        // MINIMALE CONTROLE
        if ((StringUtils.endsWith(soort.getWtnaam(), " spec")) ||
                (!StringUtils.startsWith(soort.getZeldzaamheid(), "z") &&    // zeldzaam
                        !StringUtils.equals(soort.getZeldzaamheid(), "x"))) {    // uitgestorven

            // geen streeplijststatus 'd' of 'a': zwarte letters, normaal
            int streeplijstStatusAantal = StringUtils.countMatches(soort.getStreeplijststatus(), "d")
                    + StringUtils.countMatches(soort.getStreeplijststatus(), "a");

            // Black, normal text is restored only when the streeplijst status contains no 'd' or
            // 'a'. Otherwise the field keeps the colour and style it already had.
            if (streeplijstStatusAantal == 0) {
                editTextView.setTextColor(Color.BLACK);
                editTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // Reached for any name ending in " spec" whatever its code, and for codes that neither
            // start with "z" nor equal "x".
            return false;
        }

        // CONTROEER ZELDZAAMHEID
        int matches = StringUtils.countMatches(soort.getZeldzaamheid(), "z");

        // Only codes starting with "z", or exactly "x", get here. Example: "x" has zero z's and
        // lands in the last branch (red, normal), while "zzz" gives 3 and red italic.
        if (matches == 2) {    // zeldzaam - rode letters, normal
            editTextView.setTextColor(Color.RED);
            editTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (matches > 2) {    // zeerzeldzaam - rode letters, italic
            editTextView.setTextColor(Color.RED);
            editTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } else {    // vrijzeldzaam - rode letters, normal

            // voor nu dezelfde opmaak als zeldzaam
            editTextView.setTextColor(Color.RED);
            editTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // True for every code that passed the check above, including extinct "x".
        return true;

    }

}
