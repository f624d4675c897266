// Stand-in for the old Google Maps API (not served by any registry): the map's gesture and compass settings.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean compassEnabled;
    boolean rotateGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
