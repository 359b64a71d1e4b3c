/*
 * Checks WorldLocations' mapping from latitude and longitude to map pixels and its park-boundary
 * test, using the class's own corner points rather than fixed coordinates, so the checks follow
 * any change to those points.
 */
package mibeto.srv.br.minimundo.Geo;

import com.panoramagl.ios.structs.CGPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Where a GPS position lands on the map, and when it counts as in the park. */
@RunWith(RobolectricTestRunner.class)
public class WorldLocationsTest {
    @Test
    public void positionsLandWhereTheGeometryPutsThem() {
        assertEquals(0f, WorldLocations.getXYFromLatLng(WorldLocations.ponto2).x, 0);

        // ponto1 plus the edge to ponto2 turned by 45 degrees
        double dLat = WorldLocations.ponto2.latitude - WorldLocations.ponto1.latitude;
        double dLng = WorldLocations.ponto2.longitude - WorldLocations.ponto1.longitude;
        // sqrt(0.5) is both the cosine and the sine of 45 degrees, so ((dLat - dLng), (dLat +
        // dLng)) times it is the edge vector (dLat, dLng) turned by 45 degrees.
        double turn = Math.sqrt(0.5);
        CGPoint point = WorldLocations.getXYFromLatLng(new LatLng(
                WorldLocations.ponto1.latitude + (dLat - dLng) * turn,
                WorldLocations.ponto1.longitude + (dLat + dLng) * turn));
        // A point turned halfway between the two axes must land on the diagonal: x equal to y
        // within one pixel, and y clearly away from zero.
        assertTrue(point.y > 100);
        assertEquals(point.y, point.x, 1);
    }

    @Test
    public void inRangeHoldsUpToEveryEdge() {
        // ponto1 and ponto3 act as the north and south limits and ponto2 and ponto4 as the west
        // and east ones; inRange must include each limit itself and reject a step of 0.00001
        // degrees past it.
        double west = WorldLocations.ponto2.longitude, east = WorldLocations.ponto4.longitude;
        double north = WorldLocations.ponto1.latitude, south = WorldLocations.ponto3.latitude;
        double step = 0.00001;
        assertTrue(WorldLocations.inRange(new LatLng(north, west)));
        assertTrue(WorldLocations.inRange(new LatLng(south, east)));
        assertFalse(WorldLocations.inRange(new LatLng(north + step, west)));
        assertFalse(WorldLocations.inRange(new LatLng(south - step, east)));
        assertFalse(WorldLocations.inRange(new LatLng(north, west - step)));
        assertFalse(WorldLocations.inRange(new LatLng(south, east + step)));
    }
}
