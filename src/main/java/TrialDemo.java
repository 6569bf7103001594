/*
 * Holds the trial limits and the text shown once they run out. configure parses a dot-separated
 * setting string, picks one of four modes and stores that mode's limit, using the record store for
 * launch counts or a saved start time, and a TrialCheckThread for the server check. MainCanvas
 * calls isExpired every frame and, once it returns true, shows drawScreen and forwards keys to
 * handleKey, which pages through the wrapped message or returns to the menu. Until configure runs,
 * mode is 0 and isExpired returns false.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

//* This class is used for the trial and the demo versions
public final class TrialDemo {

    /**
     * Mode 1 limit: the trial expires once count, set through setCount, goes above it.
     */
    public static byte limit = 100;
    public static boolean enabled = false; //* Enable or disable trial app/demo
    public static byte count = 1; //* Application count trial app/demo
    /**
     * Active mode: 0 none, 1 count against limit, 2 minutes elapsed, 3 stored launch count, 4
     * server value.
     */
    public static byte mode = 0;
    public static boolean expired = false;
    /**
     * serverValue is written by TrialCheckThread; pageSize is set by drawPage and bounds scrolling
     * in handleKey.
     */
    static int serverValue, pageSize;
    /**
     * Minutes since the epoch, from currentTimeMillis divided by 60000.
     */
    public static int startMinute, durationMinutes, currentMinute;
    public static byte usedCount, maxCount;
    public static String message = "This is a demo version. Please purchase the full version.";
    public static Vector lines = new Vector();
    /**
     * Milliseconds as a decimal string, loaded from the record store for mode 4 and read by
     * TrialCheckThread.
     */
    static String startTime = null;
    static int threshold;
    static String serverUrl;
    /**
     * Index of the page of lines shown, changed by handleKey.
     */
    static byte pageIndex = 0;
    private static RecordStore recordStore;
    private static String storeName;
    /**
     * Copy of the single record: readRms fills these and writeRms saves them.
     */
    private static byte storedCount;
    private static String storedDate;

    //**************************************************************************************************
    private static void setLimitMode(byte lim, boolean enable, byte mod) {
        limit = lim;
        enabled = enable;
        mode = mod;
    }

    //********************************************************
    private static void setTimeMode(int time, int max, byte mod) {
        startMinute = time;
        mode = mod;
        durationMinutes = max;
    }

    //********************************************************    
    private static void setCountMode(byte usedappcount, byte maxlimit, byte mod) {
        usedCount = usedappcount;
        maxCount = maxlimit;
        mode = mod;
    }

    //********************************************************
    static void drawScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Ten lines per page, 15 px apart, starting at (15, 55), so the text sits below the title
        // and above the key hint.
        drawPage(g, getLines(), 10, 15, 15, 55, pageIndex);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Demo Version", 120, 5, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Press FIRE/5", 120, 318, Graphics.BOTTOM | Graphics.HCENTER);
    }

    //-------------------------------------------------------------------------------------
    static void handleKey(int keyEvent) {
        System.out.println("1111111111");
        System.out.println("keyCode==" + keyEvent);
        switch (keyEvent) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                //* Scroll text upwards
                if (pageIndex != 0) {
                    pageIndex--;
                }
                break;
            case -5:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                System.out.println("DEmo.keyPressed");
                MainCanvas.midlet.returnToMenu();
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                //* Scroll text downwards
                if (pageIndex < (getLines().size() - 1) / pageSize) {
                    pageIndex++;
                }
                break;
            default:
                break;
        }
    }

    //-------------------------------------------------------------------------------------
    public static void configure(String setString, String msg, String url) {
        setMessage(msg);
        serverUrl = url;
        if (setString != null) {
            // This setting turns the trial off and leaves mode as it was.
            if (setString.equals("0.0.0.0.0")) {
                enabled = false;
                System.out.println("1111");
                return;
            }
        }
        // The first field is the mode; the loop then strips that many leading fields, so the
        // mode's parameter is the field at index mode. Example: "2.0.30.0.0" loses "2." and "0.",
        // leaving "30.0.0", so mode 2 gets 30 minutes.
        mode = Byte.parseByte(setString.substring(0, setString.indexOf('.')));
        for (byte i = 0; i < mode; i++) {
            setString = setString.substring(setString.indexOf('.') + 1);
        }
        switch (mode) {
            case 1:
                // enabled is passed through unchanged.
                byte lim = Byte.parseByte(setString.substring(0, setString.indexOf('.')));
                setLimitMode(lim, enabled, (byte) 1);
                break;
            case 2:
                System.out.println("1111");
                int max = Integer.parseInt(setString.substring(0, setString.indexOf('.')));
                // Time mode counts from this call, in whole minutes.
                int time = (int) (System.currentTimeMillis() / (1000 * 60));
                setTimeMode(time, max, (byte) 2);
                break;
            case 3:
                byte maxlim = Byte.parseByte(setString.substring(0, setString.indexOf('.')));
                setStoreName("Demo");
                // Reads the stored count, then saves it plus one, so each configure call uses up
                // one run; with a limit of 3, stored counts 0, 1 and 2 pass, and the fourth call
                // sees 3 and is expired.
                byte appcount = loadCount();
                setCountMode(appcount, maxlim, (byte) 3);
                saveCount((byte) (appcount + 1));
                break;
            case 4:
                // Mode 4 parses the whole remainder, so its value must be the last field:
                // "4.0.0.0.5" leaves "5".
                byte maxlim1 = Byte.parseByte(setString.substring(0));
                setStoreName("Demo");
                startTime = loadDate();
                threshold = maxlim1;
                // The check runs on its own thread; until it sets serverValue, isExpired compares
                // the value already there, 0 at first.
                startCheck();
                break;
            default:
                break;
        }
    }

    //*--------------------------------------------------------------------------------
    private static Vector wrapText(String text, int width) {
        // Splits text into lines narrower than width minus 10 pixels in MenuScreen.wrapFont; '^'
        // forces a line break and is dropped, and a space ends a word and stays with it.
        Vector vector = new Vector(0);
        int length = text.length();
        int i = 0;
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        //* Wrap the text.
        while (i < length) {
            char c = text.charAt(i++);
            if (c == '^') {
                vector.addElement(line.toString());
                line.delete(0, line.length());
                continue;
            }
            if (c != ' ') {
                word.append(c);
                continue;
            } //* Break on whitespace
            word.append(c);
            // A word that fits joins the current line; otherwise the line is emitted and the word
            // starts the next one, so a single over-wide word still gets a line of its own.
            if (MenuScreen.wrapFont.stringWidth(line.toString() + word.toString()) < width - 10) {
                line.append(word);
                word.delete(0, word.length());
                continue;
            }
            vector.addElement(line.toString());
            line.delete(0, line.length());
            line.append(word);
            word.delete(0, word.length());
        }
        //* Get the remaining pieces
        if (MenuScreen.wrapFont.stringWidth(line.toString() + word.toString()) < width - 10) {
            if (word.length() > 0 && word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            line.append(word);
            vector.addElement(line.toString());
        } else {
            if (word.length() > 0 && word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            vector.addElement(line.toString());
            vector.addElement(word.toString());
        }
        return vector;
    }

    //*--------------------------------------------------------------------------------
    /**
     * Draws one page of text lines. (x, y) marks the left-top corner of the
     * first line; arrows are drawn when more pages exist above or below.
     *
     * @param itemCount Max count of the lines on one page.
     * @param spacing Vertical space between two lines.
     * @param start Index of the page to draw.
     */
    private static void drawPage(Graphics g, Vector items, int itemCount, int spacing, int x, int y, int start) {
        // Kept so that handleKey can bound scrolling by the same page size.
        pageSize = itemCount;
        //* Draw the fields in the page
        int maxPage = (items.size() - 1) / itemCount;
        int cur = start * itemCount;
        if (cur + itemCount < items.size()) {
            for (int i = cur; i < cur + itemCount; i++) {
                g.drawString(items.elementAt(i).toString(), x, y, Graphics.TOP | Graphics.LEFT);
                y += spacing;
            }
        } else {
            for (int i = cur; i < items.size(); i++) {
                g.drawString(items.elementAt(i).toString(), x, y, Graphics.TOP | Graphics.LEFT);
                y += spacing;
            }
        }
        //* Draw the Scroll bar
        if (maxPage != 0) {
            int s = 0;
            // The first shape, narrowing downward at the bottom centre, shows when a later page
            // exists; the second, narrowing upward just above it, shows when an earlier page
            // exists.
            if (start >= s && start < maxPage) {
                g.fillRect(116, 298, 9, 1);
                g.fillRect(117, 299, 7, 1);
                g.fillRect(118, 300, 5, 1);
                g.fillRect(119, 301, 3, 1);
                g.fillRect(120, 302, 1, 1);
            }
            if (start > s && start <= maxPage) {
                g.fillRect(116, 295, 9, 1);
                g.fillRect(117, 294, 7, 1);
                g.fillRect(118, 293, 5, 1);
                g.fillRect(119, 292, 3, 1);
                g.fillRect(120, 291, 1, 1);
            }
        }
    }

    //------------------------------------------------------------------------------------
    private static void setMessage(String msg) {
        System.out.println("33333333333");
        if (msg != null) {
            message = msg;
        }
        // Wrapped once here at 220 px wide, then reused by drawScreen and handleKey.
        lines = wrapText(message, 220);
        System.out.println("2222222222222");
    }

    //-------------------------------------------------------------------------------------
    private static Vector getLines() {
        return lines;
    }

    /**
     * Returns the value of limit
     *
     * @return value of limit
     */
    public static final byte getLimit() {
        return limit;
    }

    /**
     * Sets the count
     *
     * @param value Count to be set to count
     */
    public static final void setCount(byte value) {
        count = value;
    }

    /**
     * Returns true if limit exceeded
     *
     * @return the boolean value
     */
    public static final boolean isExpired() {

        // Recomputed on every call; with mode 0 or an unknown mode, expired keeps its last value.
        switch (mode) {
            case 1:
                if (count > limit) {
                    expired = true;
                } else {
                    expired = false;
                }
                break;
            case 2:
                // Example: with durationMinutes 30, expiry starts once the minute counter is 30
                // past startMinute.
                currentMinute = (int) (System.currentTimeMillis() / (1000 * 60));
                if (currentMinute - startMinute >= durationMinutes) {
                    expired = true;
                } else {
                    expired = false;
                }
                break;
            case 3:
                if (usedCount >= maxCount) {
                    expired = true;
                } else {
                    expired = false;
                }
                break;
            case 4:
                if (serverValue >= threshold) {
                    expired = true;
                } else {
                    expired = false;
                }
                break;
        }
        return expired;
    }

    //--------------------------------------------------------------------
    private static void setStoreName(String sname) {
        storeName = sname;
    }

    //--------------------------------------------------------------------
    private static void readRms() {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            try {
                // Passing true creates the store if it is absent.
                recordStore = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreNotFoundException e) {
                return;
            }
            //record for info
            if (recordStore.getNumRecords() == 0) {
                storedCount = 0;
                Calendar c = Calendar.getInstance();
                storedDate = "" + c.getTime().getTime();
                return;
            }
            // Record 1 holds an int count followed by a UTF date string, the layout that writeRms
            // produces; the count is cut to a byte.
            byte[] info = recordStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(info);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            storedCount = (byte) dataInputStream.readInt();
            storedDate = dataInputStream.readUTF();
        } catch (Exception e) {
            System.out.println("Error in DemoGame.readRms() = " + e);
        } finally {
            try {
                if (recordStore.getNumRecords() != 0) {
                    byteArrayInputStream.close();
                    dataInputStream.close();
                    System.gc();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println("Error in closing Rms while reading Trial  " + e);
            }
        }
    }

    //------------------------------------------------------------------------------
    private static void writeRms() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            // Deleting first leaves the reopened store empty, so the addRecord branch writes the
            // data as record 1.
            RecordStore.deleteRecordStore(storeName);
            recordStore = RecordStore.openRecordStore(storeName, true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(storedCount);
            // storedDate is written back as last read, so the start time set on an empty store
            // carries over to later runs.
            dataOutputStream.writeUTF(storedDate);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            } else {
                recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            }
        } catch (Exception e) {
            System.out.println("Error in DemoGame.writeRms() = " + e);
        } finally {
            try {
                if (recordStore.getNumRecords() != 0) {
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                    System.gc();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println("Error in closing Rms while writing TrialRMS  " + e);
            }
        }
    }

    //------------------------------------------------------------------------------
    private static void saveCount(byte count) {
        storedCount = count;
        writeRms();
    }

    //------------------------------------------------------------------------------
    private static byte loadCount() {
        readRms();
        return storedCount;
    }

    //------------------------------------------------------------------------------
    private static String loadDate() {
        readRms();
        return storedDate;
    }

    //------------------------------------------------------------------------
    private static void startCheck() {
        // Started without waiting, so configure returns before the server answers.
        TrialCheckThread trialCheckThread = new TrialCheckThread();
        trialCheckThread.start();
    }
}
