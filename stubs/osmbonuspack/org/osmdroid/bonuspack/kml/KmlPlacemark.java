// Stand-in for the osmdroid bonus pack's KML support (not served by any registry): one named point,
// line or polygon, and the osmdroid overlay that shows it.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;

public class KmlPlacemark {

    static final String POINT = "Point";
    static final String LINESTRING = "LineString";
    static final String POLYGON = "Polygon";

    String mName;
    final String mGeometry;
    final List<GeoPoint> mCoordinates;

    KmlPlacemark(String name, String geometry, List<GeoPoint> coordinates) {
        mName = name;
        mGeometry = geometry;
        mCoordinates = coordinates;
    }

    public KmlPlacemark(Polyline polyline, KmlDocument kmlDocument) {
        this(polyline.getTitle(), LINESTRING, new ArrayList<>(polyline.getPoints()));
    }

    /**
     * The style arguments stand for the bonus pack's default style and styler; this stand-in draws
     * with osmdroid's defaults.
     */
    public Overlay buildOverlay(MapView map, Object defaultStyle, Object styler, KmlDocument kmlDocument) {
        if (POINT.equals(mGeometry)) {
            Marker marker = new Marker(map);
            marker.setPosition(mCoordinates.get(0));
            marker.setTitle(mName);
            return marker;
        } else if (POLYGON.equals(mGeometry)) {
            Polygon polygon = new Polygon();
            polygon.setPoints(mCoordinates);
            polygon.setTitle(mName);
            return polygon;
        }
        Polyline polyline = new Polyline();
        polyline.setPoints(mCoordinates);
        polyline.setTitle(mName);
        return polyline;
    }
}
