// Stand-in for the outside animation library's loader (not served by any registry). The frame
// table (.anu) is this stand-in's own format, big-endian shorts: the animation count, then for
// each animation its frame count and for each frame x, y, width, height, offset x, offset y.
package com.motionstudio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Animation extends SpriteSet {

    /** The flag (false from every caller) asks for the frames as cut; this stand-in has no other mode. */
    public Animation(String tablePath, Image sheet, boolean flag) throws IOException {
        this.sheet = sheet;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(tablePath));
        frames = new short[in.readShort()][];
        for (int a = 0; a < frames.length; a++) {
            frames[a] = new short[in.readShort() * 6];
            for (int i = 0; i < frames[a].length; i++) {
                frames[a][i] = in.readShort();
            }
        }
        in.close();
    }
}
