/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl.structs;

/** A position on the panorama's sphere. */
public class PLPosition {
}
