/*
 * Maps GPS positions onto pixels of a fixed image through four hard-coded reference corners.
 * inRange checks a position against the box the corners span. getXYFromLatLng turns a position
 * into image pixels from its distance and angle at ponto1, and adjustToView moves that point into
 * PhotoView coordinates. All methods are static and share the corner and size fields.
 */
package mibeto.srv.br.minimundo.Geo;

import android.graphics.RectF;
import android.util.Log;

import com.github.chrisbanes.photoview.PhotoView;
import com.panoramagl.ios.structs.CGPoint;

public class WorldLocations {
    private static final String TAG = "WorldLocations";
    /**
     * Corners in degrees: inRange takes ponto1 and ponto3 as the upper and lower latitude limits,
     * and ponto2 and ponto4 as the lower and upper longitude limits.
     */
    static LatLng ponto1 = new LatLng(-29.383881, -50.875437);
    static LatLng ponto2 = new LatLng(-29.38416, -50.876004);
    static LatLng ponto3 = new LatLng(-29.385045, -50.875308);
    static LatLng ponto4 = new LatLng(-29.38485, -50.874908);

    /**
     * Pixel size of the image; getXYFromLatLng uses its diagonal and adjustToView uses maxY.
     */
    static double maxX = 2000;
    public static double maxY = 1266;

    /**
     * Limits are inclusive, so a point exactly on an edge counts as in range.
     */
    public static boolean inRange( LatLng position ){
        if( position.longitude >= ponto2.longitude && position.longitude <= ponto4.longitude ){
            if( position.latitude <= ponto1.latitude && position.latitude >= ponto3.latitude  )
                return true;
            else
                return false;
        }else
            return false;
    }


    public static CGPoint getXYFromLatLng( LatLng position ){
        double a, b, ab, ac, bc, ad, bd, ae, be, ce, hip, cos, sen, prop;

        a = ponto1.latitude;
        b = ponto2.latitude;

        ab = Math.sqrt( Math.pow( ponto1.latitude - ponto2.latitude ,2) +  Math.pow( ponto1.longitude - ponto2.longitude ,2)  );
        ac = Math.sqrt( Math.pow( ponto1.latitude - ponto3.latitude ,2) +  Math.pow( ponto3.longitude - ponto1.longitude ,2)  );
        bc = Math.sqrt( Math.pow( ponto2.latitude - ponto3.latitude ,2) +  Math.pow( ponto2.longitude - ponto3.longitude ,2)  );
        ad = Math.sqrt( Math.pow( ponto1.latitude - ponto4.latitude ,2) +  Math.pow( ponto1.longitude - ponto4.longitude ,2) );
        bd = Math.sqrt( Math.pow( ponto3.latitude - ponto4.latitude ,2) +  Math.pow( ponto3.longitude - ponto4.longitude ,2) );
        ae = Math.sqrt( Math.pow( position.latitude - ponto1.latitude ,2) +  Math.pow( ponto1.longitude - position.longitude ,2) );
        be = Math.sqrt( Math.pow( position.latitude - ponto2.latitude ,2) +  Math.pow( position.longitude - ponto2.longitude ,2) );
        ce = Math.sqrt( Math.pow( position.latitude - ponto3.latitude ,2) +  Math.pow( position.longitude - ponto3.longitude ,2) );
        hip = Math.sqrt( Math.pow(position.latitude - ponto4.latitude ,2) +  Math.pow( position.longitude - ponto4.longitude ,2) );


        // law of cosines: angle at ponto1 between ponto2 and the position
        cos = ( Math.pow(ae,2) + Math.pow(ab,2)  - Math.pow(be,2) ) / ( 2 * ab * ae);

        // The angle lies between 0 and 180 degrees, so its sine is never negative: at cos = 0.6
        // it is 0.8.
        sen = Math.sin(Math.acos(cos));

        // hip now becomes the pixel diagonal, sqrt(2000² + 1266²), about 2367.
        hip = Math.sqrt( Math.pow(maxX,2) + Math.pow( maxY, 2 )  );

        // scale the image diagonal by the distance ratio to ponto1
        prop = ae / ac;
        Log.d( TAG, "Proporcao:" + prop );

        // For example, prop 0.5 with sen 0.8 and cos 0.6 gives 1183.5 * 0.8 = 946.8 and 1183.5 *
        // 0.6 = 710.1, which truncate to (946, 710). A position equal to ponto1 makes ae zero and
        // cos NaN, and the int casts turn NaN into 0.
        CGPoint ponto = CGPoint.CGPointMake( (int) ((prop * hip ) * sen),(int) ((prop * hip ) * cos ) );

        Log.d( TAG, "Proporcao:" + prop + "Ponto:" + ponto.x +" x " + ponto.y  );
        Log.d( TAG, "cos:" + cos + "sen:" +sen );


        return ponto;
    }


    /**
     * Returns a new LatLng holding start minus stop for each component.
     */
    public static LatLng getDiff( LatLng start, LatLng stop ){
        LatLng diff = new LatLng( 0, 0 );

        diff.latitude = start.latitude - stop.latitude;
        diff.longitude = start.longitude - stop.longitude ;

        return  diff;
    }

    public static CGPoint adjustToView( CGPoint point, PhotoView view ){
        CGPoint result = CGPoint.CGPointMake( 0, 0 );

        float width = view.getMeasuredWidth();
        float height = view.getMeasuredHeight();

        float scale = view.getScale();

        // Scales image pixels to view pixels: a height of 633 at zoom 2 gives 633 / 1266 * 2 =
        // 1.0. Before the view is measured its height is 0, so every point lands on the display
        // rect's corner.
        float ajuste = ( (height / (float) maxY)* scale);

        RectF rect = view.getDisplayRect();

        result.x = (point.x * ajuste) + rect.left;
        result.y = (point.y * ajuste) + rect.top;

        return result;
    }

}
