/*
 * Pulses the location-finder icon of a form-details screen while no location is known and shows a
 * fixed GPS icon once one is. The icon view is reached through the given validate helper, and the
 * one animation field records whether a pulse is running.
 */
package nl.albelor.floron.nova.ui.helper;

import android.location.Location;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import nl.albelor.floron.nova.R;

class FormulierDetailsLocationAnimationHelper {

    /**
     * Supplies the image view whose icon and animation are changed.
     */
    private FormulierDetailsValidateHelper formulierDetailsHelper;

    /**
     * Non-null exactly while a pulse started here is running; it guards against starting a second
     * one.
     */
    private Animation animation;

    public FormulierDetailsLocationAnimationHelper(FormulierDetailsValidateHelper formulierDetailsHelper) {
        this.formulierDetailsHelper = formulierDetailsHelper;
    }

    private void startGPSAnimation() {
        if (animation == null) {
            // Fades alpha from 0 to 1 over 500 ms and then reverses, repeating forever, so one
            // full fade in and out takes about 1 second.
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setStartOffset(20);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            formulierDetailsHelper.getLocationFinderImageView().startAnimation(animation);
        }
    }

    private void stopGPSAnimation() {
        if (animation != null) {
            formulierDetailsHelper.getLocationFinderImageView().clearAnimation();
            // Clearing the field lets a later start build and attach a fresh animation.
            animation = null;
        }
    }

    /**
     * A null location switches to the not-fixed icon and starts pulsing, while a non-null one
     * stops the pulse and shows the fixed icon.
     */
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

}
