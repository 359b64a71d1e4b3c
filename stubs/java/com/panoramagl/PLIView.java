/*
 * Stand-in for the PanoramaGL renderer (com.panoramagl), which no registry serves here: it keeps
 * what the app gives it and draws nothing.
 */
package com.panoramagl;

/** The view that shows a panorama, handed to the listener. */
public interface PLIView {
}
