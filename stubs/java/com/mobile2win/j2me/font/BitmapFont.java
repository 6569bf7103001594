// Stand-in for the outside bitmap-font library (not served by any registry): draws text from a
// glyph image, each glyph cut out of it by its x, y, width and height.
package com.mobile2win.j2me.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private final Image image;
    private final int lineHeight;
    private final byte[] charMap;
    private final byte[] widthMap;
    private final byte[] heightMap;
    private final int[] glyphX;
    private final int[] glyphY;
    private final int spaceWidth;
    private final int charSpace;
    private final int clipWidth;
    private final int clipHeight;

    /**
     * charMap holds the characters; widthMap, heightMap, glyphX and glyphY give each one's size
     * and place in the image. glyphCount, the image's count of glyphs, is given by the tables'
     * lengths here.
     */
    public BitmapFont(String imagePath, byte lineHeight, byte spaceWidth, byte[] charMap, byte[] widthMap,
            byte[] heightMap, int[] glyphX, int[] glyphY, byte glyphCount, byte charSpace, int clipWidth,
            int clipHeight) {
        try {
            this.image = Image.createImage(imagePath);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot load " + imagePath + ": " + e);
        }
        this.lineHeight = lineHeight;
        this.charMap = charMap;
        this.widthMap = widthMap;
        this.heightMap = heightMap;
        this.glyphX = glyphX;
        this.glyphY = glyphY;
        this.spaceWidth = spaceWidth;
        this.charSpace = charSpace;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    private int indexOf(char c) {
        for (int i = 0; i < charMap.length; i++) {
            if ((char) (charMap[i] & 0xFF) == c) {
                return i;
            }
        }
        return -1;
    }

    private int advance(char c) {
        int i = indexOf(c);
        return i < 0 ? spaceWidth : widthMap[i] + charSpace;
    }

    /**
     * Draws s at the anchor point (TOP or BOTTOM with LEFT, HCENTER or RIGHT). With resetClip the
     * clip is set back to the whole clipWidth x clipHeight screen afterwards.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor, boolean resetClip) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += advance(s.charAt(i));
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int glyph = indexOf(s.charAt(i));
            if (glyph >= 0) {
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(x, y, widthMap[glyph], heightMap[glyph]);
                g.drawImage(image, x - glyphX[glyph], y - glyphY[glyph], Graphics.TOP | Graphics.LEFT);
            }
            x += advance(s.charAt(i));
        }
        if (resetClip) {
            g.setClip(0, 0, clipWidth, clipHeight);
        } else {
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }
}
