/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl.ios.structs;

/** A point with real coordinates. */
public class CGPoint {
    public float x, y;

    public static CGPoint CGPointMake(float x, float y) {
        CGPoint point = new CGPoint();
        point.x = x;
        point.y = y;
        return point;
    }
}
