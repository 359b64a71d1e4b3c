package mibeto.srv.br.minimundo.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font of the assets in place of one of Typeface's default typefaces, so that every text
 * drawn with that default afterwards uses the asset's font.
 */
public class FontsOverride {
    private static final String TAG = "FontsOverride";

    /**
     * A name that is not a field of Typeface is logged and skipped, leaving that default as it
     * was.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The field is static, so null stands for the instance.
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "Default font not replaced: " + staticTypefaceFieldName, e);
        }
    }
}
