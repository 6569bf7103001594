import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode and reaches the game's classes, which live
 * in the emulator's MIDlet class loader, by reflection.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            CLEAR = -8;

    /**
     * Starts the suite with the shipped JAD, its trial setting and server port replaced; a second
     * start in the same JVM keeps the emulator and its in-memory record stores.
     */
    static MIDlet start(String trialSetting, int port) throws Exception {
        String jad = new String(Files.readAllBytes(new File("src/main/jad/suite.jad").toPath()), "UTF-8")
                .replaceAll("Trial-Setting: .*", "Trial-Setting: " + trialSetting)
                .replace("localhost:8180", "localhost:" + port);
        File file = File.createTempFile("suite", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes("UTF-8"));
        Object common = common();
        if (common == null) {
            Headless.main(new String[] {"--propertiesjad", file.getPath(), "MainMidlet"});
            return MIDletBridge.getCurrentMIDlet();
        }
        Field jadField = common.getClass().getDeclaredField("propertiesJad");
        jadField.setAccessible(true);
        jadField.set(common, file.toURI().toString());
        return restart();
    }

    /** A trial of 30 minutes, which no test outlasts; no server on port 1. */
    static MIDlet start() throws Exception {
        return start("2.0.30.0.0", 1);
    }

    private static Object common() throws Exception {
        Field instance = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
        instance.setAccessible(true);
        return instance.get(null);
    }

    /** Starts the MIDlet again (ending the one running) in the same emulator and record stores. */
    static MIDlet restart() throws Exception {
        common().getClass().getMethod("initMIDlet", boolean.class).invoke(common(), true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static MIDlet running() {
        waitFor(() -> midletOrNull() != null);
        return midletOrNull();
    }

    private static MIDlet midletOrNull() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals("MainMidlet") ? m : null;
    }

    /**
     * True once notifyDestroyed has shown the launcher; a start before that would race the ending
     * MIDlet's launcher.
     */
    static boolean ended() {
        return midletOrNull() == null;
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, running().getClass().getClassLoader());
    }

    static Object get(String className, String field) {
        try {
            Field f = type(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String className, String field) {
        return ((Number) get(className, field)).intValue();
    }

    static Object field(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(String className, String field, Object value) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a static method, or an instance method on target, with int, String or boolean arguments. */
    static Object call(Object target, String className, String method, Object... args) throws Exception {
        for (Method m : type(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Presses and releases a key, then waits until a frame has handled it. */
    static void press(int keyCode) throws Exception {
        final Canvas canvas = (Canvas) Display.getDisplay(running()).getCurrent();
        final Method pressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
        final Method released = canvas.getClass().getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, keyCode);
        released.invoke(canvas, keyCode);
        // A frame latches the press (keysPressed back to 0) and handles it; then one more frame.
        waitFor(() -> {
            try {
                return (Integer) field(canvas, "keysPressed") == 0 || ended();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(60);
    }

    static void press(int... keyCodes) throws Exception {
        for (int k : keyCodes) {
            press(k);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** From the start to the main menu: splash, sound prompt (ON), intro, 5. */
    static void toMenu() throws Exception {
        waitFor(() -> num("MenuScreen", "pageId") == 13);
        press(LEFT_SOFT);
        waitFor(() -> num("MenuScreen", "pageId") == 1);
        press(Canvas.KEY_NUM5);
        waitFor(() -> num("MenuScreen", "pageId") == 2);
    }

    /** Opens the main menu's row (0 START ... 7 EXIT) from the first row. */
    static void openRow(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }
}
