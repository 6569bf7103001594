// Stand-in for the phone maker's DirectGraphics interface (not served by any registry):
// only the member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Fills the polygon of n points (xs[i] + xOffset, ys[i] + yOffset) with an ARGB colour. */
    void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb);
}
