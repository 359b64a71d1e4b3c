/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl;

import com.panoramagl.hotspots.PLIHotspot;

import java.util.ArrayList;
import java.util.List;

/** One spherical image with its hotspots, seen through a camera. */
public class PLSphericalPanorama {
    private final PLCamera camera = new PLCamera();
    private final List<PLIHotspot> hotspots = new ArrayList<>();
    private PLImage image;

    public PLCamera getCamera() {
        return camera;
    }

    public PLImage getImage() {
        return image;
    }

    public void setImage(PLImage image) {
        this.image = image;
    }

    public List<PLIHotspot> getHotspots() {
        return hotspots;
    }

    public void addHotspot(PLIHotspot hotspot) {
        hotspots.add(hotspot);
    }

    public void removeAllHotspots() {
        hotspots.clear();
    }
}
