/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl;

/** Keeps the angles it is told to look at, in degrees. */
public class PLCamera {
    private float pitch, yaw;

    /**
     * Ignored in this stub; PanoramaGL turns the camera by it.
     */
    public void setRotationSensitivity(float sensitivity) {
    }

    public void setZoomFactor(float zoomFactor) {
    }

    public void lookAt(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }
}
