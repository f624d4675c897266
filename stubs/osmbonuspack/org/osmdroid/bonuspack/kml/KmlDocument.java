// Stand-in for the osmdroid bonus pack's KML support (not served by any registry): reads the points,
// lines and polygons of a GeoJSON text or a KML file into placemarks and writes them as KML.
package org.osmdroid.bonuspack.kml;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class KmlDocument {

    public KmlFolder mKmlRoot = new KmlFolder();

    /**
     * A GeoJSON FeatureCollection or Feature; each Point, LineString and Polygon (its outer ring,
     * also of each part of a MultiPolygon) becomes a placemark named after property "name".
     */
    public boolean parseGeoJSON(String geoJson) {
        // Only the name property is kept and a polygon's inner rings are dropped, unlike the bonus
        // pack, which keeps all properties as extended data and the inner rings as holes.
        try {
            JSONObject root = new JSONObject(geoJson);
            JSONArray features = root.optJSONArray("features");
            if (features == null) {
                features = new JSONArray().put(root);
            }
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject properties = feature.optJSONObject("properties");
                String name = properties != null ? properties.optString("name", null) : null;
                JSONObject geometry = feature.getJSONObject("geometry");
                String type = geometry.getString("type");
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                if (KmlPlacemark.POINT.equals(type)) {
                    List<GeoPoint> point = new ArrayList<>();
                    point.add(new GeoPoint(coordinates.getDouble(1), coordinates.getDouble(0)));
                    mKmlRoot.mItems.add(new KmlPlacemark(name, type, point));
                } else if (KmlPlacemark.LINESTRING.equals(type)) {
                    mKmlRoot.mItems.add(new KmlPlacemark(name, type, geoJsonPoints(coordinates)));
                } else if (KmlPlacemark.POLYGON.equals(type)) {
                    mKmlRoot.mItems.add(new KmlPlacemark(name, type, geoJsonPoints(coordinates.getJSONArray(0))));
                } else if ("MultiPolygon".equals(type)) {
                    for (int p = 0; p < coordinates.length(); p++) {
                        mKmlRoot.mItems.add(new KmlPlacemark(name, KmlPlacemark.POLYGON, geoJsonPoints(coordinates.getJSONArray(p).getJSONArray(0))));
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            Log.e("KmlDocument", "GeoJSON not readable", e);
            return false;
        }
    }

    private static List<GeoPoint> geoJsonPoints(JSONArray positions) throws JSONException {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < positions.length(); i++) {
            JSONArray position = positions.getJSONArray(i);
            points.add(new GeoPoint(position.getDouble(1), position.getDouble(0)));
        }
        return points;
    }

    /**
     * The Placemarks of a KML file with a Point, LineString or Polygon (outer boundary) each.
     */
    public boolean parseKMLFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String name = null;
            String geometry = null;
            // Folders are flattened into the root, and styles, descriptions and extended data are
            // skipped, where the bonus pack keeps the folder tree and those elements.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Placemark".equals(tag)) {
                    name = null;
                    geometry = null;
                } else if ("name".equals(tag)) {
                    name = parser.nextText().trim();
                } else if (KmlPlacemark.POINT.equals(tag) || KmlPlacemark.LINESTRING.equals(tag) || KmlPlacemark.POLYGON.equals(tag)) {
                    if (geometry == null) {
                        geometry = tag;
                    }
                } else if ("coordinates".equals(tag) && geometry != null) {
                    List<GeoPoint> points = new ArrayList<>();
                    for (String tuple : parser.nextText().trim().split("\\s+")) {
                        String[] lonLat = tuple.split(",");
                        // An altitude after longitude and latitude is dropped here, while the
                        // bonus pack keeps it in the point.
                        points.add(new GeoPoint(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
                    }
                    mKmlRoot.mItems.add(new KmlPlacemark(name, geometry, points));
                    geometry = null;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("KmlDocument", "KML not readable: " + file, e);
            return false;
        }
    }

    public boolean saveAsKML(File file) {
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            // Only names and coordinates are written, where the bonus pack also writes styles,
            // descriptions and extended data.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
            for (KmlPlacemark placemark : mKmlRoot.mItems) {
                out.write("<Placemark>\n");
                if (placemark.mName != null) {
                    out.write("<name>" + placemark.mName.replace("&", "&amp;").replace("<", "&lt;") + "</name>\n");
                }
                StringBuilder coordinates = new StringBuilder();
                for (GeoPoint point : placemark.mCoordinates) {
                    coordinates.append(point.getLongitude()).append(',').append(point.getLatitude()).append(' ');
                }
                String open = KmlPlacemark.POLYGON.equals(placemark.mGeometry) ? "<Polygon><outerBoundaryIs><LinearRing>" : "<" + placemark.mGeometry + ">";
                String close = KmlPlacemark.POLYGON.equals(placemark.mGeometry) ? "</LinearRing></outerBoundaryIs></Polygon>" : "</" + placemark.mGeometry + ">";
                out.write(open + "<coordinates>" + coordinates.toString().trim() + "</coordinates>" + close + "\n</Placemark>\n");
            }
            out.write("</Document>\n</kml>\n");
            return true;
        } catch (Exception e) {
            Log.e("KmlDocument", "KML not written: " + file, e);
            return false;
        }
    }

    /** A file of that name in the kml folder of external storage. */
    public File getDefaultPathForAndroid(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), "kml/" + fileName);
    }
}
