/*
 * Drives MapActivity in Robolectric with native graphics and checks the map screen end to end:
 * pins and path over the zoomable PhotoView, the map and satellite switch, pin pop-ups, drawer
 * pages, back navigation, the street button and GPS markers. Each test gets a fresh activity from
 * start(), and restoreLocale puts back the default locale that some tests change. Touches go as
 * MotionEvents through the window's decor view, and the main looper is idled by hand, since
 * Robolectric's paused looper runs posted work only when asked and timed work only under idleFor.
 */
package mibeto.srv.br.minimundo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.panoramagl.ios.structs.CGPoint;

import java.time.Duration;
import java.util.Locale;

import mibeto.srv.br.minimundo.Geo.LatLng;
import mibeto.srv.br.minimundo.Geo.WorldLocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen, driven through MapActivity as the app starts it, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    /**
     * Captured when the instance is built, before any test changes the locale; JUnit builds one
     * instance per test, so each test restores the value it began with.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private ActivityController<MapActivity> controller;
    private MapActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so views are
        // attached before tests read their positions.
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        // Runs the work posted during start-up, so every test begins on a settled screen.
        idle();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric's shadow records the resource id a drawable was loaded from, which lets the
        // tests compare images by resource rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the coordinates are read in
        // the target view's own frame.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched, so nothing may keep a reference to
        // it.
        event.recycle();
    }

    /** Taps the screen where it is and waits out the map's half-second tap check. */
    private void tap(float x, float y) throws InterruptedException {
        // The decor view sits at the window's origin, so screen coordinates from
        // getLocationOnScreen serve directly as its touch coordinates.
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        // A wall-clock sleep, not idleFor, because the timer thread counts real time rather than
        // the looper's clock; 700 ms outlasts the half-second check.
        Thread.sleep(700);
        idle();
    }

    private float[] middleOfPin(int index) {
        View pin = activity.pinView.getChildAt(index);
        int[] at = new int[2];
        pin.getLocationOnScreen(at);
        // Centre of the pin on screen: a 48 by 48 pin whose top-left is at (100, 200) gives (124,
        // 224).
        return new float[]{at[0] + pin.getWidth() / 2f, at[1] + pin.getHeight() / 2f};
    }

    /** Taps the middle of the pin of the attraction at that index and returns the pop-up's view. */
    private View tapPin(int index) throws InterruptedException {
        float[] at = middleOfPin(index);
        tap(at[0], at[1]);
        return awaitPopUp();
    }

    /** Waits for the tap check's pop-up, which a timer thread hands to the main thread. */
    private View awaitPopUp() throws InterruptedException {
        // Polls up to 60 times at 50 ms, about three seconds, idling the looper each round so the
        // pop-up handed over can show; the assertion below fails if it never does.
        for (int i = 0; i < 60 && (activity.popupWindow == null || !activity.popupWindow.isShowing()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.popupWindow.isShowing());
        return activity.popupWindow.getContentView();
    }

    private String loadedUrl(WebView webView) {
        // The last URL passed to loadUrl as Robolectric records it; no page is rendered.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent startedIntent() {
        // Takes the next recorded startActivity intent off the queue, so a second call returns the
        // following one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsThePhotoMapWithOnePinPerAttraction() {
        // The shipped data has four attractions, and each gets one ImageView child in pinView
        // showing R.drawable.pin.
        assertEquals(4, activity.pinView.getChildCount());
        assertEquals(R.drawable.pin, resourceOf(((ImageView) activity.pinView.getChildAt(0)).getDrawable()));
        assertEquals(R.drawable.mapa, resourceOf(activity.photoView.getDrawable()));
        assertEquals(activity.getString(R.string.map), this.<TextView>view(R.id.txtSatellite).getText().toString());
        // At start the photo shows mapa while the switch button offers the other mode, with the
        // map label and the small drawing.
        assertEquals(R.drawable.mapa_desenho_mini, resourceOf(this.<ImageView>view(R.id.imgSatellite).getDrawable()));
        // The monospace family must no longer resolve to Typeface.MONOSPACE, as replacing that
        // static field the way FontsOverride does would leave it.
        assertNotSame(Typeface.create("monospace", Typeface.NORMAL), Typeface.MONOSPACE);
    }

    @Test
    public void dragAndZoomMovePinsAndPathWithTheMap() {
        View pin = activity.pinView.getChildAt(1), other = activity.pinView.getChildAt(2);
        View dot = activity.pathView.getChildAt(0);
        float pinX = pin.getX(), pinY = pin.getY(), dotX = dot.getX();
        // A 60 px drag to the left in two 30 px moves; the pins and the path's first dot must move
        // by the same 60 px and keep their y, so the overlays stay on the image.
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 200, 300);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 170, 300);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 140, 300);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_UP, 140, 300);
        assertEquals(pinX - 60, pin.getX(), 0.5);
        assertEquals(pinY, pin.getY(), 0.5);
        assertEquals(dotX - 60, dot.getX(), 0.5);

        float apart = other.getX() - pin.getX();
        // Doubling the scale must double the horizontal gap between two pins, within a pixel,
        // which shows the pins are scaled with the image and not only shifted.
        activity.photoView.setScale(2f);
        assertEquals(2 * apart, other.getX() - pin.getX(), 1);
    }

    @Test
    public void switchFlipsTheMapImageAndKeepsZoomAndCentre() {
        View button = view(R.id.btnSatellite);
        activity.photoView.setScale(2f);
        // Zoom and pan come first, so the checks below prove the switch keeps a non-default
        // matrix; onDrag moves the image by (-40, -30).
        activity.photoView.getAttacher().onDrag(-40, -30);
        // A copy of the rectangle before the switch, compared by value after it.
        RectF before = new RectF(activity.photoView.getDisplayRect());

        button.performClick();
        assertEquals(R.drawable.mapa_desenho, resourceOf(activity.photoView.getDrawable()));
        assertEquals(activity.getString(R.string.satellite), this.<TextView>view(R.id.txtSatellite).getText().toString());
        assertEquals(R.drawable.mapa_mini, resourceOf(this.<ImageView>view(R.id.imgSatellite).getDrawable()));
        assertEquals(2f, activity.photoView.getScale(), 0.001);
        // RectF compares by value, so the new image must cover exactly the same screen rectangle.
        assertEquals(before, activity.photoView.getDisplayRect());

        button.performClick();
        assertEquals(R.drawable.mapa, resourceOf(activity.photoView.getDrawable()));
        assertEquals(activity.getString(R.string.map), this.<TextView>view(R.id.txtSatellite).getText().toString());
    }

    @Test
    public void tapOnAPinOpensItsDetailsAndATapOnThePageClosesThem() throws Exception {
        // Pin index 1 is the attraction that the shipped data names Church in English.
        View details = tapPin(1);
        assertEquals("Church", ((TextView) details.findViewById(R.id.txtAttractionName)).getText().toString());
        WebView page = details.findViewById(R.id.detailsWebView);
        // Under the default English locale the page comes from html/en/; under pt-BR the next test
        // expects html/ without en.
        assertEquals("file:///android_asset/html/en/attractions/att2.html", loadedUrl(page));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn360).getVisibility());

        // A tap inside the page's WebView must dismiss the pop-up at once, with no idling.
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        touch(page, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void detailsFollowTheLanguageAndTheShow360Rule() throws Exception {
        // Set before the pin is tapped, so the pop-up is built under pt-BR; restoreLocale puts the
        // old default back.
        Locale.setDefault(new Locale("pt", "BR"));
        View details = tapPin(2);
        assertEquals("Estação", ((TextView) details.findViewById(R.id.txtAttractionName)).getText().toString());
        assertEquals("file:///android_asset/html/attractions/att3.html", loadedUrl(details.findViewById(R.id.detailsWebView)));
        // The station's show360 is N in the shipped data, as ParserTest checks, so its 360 button
        // stays hidden.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn360).getVisibility());
    }

    @Test
    public void twoTapsOnAPinThenATouchElsewhereOpenOnePopUpThatBackCloses() throws Exception {
        // Two taps on the same pin 200 ms apart, then a tap on the toolbar, all land before the
        // half-second check runs; the outcome must still be a single pop-up, for Church.
        float[] at = middleOfPin(1);
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(window, MotionEvent.ACTION_UP, at[0], at[1]);
        Thread.sleep(200);
        touch(window, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(window, MotionEvent.ACTION_UP, at[0], at[1]);
        tap(5, 5); // on the toolbar, before the tap check runs
        assertEquals("Church", ((TextView) awaitPopUp().findViewById(R.id.txtAttractionName)).getText().toString());
        // Two view roots: the activity's window and the one pop-up.
        assertEquals(2, WindowManagerGlobal.getInstance().getViewRootNames().length);

        // Back dismisses the pop-up's window and leaves only the activity's root.
        activity.onBackPressed();
        assertEquals(1, WindowManagerGlobal.getInstance().getViewRootNames().length);
    }

    @Test
    public void leavingLeavesNothingToRunOnTheMainThread() {
        // After destruction nothing may stay queued: once eight seconds of looper time have
        // passed, getNextScheduledTaskTime must report Duration.ZERO.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void tapAwayFromThePinsOpensNothing() throws Exception {
        // (5, 200) hits the map where there is no pin, so popupWindow stays null because no pop-up
        // was ever built.
        tap(5, 200);
        assertNull(activity.popupWindow);
    }

    @Test
    public void button360OpensThePanoramaAtTheInitialPhotoOrElseAtThePin() throws Exception {
        tapPin(0).findViewById(R.id.btn360).performClick();
        Intent intent = startedIntent();
        assertEquals(Panorama.class.getName(), intent.getComponent().getClassName());
        // Attraction 0 has initialPhoto 2, so only that photo number is sent.
        assertEquals(2, intent.getIntExtra("initialPhoto", 0));

        activity.popupWindow.dismiss();
        tapPin(1).findViewById(R.id.btn360).performClick();
        intent = startedIntent();
        // Attraction 1 has initialPhoto 0, which counts as none: the intent carries the pin's map
        // position, (1000, 600), instead.
        assertFalse(intent.hasExtra("initialPhoto"));
        assertEquals(1000f, intent.getFloatExtra("pointX", 0), 0);
        assertEquals(600f, intent.getFloatExtra("pointY", 0), 0);
    }

    @Test
    public void draggingTheStreetButtonShowsThePathAndTheDropOpensThePanoramaThere() {
        View street = view(R.id.btnStreet);
        // A MOVE with no DOWN before it is enough to start the drag: the three-dot path appears at
        // once, while the pins hide only after a second of looper time.
        touch(street, MotionEvent.ACTION_MOVE, 150, 250);
        assertEquals(View.VISIBLE, activity.pathView.getVisibility());
        assertEquals(3, activity.pathView.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.pinView.getVisibility());

        touch(street, MotionEvent.ACTION_UP, 150, 250);
        RectF rect = activity.photoView.getDisplayRect();
        // The expected point is the drop minus the image's offset and the fixed 48 and 105,
        // divided by this factor; with rect.left 0 and a factor of 0.5, x 150 gives (150 - 0 - 48)
        // / 0.5 = 204.
        float factor = activity.photoView.getMeasuredHeight() / 1266f;
        Intent intent = startedIntent();
        assertEquals(Panorama.class.getName(), intent.getComponent().getClassName());
        assertEquals((150 - rect.left - 48) / factor, intent.getFloatExtra("pointX", 0), 0.01);
        assertEquals((250 - rect.top - 105) / factor, intent.getFloatExtra("pointY", 0), 0.01);
        // After the drop the button must be back under its bottom-right layout rules, and the pins
        // shown again.
        int[] rules = ((RelativeLayout.LayoutParams) street.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(View.VISIBLE, activity.pinView.getVisibility());
    }

    private void choose(int item) {
        NavigationView drawer = view(R.id.nav_view);
        // performIdentifierAction runs the item as choosing it in the drawer menu would, reaching
        // the navigation listener.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerItemsShowTheirPagesTheMapTheTutorialAndTheWayToThePark() {
        // Items and page names pair by index; each page must show in the WebView over a hidden
        // map, from the English folder while the locale is English.
        int[] items = {R.id.nav_about, R.id.nav_history, R.id.nav_office, R.id.nav_tickets, R.id.nav_contacts, R.id.nav_timetable};
        String[] pages = {"structure", "history", "office", "tickets", "contacts", "times"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals("file:///android_asset/html/en/" + pages[i] + ".html", loadedUrl(activity.webView));
            assertEquals(View.VISIBLE, activity.webView.getVisibility());
            assertEquals(View.INVISIBLE, activity.photoView.getVisibility());
        }
        Locale.setDefault(new Locale("pt", "BR"));
        choose(R.id.nav_about);
        assertEquals("file:///android_asset/html/structure.html", loadedUrl(activity.webView));

        choose(R.id.nav_map);
        assertEquals(View.VISIBLE, activity.photoView.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());

        choose(R.id.nav_tutorial);
        assertEquals(View.VISIBLE, activity.tutorialView.getVisibility());
        // A click anywhere on the tutorial overlay closes it.
        activity.tutorialView.performClick();
        assertEquals(View.INVISIBLE, activity.tutorialView.getVisibility());

        choose(R.id.nav_googleMap);
        Intent intent = startedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The way to the park is handed to the Google Maps app as a navigation intent with fixed
        // coordinates.
        assertEquals("google.navigation:q=-29.3845246,-50.8775647", intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
    }

    @Test
    public void backClosesPopUpThenDrawerThenPageThenLeaves() throws Exception {
        tapPin(1);
        choose(R.id.nav_about);
        DrawerLayout drawer = view(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // Back closes the innermost layer first: the pop-up goes and the drawer stays open.
        activity.onBackPressed();
        assertFalse(activity.popupWindow.isShowing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The drawer closes with an animation, so looper time is advanced before checking; the
        // page under it stays shown.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the drawer's closing, which nothing draws here
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.INVISIBLE, activity.photoView.getVisibility());

        // The next back returns from the page to the map without finishing, and only the back
        // after that finishes.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.photoView.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        // Two seconds of looper time let the simulated fix reach the activity's listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void assertMarkerAt(double latitude, double longitude) {
        // The marker is the fifth child after the four pins and shows R.drawable.point; its
        // top-left must match the WorldLocations point mapped by adjustToView onto the current
        // display.
        assertEquals(5, activity.pinView.getChildCount());
        ImageView marker = (ImageView) activity.pinView.getChildAt(4);
        assertEquals(R.drawable.point, resourceOf(marker.getDrawable()));
        CGPoint at = WorldLocations.adjustToView(WorldLocations.getXYFromLatLng(new LatLng(latitude, longitude)), activity.photoView);
        assertEquals(at.x, marker.getX(), 0.5);
        assertEquals(at.y, marker.getY(), 0.5);
    }

    @Test
    public void gpsFixesInTheParkShowOneMarkerThatFollowsTheMapBesideThePins() throws Exception {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // The activity asks for fine location at start; granting it and calling
        // onRequestPermissionsResult by hand plays the user's answer, after which fixes are
        // expected to arrive.
        assertEquals(fine, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(fine);
        activity.onRequestPermissionsResult(0, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});

        View pin = activity.pinView.getChildAt(1);
        float pinX = pin.getX(), pinY = pin.getY();
        // This fix lies outside the park, so no marker is added.
        fix(-29.3900, -50.8755);
        assertEquals(4, activity.pinView.getChildCount());

        fix(-29.3844, -50.8755);
        assertMarkerAt(-29.3844, -50.8755);
        // A second fix moves the one marker instead of adding another, and the pins stay where
        // they were.
        fix(-29.3846, -50.8752);
        assertMarkerAt(-29.3846, -50.8752);
        assertEquals(pinX, pin.getX(), 0);
        assertEquals(pinY, pin.getY(), 0);

        // The marker must follow the zoom just as the pins do.
        activity.photoView.setScale(2f);
        assertMarkerAt(-29.3846, -50.8752);
        activity.photoView.setScale(1f);
        // With the marker present, tapping the pin must still open its details.
        assertEquals("Church", ((TextView) tapPin(1).findViewById(R.id.txtAttractionName)).getText().toString());
    }
}
