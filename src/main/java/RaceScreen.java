import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// TEMPORARY placeholder so the suite compiles; replaced by the real race.
public final class RaceScreen {
    static int screenId;
    static Image[] petalImages;
    static boolean resetPending;
    int frameCount;
    long lastTimeMillis;

    RaceScreen(MainCanvas canvas) throws Exception {
    }

    void update() {
    }

    void paint(Graphics g) {
    }
}
