/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl;

import android.app.Activity;
import android.view.MotionEvent;

/** Joins the renderer to an activity: the activity's content, its panorama and listener. */
public class PLManager implements PLIView {
    private final Activity activity;
    private PLSphericalPanorama panorama;
    private PLViewListener listener;

    public PLManager(Activity activity) {
        this.activity = activity;
    }

    /** The layout becomes the activity's content, over the (here undrawn) panorama. */
    public void setContentView(int layoutResID) {
        activity.setContentView(layoutResID);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setPanorama(PLSphericalPanorama panorama) {
        this.panorama = panorama;
    }

    public PLViewListener getListener() {
        return listener;
    }

    public void setListener(PLViewListener listener) {
        this.listener = listener;
    }

    /** Every touch is taken as the renderer's, which would turn the camera with it. */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
