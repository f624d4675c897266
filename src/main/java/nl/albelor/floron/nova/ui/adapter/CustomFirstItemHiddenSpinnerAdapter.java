/*
 * An ArrayAdapter whose dropdown list hides position 0 by showing a zero-height TextView with
 * visibility GONE. The first item can still appear as the closed spinner's selection but cannot be
 * picked from the open list.
 */
package nl.albelor.floron.nova.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomFirstItemHiddenSpinnerAdapter<T> extends ArrayAdapter<T> {

    public CustomFirstItemHiddenSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup parent) {
        if(pos == 0) {
            TextView textView = new TextView(getContext());
            textView.setHeight(0);
            textView.setVisibility(View.GONE);
            view = textView;
        }
        else {
            // Passes null instead of the recycled view, so the hidden TextView made for position 0
            // is never reused as a real row.
            view = super.getDropDownView(pos, null, parent);
        }

        // Turns off the vertical scroll bar of the dropdown's parent on every row request.
        parent.setVerticalScrollBarEnabled(false);
        return view;
    }
}
