/*
 * Converts between Web Mercator tile numbers and geographic coordinates. Tile corners come from
 * the longitude and latitude formulas. A point is mapped to the tile containing it, with indices
 * clamped to the grid at that zoom.
 */
package nl.albelor.floron.nova.osmdroid;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.BoundingBox;

class TileBoundingBox
{
    private static double tile2lon(int x, int z) {

        // Example: x = 1 at z = 1 gives 1 / 2 * 360 - 180 = 0, the prime meridian.
        return x / Math.pow(2.0, z) * 360.0 - 180;

    }

    private static double tile2lat(int y, int z) {
        // Inverse Mercator: y = 0 gives n = π and a latitude of about 85.05°, the top edge of the
        // grid.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Calculates the geographic bounding box of the given tile.
     *
     * @param x x tile
     * @param y y tile
     * @param z zoom level
     * @return bounding box of the tile.
     */
    public static BoundingBox tile2boundingBox(final int x, final int y, final int z) {

        double north = tile2lat(y, z);
        // Tile rows grow southward, so the south edge is the north edge of row y + 1.
        double south = tile2lat(y + 1, z);
        double west = tile2lon(x, z);
        double east = tile2lon(x + 1, z);
        // The BoundingBox constructor takes the order north, east, south, west.
        return new BoundingBox(north, east, south, west);
    }

    public static MapTile getMapTileNumber(final double lat, final double lon, final int zoom) {

        int xTile = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
        int yTile = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
        if (xTile < 0) {
            xTile = 0;
        }
        // Clamps to the grid: at zoom 2, 1 << 2 = 4, so longitude 180 gives x = 4, which becomes
        // 3.
        if (xTile >= (1 << zoom)) {
            xTile = ((1 << zoom) - 1);
        }
        if (yTile < 0) {
            yTile = 0;
        }
        if (yTile >= (1 << zoom)) {
            yTile = ((1 << zoom) - 1);
        }

        return new MapTile(zoom, xTile, yTile);
    }
}
