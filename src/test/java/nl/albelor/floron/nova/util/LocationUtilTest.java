/*
 * Converts WGS84 positions to the Dutch RD grid on SDK 35. The first case follows how a GPS fix is
 * stored on an observation: from the instance converter's getLocRD, RD x comes from the longitude
 * field and RD y from the latitude field. It checks that these values and the accuracy arrive
 * rounded. The second case uses the static converter for a map position and checks it within 500
 * m.
 */
package nl.albelor.floron.nova.util;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.albelor.floron.nova.model.common.RDLocatie;
import nl.albelor.floron.nova.model.domain.Waarneming;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocationUtilTest {

    @Test
    public void waarnemingKrijgtRdPositieVanGpsLocatie() {
        Location amersfoort = new Location("gps");
        amersfoort.setLatitude(52.1551744);
        amersfoort.setLongitude(5.38720621);
        amersfoort.setAccuracy(7.6f);
        LocationUtil locationUtil = new LocationUtil();
        // The result is kept in the instance and read back through getLocRD, so the conversion has
        // to run before those getters are used.
        locationUtil.convertWSG84toDutchGrid(amersfoort);

        // As waarnemingSetLocationAndTime stores a GPS position.
        Waarneming waarneming = new Waarneming();
        waarneming.setRdx(locationUtil.getLocRD().getLongitude());
        waarneming.setRdy(locationUtil.getLocRD().getLatitude());
        waarneming.setNauwkeurigheid(locationUtil.getLocRD().getAccuracy());
        // The coordinates come out as whole metres, and the accuracy of 7.6 m comes back as 8.
        assertEquals(155000, waarneming.getRdx());
        assertEquals(463000, waarneming.getRdy());
        assertEquals(8, waarneming.getNauwkeurigheid());

        // A position placed on the map goes through getX and getY; Groningen lies near RD 233900/582100.
        Location groningen = new Location("kaart");
        groningen.setLatitude(53.2194);
        groningen.setLongitude(6.5665);
        RDLocatie rd = LocationUtil.convertWSG84toDutchGridStatic(groningen);
        // The third argument is the tolerance, so anything within 500 m of the expected point
        // passes.
        assertEquals(233900, rd.getX(), 500);
        assertEquals(582100, rd.getY(), 500);
    }
}
