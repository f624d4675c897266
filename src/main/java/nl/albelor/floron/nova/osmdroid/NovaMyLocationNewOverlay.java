package nl.albelor.floron.nova.osmdroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import nl.albelor.floron.nova.R;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Override to set a custom image for current location and it's direction. Furthermore we only use location as GPS.
 */
public class NovaMyLocationNewOverlay extends MyLocationNewOverlay
{
    public NovaMyLocationNewOverlay(MapView mapView) {
        super(mapView);

        // Locations come from GPS only, replacing the default provider.
        super.setMyLocationProvider(new GpsMyLocationProvider(mapView.getContext()));

        Drawable drawable = ContextCompat.getDrawable(mapView.getContext(), R.drawable.direction_arrow2);
        Drawable directionIcon = ContextCompat.getDrawable(mapView.getContext(), R.drawable.person);

        // Drawable to Bitmap conversion.
        Bitmap directionIconBitmap = ((BitmapDrawable) directionIcon).getBitmap();
        Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();

        // The person icon is passed as the first argument, the still image, and the arrow as the
        // second, the image shown while moving.
        setDirectionArrow(directionIconBitmap, drawableBitmap);
    }
}
