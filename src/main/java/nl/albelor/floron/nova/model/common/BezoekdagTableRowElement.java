/*
 * Builds one TableRow for a visit day in code: a date field with the disabled text-field
 * background, begin and end time fields, a restore-time icon, and invisible spacers between them.
 * The constructor creates every child from the given view's Context, sizes each by layout weight
 * and adds them in a fixed left-to-right order. The row carries TableLayout layout params, so it
 * is sized as a child of a TableLayout. The date, time and icon views are exposed through public
 * getters so callers can fill or wire them, while the spacers stay private and only hold space.
 */
package nl.albelor.floron.nova.model.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.albelor.floron.nova.R;

public class BezoekdagTableRowElement {
    /**
     * Only the Context of this view is used, and only in the constructor.
     */
    private View view;
    private TableRow tableRow;

    /**
     * Spacers are created INVISIBLE rather than GONE, so they keep their weighted width and still
     * separate the visible cells.
     */
    private TextView beginTijd, eindTijd, spacer0, spacer1, spacer2, spacer3;
    private ImageView resetBezoektijden;

    private TextView bezoekDatum;

    public BezoekdagTableRowElement(View view) {
        this.view = view;

        final Context context = view.getContext();
        setTableRow(new TableRow(context));
        getTableRow().setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        getTableRow().setPadding(5,5,5,5);

        setBezoekDatum(new TextView(context));
        // Width 0 plus a weight makes the TableRow share its width by weight. The weights in this
        // row sum to 23 (8 + .5 + 5 + .5 + 5 + 1 + 2 + 1), so the date gets 8/23 of the row, about
        // 35%, and each time field gets 5/23, about 22%.
        getBezoekDatum().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 8f));
        getBezoekDatum().setBackgroundResource(R.drawable.textfield_disabled);
        getBezoekDatum().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);

        setSpacer0(new TextView(context));
        getSpacer0().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, .5f));
        getSpacer0().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        getSpacer0().setVisibility(View.INVISIBLE);

        setBeginTijd(new TextView(context));
        getBeginTijd().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 5f));
        // Both time fields use the unselected text-field background, which sets them apart from
        // the date's disabled one.
        getBeginTijd().setBackgroundResource(R.drawable.textfield_unselected);
        getBeginTijd().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);

        setSpacer1(new TextView(context));
        getSpacer1().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, .5f));
        getSpacer1().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        getSpacer1().setVisibility(View.INVISIBLE);

        setEindTijd(new TextView(context));
        getEindTijd().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 5f));
        getEindTijd().setBackgroundResource(R.drawable.textfield_unselected);
        getEindTijd().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);

        setSpacer2(new TextView(context));
        getSpacer2().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        getSpacer2().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        getSpacer2().setVisibility(View.INVISIBLE);

        setResetBezoektijden(new ImageView(context));
        getResetBezoektijden().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2f));
        resetBezoektijden.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_restore_time_light_theme));

        setSpacer3(new TextView(context));
        getSpacer3().setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        getSpacer3().setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        getSpacer3().setVisibility(View.INVISIBLE);

        // The order of addView fixes the column order on screen: date, spacer, begin, spacer, end,
        // spacer, icon, spacer. Reordering these calls moves the cells, and each view keeps its
        // own weight wherever it lands.
        getTableRow().addView(bezoekDatum);
        getTableRow().addView(spacer0);
        getTableRow().addView(beginTijd);
        getTableRow().addView(spacer1);
        getTableRow().addView(eindTijd);
        getTableRow().addView(spacer2);
        getTableRow().addView(resetBezoektijden);
        getTableRow().addView(spacer3);
    }

    public TableRow getTableRow() {
        return tableRow;
    }

    private void setTableRow(TableRow tableRow) {
        this.tableRow = tableRow;
    }

    public TextView getBezoekDatum() {
        return bezoekDatum;
    }

    private void setBezoekDatum(TextView bezoekDatum) {
        this.bezoekDatum = bezoekDatum;
    }

    public TextView getBeginTijd() {
        return beginTijd;
    }

    private void setBeginTijd(TextView beginTijd) {
        this.beginTijd = beginTijd;
    }

    public TextView getEindTijd() {
        return eindTijd;
    }

    private void setEindTijd(TextView eindTijd) {
        this.eindTijd = eindTijd;
    }

    private TextView getSpacer0() {
        return spacer0;
    }

    private void setSpacer0(TextView spacer0) {
        this.spacer0 = spacer0;
    }

    private TextView getSpacer1() {
        return spacer1;
    }

    private void setSpacer1(TextView spacer1) {
        this.spacer1 = spacer1;
    }

    private TextView getSpacer2() {
        return spacer2;
    }

    private void setSpacer2(TextView spacer2) {
        this.spacer2 = spacer2;
    }

    private TextView getSpacer3() {
        return spacer3;
    }

    private void setSpacer3(TextView spacer3) {
        this.spacer3 = spacer3;
    }

    public ImageView getResetBezoektijden() {
        return resetBezoektijden;
    }

    private void setResetBezoektijden(ImageView resetBezoektijden) {
        this.resetBezoektijden = resetBezoektijden;
    }

    public View getView() {
        return view;
    }

    /**
     * Only swaps the stored reference; the row that is already built, and its children, keep the
     * Context of the original view.
     */
    public void setView(View view) {
        this.view = view;
    }
}
