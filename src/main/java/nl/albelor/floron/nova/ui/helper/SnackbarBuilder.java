/*
 * Shows a Snackbar from a string resource id and a duration, either red for alerts or in the app's
 * dark green, each with an "Action" label that has no click handler.
 */
package nl.albelor.floron.nova.ui.helper;

import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import nl.albelor.floron.nova.R;

public class SnackbarBuilder {


    public static void showAlertSnackbar(View view, int message, int length) {
        Snackbar snackbar = Snackbar
                .make(view, message, length)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    public static void showSnackbar(View view, int message, int length) {
        Snackbar snackbar = Snackbar
                .make(view, message, length)
                .setAction("Action", null);
        // The green is read from resources through the view's context.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.floron_green_dark));
        snackbar.show();
    }

}
