/*
 * Plays a sequence of animations on the 240x320 screen: paint clips to the screen and draws the
 * current animation, and update advances it each frame according to state, which setState keeps
 * equal to the animation index. States 0 to 17 advance with a repeat value of 0; states 18 and 19
 * advance with -1 and hand over to state 17 once isFinished reports true.
 */
import com.motionstudio.SpriteSet;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends SnakeAnimation {

    int state;
    public static int selected = 0;
    /**
     * Captured from the static selected when the object is built; paint compares the two to choose
     * drawAnimation's last argument.
     */
    int lastSelected = selected;

    //------------------------------------------------------------------------------------
    IntroScreen(SpriteSet mainSprites) {
        super(mainSprites);
    }

    //-----------------------------------------------------------------------------------
    protected final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);



        drawAnimation(g, 0, 0, lastSelected != selected);

        g.setClip(0, 0, 240, 320);
    }

    //------------------------------------------------------------------------------------
    protected final void update() {

        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                setRepeat(0);
                advance(false, false);
                break;

            case 18:
            case 19:
                setRepeat(-1);
                advance(false, false);

                if (isFinished()) {
                    setState(17);
                }
                break;
        }
    }

    //-------------------------------------------------------------------------------------------
    protected final void setState(int state) {

        this.state = state;
        setAnimation(state);

    }   
}
