/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

/** An image at a vertical (atv) and horizontal (ath) angle of the panorama, in degrees. */
public class PLHotspot implements PLIHotspot {
    private final long identifier;
    private final PLImage image;

    /**
     * The angles and size are dropped in this stub; PanoramaGL places and sizes the hotspot by
     * them.
     */
    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
        this.identifier = identifier;
        this.image = image;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    public PLImage getImage() {
        return image;
    }
}
