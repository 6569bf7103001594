// Stand-in for the outside animation library's frame set (not served by any registry): frames cut
// from one sprite sheet, grouped in animations.
package com.motionstudio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {

    protected Image sheet;
    /** frames[animation][6 * frame ...]: x, y, width, height in the sheet, then the draw offset x, y. */
    protected short[][] frames;

    public int getFrameCount(int animation) {
        return frames[animation].length / 6;
    }

    /** Draws a frame with its offset from (x, y); mirrored flips it left to right. */
    public void drawFrame(Graphics g, int animation, int frame, int x, int y, boolean mirrored) {
        short[] f = frames[animation];
        int i = frame * 6;
        g.drawRegion(sheet, f[i], f[i + 1], f[i + 2], f[i + 3], mirrored ? 2 : 0, x + f[i + 4], y + f[i + 5],
                Graphics.TOP | Graphics.LEFT);
    }
}
