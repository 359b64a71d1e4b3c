/*
 * Starts the app as a device would, inside Robolectric with native graphics, and saves a picture
 * of its first screen. The StreetViewServer serving stubs/server is opened in try-with-resources,
 * so it stays up while the activity runs and is closed afterwards even when a step throws. The
 * launcher is found through the package manager's launch intent, so the activity the manifest
 * marks as launcher is the one started.
 */
package mibeto.srv.br.minimundo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import streetview.StreetViewServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by name (mvn test -Dtest=AppLauncher): does the host's part only. With the
 * street-view stand-in serving, it launches the manifest's launcher activity in Robolectric and
 * saves a picture of its window to target/map-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        try (StreetViewServer server = new StreetViewServer(Paths.get("stubs/server"))) {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when no activity is marked as launcher, which
            // ends the run with a NullPointerException here; a component that is not an Activity
            // fails in asSubclass with ClassCastException.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // setup() takes the activity to resumed and visible, and idling the main looper then
            // runs posted work so the picture shows a settled screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a width or height of zero would
            // make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/map-screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getSimpleName() + "; its screen: target/map-screen.png");
        }
    }
}
