package nl.albelor.floron.nova.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The abundance spinner of the observation screen; its callers use only the spinner's own members.
 */
public class NovaSpinner extends AppCompatSpinner {

    public NovaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
