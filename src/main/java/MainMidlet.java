import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    static MainCanvas canvas;

    //**************************************************************
    public final void startApp() {
        // The canvas is made once; it sets MainCanvas.midlet, which a failed trial check needs.
        if (canvas == null) {
            canvas = new MainCanvas(this);
            TrialDemo.configure(getAppProperty("Trial-Setting"), getAppProperty("Trial-Message"),
                    getAppProperty("Trial-URL"));
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    //**************************************************************
    public final void pauseApp() {
    }

    //**************************************************************
    public final void destroyApp(boolean unconditional) {
        // Ends MainCanvas.run's loop.
        canvas.loopThread = null;
    }

    //**************************************************************
    /**
     * Stores the score table and settings, then ends the MIDlet.
     */
    public final void returnToMenu() {
        MenuScreen.scoreStore.save();
        destroyApp(true);
        notifyDestroyed();
    }
}
