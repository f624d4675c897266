/*
 * Represents one 1 by 1 km grid square from its whole-kilometre RD x and y, storing the lower-left
 * corner in metres. The four corners and the centre are converted to Location objects through
 * LocationUtil. All conversions run once at the end of the constructor, so the corner and centre
 * getters are ready on construction and are not recomputed afterwards.
 */
package nl.albelor.floron.nova.model.common;

import android.location.Location;

import nl.albelor.floron.nova.util.LocationUtil;

/**
 * Klasse waarmee de x&y coord. van een kmhok (1 x 1 km) in het RD-stelsel
 * kunnen worden uitgelezen, en waarvan de hoekpunten en het middelpunt
 * worden vertaald naar WGS84.
 */
public class Kmhok {

    // Coordinaten zijn met linksonder als locatiepunt!!
    private RDLocatie rdLocatieKmhok;
    /**
     * Corners follow the RD axes: bottom is the lower y and left the lower x. The centre is offset
     * 500 m on both axes.
     */
    private Location bottomLeftCorner, bottomRightCorner, topRightCorner, topLeftCorner, center;

    public Kmhok(long x, long y) {
        this.rdLocatieKmhok = new RDLocatie();

        // RD x goes into the longitude and y into the latitude of RDLocatie. Whole kilometres
        // times 1000 give metres, so (155, 463) becomes (155000, 463000), the square's lower-left
        // corner. The cast applies to the argument before the multiplication, so the product uses
        // int arithmetic.
        this.rdLocatieKmhok.setLongitude((int) x *1000);
        this.rdLocatieKmhok.setLatitude((int) y * 1000);

        // Must come after both coordinates are set, because every conversion reads them.
        setWSG84CornerCoordinates();
    }

    /**
     * Returns the stored object itself; changing its coordinates afterwards does not update the
     * corner and centre Locations.
     */
    public RDLocatie getRdLocatieKmhok() {
        return rdLocatieKmhok;
    }

    public Location getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    private void setBottomLeftCorner(Location bottomLeftCorner) {
        this.bottomLeftCorner = bottomLeftCorner;
    }

    public Location getBottomRightCorner() {
        return bottomRightCorner;
    }

    private void setBottomRightCorner(Location bottomRightCorner) {
        this.bottomRightCorner = bottomRightCorner;
    }

    public Location getTopRightCorner() {
        return topRightCorner;
    }

    private void setTopRightCorner(Location topRightCorner) {
        this.topRightCorner = topRightCorner;
    }

    public Location getTopLeftCorner() {
        return topLeftCorner;
    }

    private void setTopLeftCorner(Location topLeftCorner) {
        this.topLeftCorner = topLeftCorner;
    }

    public Location getCenter() {
        return center;
    }

    private void setCenter(Location center) {
        this.center = center;
    }

    /**
     * Adds 1000 m to x for the right corners and 1000 m to y for the top corners. Continuing the
     * example, top-right is converted from (156000, 464000) and the centre from (155500, 463500).
     */
    private void setWSG84CornerCoordinates() {
        setBottomLeftCorner(LocationUtil.convertDutchGridtoWSG84(rdLocatieKmhok.getLongitude(),
                                                                 rdLocatieKmhok.getLatitude()));

        setBottomRightCorner(LocationUtil.convertDutchGridtoWSG84((rdLocatieKmhok.getLongitude())
                                                                      +1000,
                                                                  rdLocatieKmhok.getLatitude()));

        setTopRightCorner(LocationUtil.convertDutchGridtoWSG84((rdLocatieKmhok.getLongitude())
                                                                   +1000,
                                                               (rdLocatieKmhok.getLatitude())
                                                                   +1000));

        setTopLeftCorner(LocationUtil.convertDutchGridtoWSG84(rdLocatieKmhok.getLongitude(),
                                                              (rdLocatieKmhok.getLatitude())
                                                                   +1000));

        setCenter(LocationUtil.convertDutchGridtoWSG84((rdLocatieKmhok.getLongitude())
                                                                   +500,
                                                       (rdLocatieKmhok.getLatitude())
                                                               +500));
    }
}
