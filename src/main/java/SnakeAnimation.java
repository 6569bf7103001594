import com.motionstudio.SpriteSet;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a SpriteSet at a time, a frame per update. A repeat of 0 keeps the
 * animation looping; -1 plays it once, after which isFinished() is true.
 */
public class SnakeAnimation {

    SpriteSet sprites;
    int animation;
    int frame;
    int repeat;
    boolean finished;

    //------------------------------------------------------------------------------------
    SnakeAnimation(SpriteSet sprites) {
        this.sprites = sprites;
    }

    //------------------------------------------------------------------------------------
    protected void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
        finished = false;
    }

    //------------------------------------------------------------------------------------
    protected void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    //------------------------------------------------------------------------------------
    /**
     * Moves one frame on, or back when backwards; hold keeps the frame.
     */
    protected void advance(boolean backwards, boolean hold) {
        if (hold || finished) {
            return;
        }
        int count = sprites.getFrameCount(animation);
        frame += backwards ? -1 : 1;
        if (frame >= 0 && frame < count) {
            return;
        }
        // Past either end: a looping animation wraps, a single run stops on its last frame.
        if (repeat == 0) {
            frame = backwards ? count - 1 : 0;
        } else {
            frame = backwards ? 0 : count - 1;
            finished = true;
        }
    }

    //------------------------------------------------------------------------------------
    protected boolean isFinished() {
        return finished;
    }

    //------------------------------------------------------------------------------------
    /**
     * Draws the current frame with its offset from (x, y); mirrored flips it left to right.
     */
    protected void drawAnimation(Graphics g, int x, int y, boolean mirrored) {
        sprites.drawFrame(g, animation, frame, x, y, mirrored);
    }

    //------------------------------------------------------------------------------------
    protected void update() {
        advance(false, false);
    }

    //------------------------------------------------------------------------------------
    protected void paint(Graphics g) {
        drawAnimation(g, 0, 0, false);
    }
}
