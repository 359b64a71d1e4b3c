package mibeto.srv.br.minimundo;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's jobs, driven through MapActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    private MapActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void startShowsThePhotoMapWithOnePinPerAttraction() {
        assertEquals(4, activity.pinView.getChildCount());
        assertEquals(R.drawable.pin, resourceOf(((ImageView) activity.pinView.getChildAt(0)).getDrawable()));
        assertEquals(R.drawable.mapa, resourceOf(activity.photoView.getDrawable()));
        assertEquals(activity.getString(R.string.map), this.<TextView>view(R.id.txtSatellite).getText().toString());
        assertEquals(R.drawable.mapa_desenho_mini, resourceOf(this.<ImageView>view(R.id.imgSatellite).getDrawable()));
        assertNotSame(Typeface.create("monospace", Typeface.NORMAL), Typeface.MONOSPACE);
    }
}
