/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl.hotspots;

/** A spot on the panorama that the user can click. */
public interface PLIHotspot {
    long getIdentifier();
}
