// Stand-in for the phone maker's DirectUtils (not served by any registry): hands out a
// DirectGraphics whose fillPolygon blends its ARGB colour by drawing an RGB image with alpha.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                if ((argb >>> 24) == 0) {
                    return;
                }
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    left = Math.min(left, xs[i] + xOffset);
                    right = Math.max(right, xs[i] + xOffset);
                    top = Math.min(top, ys[i] + yOffset);
                    bottom = Math.max(bottom, ys[i] + yOffset);
                }
                int width = right - left, height = bottom - top;
                if (width <= 0 || height <= 0) {
                    return;
                }
                int[] pixels = new int[width * height];
                // Even-odd rule, sampled at each pixel's centre.
                for (int y = 0; y < height; y++) {
                    int py = 2 * (top + y) + 1;
                    for (int x = 0; x < width; x++) {
                        int px = 2 * (left + x) + 1;
                        boolean inside = false;
                        for (int i = 0, j = n - 1; i < n; j = i++) {
                            int yi = 2 * (ys[i] + yOffset), yj = 2 * (ys[j] + yOffset);
                            int xi = 2 * (xs[i] + xOffset), xj = 2 * (xs[j] + xOffset);
                            if ((yi > py) != (yj > py) && px < xi + (long) (xj - xi) * (py - yi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            pixels[y * width + x] = argb;
                        }
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
