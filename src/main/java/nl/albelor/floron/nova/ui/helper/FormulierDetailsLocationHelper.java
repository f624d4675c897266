/*
 * Drives the GPS and address-finder icons on a form-details screen from the current location. A
 * null location shows the not-fixed icon and starts a repeating fade, and a known location stops
 * it and shows the fixed icon. One animation instance is shared by both icons, and its field marks
 * whether a pulse is running. Both views and the activity come from the given validate helper.
 */
package nl.albelor.floron.nova.ui.helper;

import android.location.Location;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.util.NetworkUtil;

public class FormulierDetailsLocationHelper {

    private FormulierDetailsValidateHelper formulierDetailsHelper;

    /**
     * One instance is shared by both icons, so they fade in step.
     */
    private Animation animation;

    public FormulierDetailsLocationHelper(FormulierDetailsValidateHelper formulierDetailsHelper) {
        this.formulierDetailsHelper = formulierDetailsHelper;
    }

    public void startGPSAnimation() {
        if (animation == null) {
            // Fades alpha from 0 to 1 over 500 ms, then reverses, repeating without end.
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setStartOffset(20);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            formulierDetailsHelper.getLocationFinderImageView().startAnimation(animation);
            // The address icon pulses only when internet access is available at the moment of
            // starting; it is not rechecked while the pulse runs.
            if (NetworkUtil.heeftInternetToegangNoMessage(formulierDetailsHelper.getActivity())) {
                formulierDetailsHelper.getAdressFinderImageView().startAnimation(animation);
            }
        }
    }

    public void stopGPSAnimation() {
        if (animation != null) {
            formulierDetailsHelper.getLocationFinderImageView().clearAnimation();
            // Clears both icons whether or not the address icon was animated; clearing one that
            // has no animation has no effect.
            formulierDetailsHelper.getAdressFinderImageView().clearAnimation();
            animation = null;
        }
    }

    public void adjustGpsIconStatus(Location currentLocation) {
        if (currentLocation != null) {
            // locatie bekend
            stopGPSAnimation();
            formulierDetailsHelper.getLocationFinderImageView().setImageResource(R.drawable.ic_gps_fixed_light_theme);
        } else {
            // geen locatie
            formulierDetailsHelper.getLocationFinderImageView().setImageResource(R.drawable.ic_gps_not_fixed_light_theme);
            startGPSAnimation();
        }

    }

    /**
     * Shows the not-fixed icon and hides the address icon; the animation field is left as is.
     */
    public void disableGpsLocatorIcons() {
        formulierDetailsHelper.getLocationFinderImageView().setImageResource(R.drawable.ic_gps_not_fixed_light_theme);
        formulierDetailsHelper.getAdressFinderImageView().setVisibility(View.INVISIBLE);
    }

}
