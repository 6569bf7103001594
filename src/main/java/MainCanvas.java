/*
 * Runs the game loop and routes input and drawing to the active screen. A background thread
 * repaints about every 50 ms; each paint latches the keys gathered by keyPressed and keyReleased,
 * updates the screen chosen by state (0 menu, 1 race, 3 trial notice) and then draws it. The
 * screens, the midlet and the key masks are static, so other classes read them directly.
 * updateStars and drawStars animate 90 falling petals drawn with RaceScreen.petalImages.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable {

    /**
     * Petal positions, one slot per petal; updateStars fills them on first use.
     */
    static int[] randomX = new int[90];
    static int[] randomY = new int[90];
    static int initialized = 0;
    static Random random = new Random(System.currentTimeMillis());
    /**
     * Last raw offset chosen by randomStep, shared across every petal and every call.
     */
    public static int lastOffset = 0;
    //Variables
    Thread loopThread;
    //Variables
    protected static MenuScreen menuScreen;
    protected static MainMidlet midlet;
    protected static RaceScreen raceScreen;
    //Variables
    static int keyStrokes = 0;
    /**
     * Bit masks from keyToFlag: keyStrokes holds keys pressed this frame and keysHeld the keys
     * still down; latchKeys rebuilds both each frame.
     */
    static int keysHeld = 0;
    /**
     * Filled by the key callbacks between frames and cleared in latchKeys.
     */
    int keysPressed = 0;
    int keysReleased = 0;
    /**
     * Chooses the screen: 0 menu, 1 race, 3 trial notice; updateState forces 3 once the trial has
     * expired.
     */
    static int state = 0;
    static boolean wasPlaying = false;
    static byte mode;

    //**************************************************************
    public MainCanvas(MainMidlet m) {
        midlet = m;
        menuScreen = new MenuScreen(this);
        loopThread = new Thread(this);
        loopThread.start();
    }

    public final void showNotify() {
    }

    //**************************************************************
    public final void hideNotify() {
        // When the canvas is hidden during play, a RaceScreen.screenId of 3 is moved to 4.
        if (wasPlaying) {
            if (RaceScreen.screenId == 3) {
                RaceScreen.screenId = 4;
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Order matters: keys are latched before the update so the screen sees this frame's input,
        // and the update runs before drawing.
        latchKeys();
        updateState();
        renderState(graphics);
    }

    //**************************************************************
    private static void renderState(Graphics g) {
        switch (state) {
            case 0:
                menuScreen.drawPage(g);
                break;

            case 1:
                raceScreen.paint(g);
                break;
            case 3:
                TrialDemo.drawScreen(g);
                break;
        }
    }

    //**************************************************************
    public final void run() {
        // The loop stops once loopThread refers to another thread or is set to null.
        while (Thread.currentThread() == loopThread) {
            try {

                long startTime = System.currentTimeMillis();
                // serviceRepaints blocks until paint has run, so timeTaken covers the whole frame;
                // a 30 ms frame sleeps 20 ms, and a 60 ms frame gets sleep(0) so that other
                // threads can run.
                repaint();
                serviceRepaints();
                long timeTaken = System.currentTimeMillis() - startTime;
                long sleepTime = 50 - timeTaken;
                // The theoretical sleep time
                if (sleepTime > 0) {
                    Thread.currentThread().sleep(sleepTime);
                } else {
                    Thread.currentThread().sleep(0);
                }
            } catch (Exception e) {
                System.out.println("Exception in thread run");
            }
        }
    }

    //**************************************************************
    private static void updateState() {

        // Checked every frame, so an expired trial takes over whichever screen is active; state 3
        // has no update here and reacts only to key presses.
        if (TrialDemo.isExpired()) {
            state = 3;
        }

        switch (state) {
            //**************************************************************
            case 0:
                menuScreen.handleInput();
                break;

            //**************************************************************
            case 1:
                raceScreen.update();
                break;


        }
    }

    //**************************************************************
    public static void returnToMenu() {
        midlet.returnToMenu();
    }

    //**************************************************************
    protected final void keyPressed(int keyCode) {
        // Keys without a flag give 0 and leave the mask unchanged, but state 3 still receives the
        // raw code.
        int mask = keyToFlag(keyCode);

        keysPressed |= mask;

        switch (state) {
            case 3:
                TrialDemo.handleKey(keyCode);
                break;
        }
    }

    //**************************************************************
    protected final void keyReleased(int keyCode) {
        int mask = keyToFlag(keyCode);

        keysReleased |= mask;
    }

    //**************************************************************
    private void latchKeys() {
        // keyStrokes holds this frame's presses. keysHeld gains presses and drops releases, so a
        // press and release in the same frame leaves the key not held.
        keyStrokes = keysPressed;
        keysHeld |= keysPressed;
        keysHeld &= ~keysReleased;
        keysPressed = 0;
        keysReleased = 0;
    }

    //**************************************************************
    private static int keyToFlag(int key) {
        // Gives each key its own bit, from bit 0 for KEY_NUM0 to bit 19 for KEY_POUND, so several
        // keys combine in one int; negative codes are device key codes, and unknown keys map to 0.
        switch (key) {
            case KEY_NUM0:
                return 1 << 0;
            case KEY_NUM1:
                return 1 << 1;
            case KEY_NUM2:
                return 1 << 2;
            case KEY_NUM3:
                return 1 << 3;
            case KEY_NUM4:
                return 1 << 4;
            case KEY_NUM5:
                return 1 << 5;
            case KEY_NUM6:
                return 1 << 6;
            case KEY_NUM7:
                return 1 << 7;
            case KEY_NUM8:
                return 1 << 8;
            case KEY_NUM9:
                return 1 << 9;
            case -1:
                return 1 << 10;
            case -2:
                return 1 << 11;
            case -3:
                return 1 << 12;
            case -4:
                return 1 << 13;
            case -5:
                return 1 << 14;
            case -6: // Key press for Left Softkey
                return 1 << 15;
            case -7:
                return 1 << 16;
            case -8:
                return 1 << 17;
            case KEY_STAR:
                return 1 << 18;
            case KEY_POUND:
                return 1 << 19;
            default:
                return 0;
        }
    }
    //*--------------------------------------------------------------------

    protected static void updateStars() {
        // On the first call, places every petal on the top edge at a random x in 0..239.
        if (initialized == 0) {
            initialized = 1;
            for (int i = 0; i < randomX.length; i++) {
                randomX[i] = 0 + Math.abs(random.nextInt()) % (240);
                randomY[i] = 0;
            }
        }

        for (int i = 0; i < randomX.length; i++) {

            // Petals move in four groups by index modulo 4; the result of randomStep is
            // subtracted, so a negative step moves right.
            if (i % 4 == 0) {
                //oscillate left and right
                randomX[i] -= randomStep(-2, 2);
                randomY[i] += 5;
            } else if (i % 4 == 1) {
                //drift right and down
                randomX[i] -= randomStep(0, 3);
                randomY[i] += 3;
            } else if (i % 4 == 2) {
                //drift left and down
                randomX[i] -= randomStep(-3, 0);
                randomY[i] += 4;
            } else if (i % 4 == 3) {
                //drift left and down (but faster and more possibility of moving right)
                randomX[i] -= randomStep(-4, 2);
                randomY[i] += 6;
            }

            // A petal that leaves either side or falls past the bottom restarts at the top at a
            // new random x.
            if (randomX[i] < 0 || randomY[i] > 320 || randomX[i] > 240) {
                randomX[i] = 0 + Math.abs(random.nextInt()) % (240);
                randomY[i] = 0;
            }
        }
    }

    //*---------------------------------------------------------------------------
    protected static void drawStars(Graphics g) {
        for (int i = 0; i < randomX.length; i++) {
            // Petal i uses image i modulo the image count, so the images cycle through the petals.
            g.drawImage(RaceScreen.petalImages[i % RaceScreen.petalImages.length], randomX[i], randomY[i], Graphics.TOP | Graphics.LEFT);
        }
    }

    //*---------------------------------------------------------------------------
    /**
     * Decide the next step for a petal. A random offset within the range is
     * chosen; if it repeats the previous one, it is shifted.
     *
     * @param start Lower bound of the step.
     * @param end Upper bound of the step.
     */
    private static int randomStep(int start, int end) {

        int range = end - start;
        if (range == 0) {
            // start equals end here, so the step is fixed.
            return end;
        }
        // nextInt modulo range+1 lies in -range..range, so its absolute value is 0..range. Example
        // for (-2, 2): range is 4; if temp repeats as 2 it becomes 3, which is at least end, so it
        // drops to 1 and the step returned is -1.
        int temp = Math.abs(random.nextInt() % (range + 1));
        if (temp == lastOffset) {
            if ((temp += (range / 3)) <= 0) {
                temp += (range / 2);
            } else if (temp >= end) {
                temp -= (range / 2);
            }
        }
        lastOffset = temp;
        return start + Math.abs(lastOffset);
    }
}
