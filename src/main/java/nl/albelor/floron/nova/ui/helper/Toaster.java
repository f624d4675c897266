/*
 * Static helpers that build and show Android toasts at fixed screen positions, either as plain
 * text toasts from Toast.makeText or as custom views inflated from layout resources. Most helpers
 * that take an Activity use its application context and show nothing when the activity is null.
 * The custom-layout helpers inflate with the activity's inflater, fill the layout's text view,
 * sometimes recolour it by message type or match state, and attach it with setView. No state is
 * kept between calls.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.MeldingTypeEnum;

public class Toaster {

    /**
     * Shows a string-resource toast at the top, pushed 100 pixels down from the top edge; a null
     * activity shows nothing.
     */
    public static void showTopToast(Activity activity, int bericht, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
        }
    }

    /**
     * Same top placement for a literal string; with centreer the message text inside the toast is
     * also centred.
     */
    public static void showTopToast(Activity activity, String bericht, boolean centreer, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.TOP, 0, 100);
            if (centreer) {
                // The toast's default view exists only for text toasts on older platform versions;
                // on newer ones getView() can return null and the text is then left uncentred.
                View view = toast.getView();
                TextView v = view != null ? view.findViewById(android.R.id.message) : null;
                if (v != null) {
                    v.setGravity(Gravity.CENTER);
                }
            }
            toast.show();
        }
    }

    /**
     * Bottom gravity with no offset, so the toast sits against the bottom edge.
     */
    public static void showBottomToast(Activity activity, int bericht, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds but does not show a toast with CENTER gravity, leaving the call to show() to the
     * caller; returns null for a null activity, so callers must check before using it.
     */
    public static Toast makeCenterTopToast(Activity activity, int bericht, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.CENTER, 0, 0);
            return toast;
        } else {
            return null;
        }
    }

    public static void showCenterTopToast(Activity activity, int bericht, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Unlike the Activity overloads, this one uses the given context directly rather than its
     * application context.
     */
    public static void showCenterTopToast(Context context, int bericht, int lengte) {
        Toast toast = Toast.makeText(context, bericht, lengte);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterTopToast(Activity activity, String bericht, int lengte) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), bericht, lengte);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * A null context shows nothing.
     */
    public static void showCenterTopToast(Context context, String bericht, int lengte) {
        if (context != null) {
            Toast toast = Toast.makeText(context, bericht, lengte);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns the toast it has already shown, or null when context is null.
     */
    public static Toast showColoredToast(Context context, Integer horizontalGravity, Integer verticalGravity, String bericht, int lengte, int kleur) {

        // Missing gravities fall back separately, so passing null for both gives CENTER_HORIZONTAL
        // | TOP; the two parts are OR-ed into one gravity value.
        if (horizontalGravity == null) {
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
        }
        if (verticalGravity == null) {
            verticalGravity = Gravity.TOP;
        }

        Toast toast;

        if (context != null) {
            // A message containing a line break is left as is; a single-line "Klaar" becomes "
            // Klaar ".
            if (!bericht.contains("\n")) {
                // single-line message gets a space on both sides
                toast = Toast.makeText(context, " " + bericht + " ", lengte);
            } else {
                toast = Toast.makeText(context, bericht, lengte);
            }
            toast.setGravity(horizontalGravity | verticalGravity, 0, 0);

            // getView() may return null for text toasts on newer platforms; the toast then shows
            // uncoloured.
            View view = toast.getView();
            if (view != null) {
                // kleur is applied as a background resource id, so it must name a drawable or
                // colour resource, not a raw colour value.
                view.setBackgroundResource(kleur);
            }
            toast.show();

            return toast;

        }

        return null;

    }

    /**
     * Builds a centred custom toast whose colours depend on meldingTypeEnum; activity and
     * parentLayout must be non-null since both are dereferenced directly.
     */
    public static void showNovaToast(View parentLayout, Activity activity, String bericht, int lengte, MeldingTypeEnum meldingTypeEnum) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_floron_layout, (ViewGroup) parentLayout.findViewById(R.id.toast_layout_novatoast));

        TextView text = toastLayout.findViewById(R.id.text);

        // Only WARNING gets yellow with black text; every other value, including null, gets the
        // green background with white text.
        if (meldingTypeEnum == MeldingTypeEnum.WARNING) {
            toastLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow));
            text.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            toastLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.floron_green));
            text.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

        text.setText(bericht);

        // A toast created with new Toast has no text of its own; the inflated layout supplies
        // everything shown, and the duration is whatever lengte the caller passed.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(lengte);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Short centred custom toast; unlike showNovaToast it keeps the layout's own colours and only
     * sets the text.
     */
    public static void showGPSLockToast(View parentLayout, Activity activity, String bericht) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_gpslock_layout, (ViewGroup) parentLayout.findViewById(R.id.toast_layout_gpslocktoast));

        TextView text = toastLayout.findViewById(R.id.text);
        text.setText(bericht);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Same pattern as the GPS toast with its own layout, but shown for the long duration.
     */
    public static void showFieldLockToast(View parentLayout, Activity activity, String bericht) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_fieldlock_layout, (ViewGroup) parentLayout.findViewById(R.id.toast_layout_fieldlocktoast));

        TextView text = toastLayout.findViewById(R.id.text);
        text.setText(bericht);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Long, centred toast; the negative y offset of 100 pixels raises it above the screen centre.
     */
    public static void showLearnToast(View parentLayout, Activity activity, String bericht) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_learn_layout, (ViewGroup) parentLayout.findViewById(R.id.toast_learn_layout));

        TextView text = toastLayout.findViewById(R.id.text);
        text.setText(bericht);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * A speech result toast, centred and raised 100 pixels, shown for the short duration.
     */
    public static void showSpeechToast(View parentLayout, Activity activity, String bericht, boolean gematcht) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_speech_layout, (ViewGroup) parentLayout.findViewById(R.id.toast_speech_layout));
        // When gematcht is false the layout background is replaced with soft red, resolved from
        // parentLayout's context; a matched result keeps the layout's own background.
        if (!gematcht) {
            toastLayout.setBackgroundColor(ContextCompat.getColor(parentLayout.getContext(), R.color.soft_red));
        }

        TextView text = toastLayout.findViewById(R.id.text);
        text.setText(bericht);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

}
