// Stand-in for the osmdroid bonus pack's KML support (not served by any registry): the placemarks of a
// document, shown together in one osmdroid folder overlay.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;

public class KmlFolder {

    public final List<KmlPlacemark> mItems = new ArrayList<>();

    public Overlay buildOverlay(MapView map, Object defaultStyle, Object styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        for (KmlPlacemark placemark : mItems) {
            folder.add(placemark.buildOverlay(map, defaultStyle, styler, kmlDocument));
        }
        return folder;
    }

    /**
     * Takes the lines of an overlay (of a folder overlay, all its lines) in as placemarks; returns
     * whether any was taken.
     */
    public boolean addOverlay(Overlay overlay, KmlDocument kmlDocument) {
        if (overlay instanceof FolderOverlay) {
            boolean added = false;
            for (Overlay item : ((FolderOverlay) overlay).getItems()) {
                added |= addOverlay(item, kmlDocument);
            }
            return added;
        } else if (overlay instanceof Polyline) {
            return mItems.add(new KmlPlacemark((Polyline) overlay, kmlDocument));
        }
        return false;
    }
}
