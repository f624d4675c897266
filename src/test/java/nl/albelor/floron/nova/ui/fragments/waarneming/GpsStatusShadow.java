package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The GpsStatus listener of the input screen as the device gives it to this app (target SDK 29):
 * ShadowLocationManager refuses the GpsStatus calls from SDK 31 on whatever the target, so here
 * they are accepted, with no satellite status known yet.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return null;
    }
}
