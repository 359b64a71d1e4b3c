/*
 * Opens the Panorama activity in Robolectric against a StreetViewServer over stubs/server, started
 * in serve and closed in stop for each test, and checks the photo shown, its hotspots, the
 * camera's yaw and pitch, the wait panel and the details pop-up. Photos are told apart by the
 * colour at their centre, compared within a tolerance. Every open or hotspot click is followed by
 * awaitDownload, which polls the main looper until the wait panel or its progress bar is hidden.
 */
package mibeto.srv.br.minimundo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

import streetview.StreetViewServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panorama, with the street-view stand-in serving the photos' placeholder images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaTest {
    /**
     * Expected centre colours of the photos' images in ARGB, checked through near().
     */
    private static final int BLUE = 0xFF1565C0, GREEN = 0xFF2E7D32, RED = 0xFFC62828;
    /**
     * A fresh empty folder per test, for a server that has no image to give.
     */
    @Rule
    public TemporaryFolder emptyFolder = new TemporaryFolder();
    private StreetViewServer server;
    private Panorama activity;

    @Before
    public void serve() throws Exception {
        server = new StreetViewServer(Paths.get("stubs/server"));
    }

    @After
    public void stop() {
        server.close();
    }

    /** Opens the panorama with the extras MapActivity gives it, and waits for the download. */
    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(Panorama.class, intent).setup().get();
        awaitDownload();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), Panorama.class);
    }

    private void awaitDownload() throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar);
        // At most 250 rounds of 20 ms, about five seconds; the loop stops early once the panel or
        // the progress bar is hidden, whether the download succeeded or failed.
        for (int i = 0; i < 250 && activity.waitPanel.getVisibility() == View.VISIBLE
                && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int hotspot) throws InterruptedException {
        // Calls the manager's hotspot listener directly; hotspot numbers start at 1 while the list
        // starts at 0, so click(3) takes get(2).
        activity.plManager.getListener().onDidClickHotspot(activity.plManager,
                activity.panorama.getHotspots().get(hotspot - 1), new CGPoint(), new PLPosition());
        awaitDownload();
    }

    private static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 16, and alpha is ignored;
        // 0xFF1565C0 and 0xFF1A60C8 match, with differences of 5, 5 and 8.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private int shownColour() {
        Bitmap image = activity.panorama.getImage().getBitmap();
        // Only the centre pixel is sampled.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private int hotspotColour(int hotspot) {
        Bitmap image = ((PLHotspot) activity.panorama.getHotspots().get(hotspot - 1)).getImage().getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private float yaw() {
        return activity.panorama.getCamera().getYaw();
    }

    @Test
    public void openShowsTheInitialPhotoWithItsHotspotsAndHidesTheWaitPanel() throws Exception {
        open(intent().putExtra("initialPhoto", 1));
        assertTrue(near(BLUE, shownColour()));
        assertEquals(3, activity.panorama.getHotspots().size());
        // Hotspot identifiers follow list order, 1 to 3.
        for (int i = 1; i <= 3; i++) assertEquals(i, activity.panorama.getHotspots().get(i - 1).getIdentifier());
        assertTrue(near(0xFFFFD600, hotspotColour(1)));
        assertTrue(near(0xFF6A1B9A, hotspotColour(3)));
        // Yaw 10 equals the first photo's horizontal camera position as ParserTest reads it.
        assertEquals(10f, yaw(), 0);
        assertEquals(View.INVISIBLE, activity.waitPanel.getVisibility());
    }

    @Test
    public void withoutAnInitialPhotoTheNearestPhotoToThePointOpens() throws Exception {
        // With no initialPhoto, the point (1300, 900), the station's map position in ParserTest,
        // picks the nearest photo: the red one, facing 120.
        open(intent().putExtra("pointX", 1300f).putExtra("pointY", 900f));
        assertTrue(near(RED, shownColour()));
        assertEquals(120f, yaw(), 0);
    }

    @Test
    public void whenTheImageCannotBeHadTheWaitPanelStaysWithTheNoInternetText() throws Exception {
        // A server over an empty folder makes every image request fail.
        server.close();
        server = new StreetViewServer(emptyFolder.getRoot().toPath());
        open(intent().putExtra("initialPhoto", 1));
        assertEquals(View.VISIBLE, activity.waitPanel.getVisibility());
        assertEquals(activity.getString(R.string.noInternet), ((TextView) activity.findViewById(R.id.txtAlert)).getText().toString());
        // On failure the panel stays up with the no-internet text and the progress bar hidden,
        // which is also what ends awaitDownload's loop.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void navigationHotspotMovesToItsPhotoFacingAwayFromTheOneLeft() throws Exception {
        open(intent().putExtra("initialPhoto", 1));
        click(1);
        assertTrue(near(GREEN, shownColour()));
        assertEquals(1, activity.panorama.getHotspots().size());
        // Arriving from photo 1 the camera faces away from it: 200 + 180 = 380, not reduced modulo
        // 360; pitch is 5.
        assertEquals(200f + 180, yaw(), 0);
        assertEquals(5f, activity.panorama.getCamera().getPitch(), 0);
        assertEquals(View.INVISIBLE, activity.waitPanel.getVisibility());
    }

    @Test
    public void forceLookAtWinsOverFacingAwayForOneMoveOnly() throws Exception {
        open(intent().putExtra("initialPhoto", 3));
        click(1);
        assertTrue(near(BLUE, shownColour()));
        // Hotspot 1 of photo 3 has forceLookAt 300 in ParserTest, so the camera faces 300 instead
        // of away; the next move falls back to facing away, 30 + 180.
        assertEquals(300f, yaw(), 0);
        click(2);
        assertEquals(30f + 180, yaw(), 0);
    }

    @Test
    public void infoHotspotOpensTheAttractionsDetailsWithout360AndBackClosesThemFirst() throws Exception {
        open(intent().putExtra("initialPhoto", 1));
        click(3);
        // The info hotspot opens the same details pop-up as the map, here with the 360 button
        // hidden.
        assertTrue(activity.popupWindow.isShowing());
        View details = activity.popupWindow.getContentView();
        assertEquals("Church", ((TextView) details.findViewById(R.id.txtAttractionName)).getText().toString());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn360).getVisibility());

        // Back first dismisses the pop-up, and only a second back finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.popupWindow.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesGoToThePanoramaManager() throws Exception {
        open(intent().putExtra("initialPhoto", 1));
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent returns true only when something consumed the event, here the
        // panorama manager.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }
}
