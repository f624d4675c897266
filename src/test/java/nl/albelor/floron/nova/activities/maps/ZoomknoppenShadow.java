package nl.albelor.floron.nova.activities.maps;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * The host's part for osmdroid's zoom buttons: Robolectric builds the framework's zoom buttons
 * without their views, so their state is kept here.
 */
@Implements(ZoomButtonsController.class)
public class ZoomknoppenShadow extends ShadowZoomButtonsController {

    private boolean visible;

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }
}
