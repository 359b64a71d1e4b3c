/*
 * Reads the attraction and photo lists that AttractionParser and PhotoParser build from the
 * shipped data through the Robolectric application context, and checks field values against that
 * data. List indexes follow the order of the data, so reordering it changes which element each
 * assertion hits.
 */
package mibeto.srv.br.minimundo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import mibeto.srv.br.minimundo.Data.Attraction;
import mibeto.srv.br.minimundo.Data.Hotspot;
import mibeto.srv.br.minimundo.Data.Photo;
import mibeto.srv.br.minimundo.Parser.AttractionParser;
import mibeto.srv.br.minimundo.Parser.PhotoParser;

import static org.junit.Assert.assertEquals;

/** The parsers on the shipped data, which the map and the panorama read. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    @Test
    public void attractionsAreReadWithEveryTag() {
        ArrayList<Attraction> attractions = AttractionParser.getAttractions(RuntimeEnvironment.getApplication());
        assertEquals(4, attractions.size());
        // The third attraction, the station with identifier 3, is checked field by field: names in
        // both languages, map position, and island and show360 kept as strings.
        Attraction station = attractions.get(2);
        assertEquals(3, station.identifier);
        assertEquals("Estação", station.name);
        assertEquals("Railway station", station.name_en);
        assertEquals(1300, station.posX);
        assertEquals(900, station.posY);
        // initialPhoto is 0 here and 2 for the first attraction, the two cases MapActivityTest's
        // 360 button relies on.
        assertEquals(0, station.initialPhoto);
        assertEquals("2", station.island);
        assertEquals("N", station.show360);
        assertEquals(2, attractions.get(0).initialPhoto);
    }

    @Test
    public void photosAreReadWithTheirHotspotsAndAnEmptyCoordinateStaysZero() {
        ArrayList<Photo> photos = PhotoParser.getPhotos(RuntimeEnvironment.getApplication());
        assertEquals(4, photos.size());
        Photo first = photos.get(0);
        assertEquals("p01", first.origem);
        assertEquals(10, first.cameraPositionHorizontal);
        // For photos, latitude and longitude hold map coordinates such as 640 and 980, not
        // degrees.
        assertEquals(640.0, first.latitude, 0);
        assertEquals(980.0, first.longitude, 0);
        assertEquals(3, first.hotspots.size());
        Hotspot info = first.hotspots.get(2);
        // This is photo 1's third hotspot, the one PanoramaTest clicks to open Church's details.
        assertEquals(2, info.spotType);
        assertEquals(2, info.target);
        assertEquals(20, info.horizontalPosition);
        assertEquals(300, photos.get(2).hotspots.get(0).forceLookAt);

        // The fourth photo's coordinates are empty in the data, and the parser leaves them at 0.0
        // instead of failing.
        Photo unplaced = photos.get(3);
        assertEquals(0.0, unplaced.latitude, 0);
        assertEquals(0.0, unplaced.longitude, 0);
        assertEquals(1, unplaced.hotspots.size());
    }
}
