/*
 * Runs the game's front-end menu as a page state machine. setPage stores the page number in pageId
 * and prepares what that page needs: images, bitmap fonts and wrapped text. drawPage renders the
 * current page each frame, and handleInput acts on the key bitmask in MainCanvas.keyStrokes.
 * Nearly all state is static and shared between these methods, including the page, menu selection,
 * scroll page, typed name and score flags. submitScore ranks a finished score in the local
 * ScoreStore and opens name entry when it places. The hall-of-fame page starts a NetworkTask, and
 * loadScores turns a '~'-separated result into the table and marks it loaded. drawScrollList
 * records the lines per page that handleInput later divides by, so a text page has to be drawn
 * before its scroll keys are handled.
 */
import com.mobile2win.j2me.font.BitmapFont;
import com.mobile2win.j2me.sound.SoundPlayer;
import com.motionstudio.Animation;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * With scoreLoaded this picks what the hall-of-fame page shows. Both false shows the
     * description, fetchingScore alone shows the waiting text and leads to the download, and both
     * true shows the table. The left key sets it and BACK clears it.
     */
    protected static boolean  fetchingScore;
    /**
     * Set when drawPage starts NetworkTask(0), so the waiting frames of page 7 start the task once
     * per visit; cleared with the other fetch flags on BACK.
     */
    protected static boolean  scoreFetchStarted;
    /**
     * Set by loadScores once it has refilled topNames and topScores.
     */
    protected static boolean  scoreLoaded;
    /**
     * 0 splash, 1 intro, 2 main menu, 3 story, 4 controls, 5 sound settings, 6 top score, 7 hall
     * of fame, 8 about, 9 exit prompt, 11 name entry, 12 score submission prompt, 13 sound on/off
     * prompt. The value 10 is only an action in setPage and is never stored.
     */
    protected static int      pageId;
    /**
     * Copied into scoreStore.pending when exit is confirmed on page 9.
     */
    protected static int      pendingValue;
    /**
     * Score handed to submitScore, saved together with the typed name when page 11 is confirmed.
     */
    protected static int      playerScore;
    /**
     * Rank from scoreStore.findPosition; -1 means the score did not place and name entry is
     * skipped.
     */
    static int                playerPosition;
    /**
     * Index into menuItems, kept between 0 and menuItems.length - 1 by handleInput, and reset to 0
     * when a submitted score does not place.
     */
    static int                menuSelection = 0;

    /**
     * Counted up once per handleInput call on the splash page, and reset when the splash ends,
     * when the intro is left and when page 2 is opened.
     */
    static int                frameTimer    = 0;
    /**
     * Frames drawn on page 7 since the fetch was requested; cleared on BACK.
     */
    static int                fetchDelay;
    /**
     * Multi-tap window for name entry: set to 20 on each digit key and counted down once per drawn
     * frame. At 0, pressing the same key again appends a new character instead of changing the
     * last one.
     */
    static int                nameCharTimer = 20;
    /**
     * Digit key (0 to 9) that produced the last character on the name page.
     */
    static int                lastKeyIndex;
    /**
     * Position in that key's keyChars array of the character now at the end of nameBuffer.
     */
    static int                charIndex     = 0;
    /**
     * Current page of the text list, starting at 0; drawScrollList starts at line listScroll *
     * itemsPerPage.
     */
    static int                listScroll;
    /**
     * Lines per page, written by every drawScrollList call: 10 for story, controls and submission,
     * 14 for about. handleInput divides by it to find the last page.
     */
    static int                itemsPerPage;
    /**
     * Y of the next line while drawScrollList runs; afterwards it is one step below the last line
     * drawn.
     */
    static int                listTop;
    /**
     * Pixel offset changed by adjustScroll and held between -scrollLimit and 0.
     */
    static int                scrollOffset;
    static int                scrollLimit;

    /**
     * Order matches the selection switch in handleInput. drawMenu overwrites entry 0 after a race,
     * and because the array is static the new label stays for later visits.
     */
    private static String[]   menuItems    = { "START","STORY",
            "CONTROLS", "SOUND SETTINGS", "TOP SCORE",
            "HALL OF FAME", "ABOUT", "EXIT" };
    
    /**
     * Hall-of-fame rows, at most ten, refilled by loadScores; "empty" and "--" mark rows with no
     * data.
     */
    private static String[] topNames = {"empty", "empty", "empty","empty","empty", "empty", "empty","empty","empty", "empty"};
    private static String[] topScores = {"--", "--", "--", "--","--", "--", "--","--", "--", "--"};

    /**
     * Parallel to soundTypes by index and handed to SoundPlayer; menu pages select index 0 on
     * every frame.
     */
    protected static String[] soundFiles = { "/sound/intro.amr", 
    		"/sound/win_race.amr", "/sound/coconut.amr" };
    protected static String[] soundTypes =  { "audio/amr",
    		"audio/amr", "audio/amr"};
    
    protected static String   enteredName;
    /**
     * Lines of the current text page, replaced by a fresh wrapText result each time setPage opens
     * a text page.
     */
    static Vector             textLines;
    /**
     * Name being typed on page 11; the append rule in handleInput stops it at six characters.
     */
    private static StringBuffer nameBuffer;
    private static MainCanvas gameRef;
    /**
     * Task started either for the hall-of-fame download (argument 0) or for score submission
     * (argument 1); the reference is dropped when page 7 is left with BACK.
     */
    private static NetworkTask networkThread;
    protected static Image    logoImage;
    protected static Image    introImage;
    protected static Image    pressJoystickImage;
    protected static Image    pageUpImage;
    protected static Image    pageDownImage;
    protected static Image    backgroundImage;
    protected static Image    volumeImage;
    /**
     * Pixels added to the highlight's position so it starts where the previous item was and slides
     * to the new one. handleInput sets it to plus or minus 30, and drawMenu halves it each frame.
     */
    static int                selectorOffset;
    protected static ScoreStore scoreStore;
    protected static BitmapFont [] fonts;
    protected static SoundPlayer soundPlayer;
    /**
     * Multi-tap tables for name entry, one per keypad digit, indexed by charIndex; repeated
     * presses of the same key walk through the array and wrap to the start.
     */
    public static final char[] keyChars0;
    public static final char[] keyChars1;
    public static final char[] keyChars2;
    public static final char[] keyChars3;
    public static final char[] keyChars4;
    public static final char[] keyChars5;
    public static final char[] keyChars6;
    public static final char[] keyChars7;
    public static final char[] keyChars8;
    public static final char[] keyChars9;
    public static final Font   wrapFont;
    public static final Font   defaultFont;
    /**
     * Only pages 0 and 1 have named constants; the other pages are plain numbers in each switch.
     */
    private static final int splashScreen = 0;
    private static final int  introscreen   = 1;
    /**
     * Built from the logo sprite in the constructor; left null if an earlier image or the sprite
     * fails to load.
     */
    public SnakeAnimation snakeAnimation ;
    /**
     * ARGB colour of the splash overlay; only the top byte, the alpha, changes, so the overlay
     * stays black while it fades.
     */
    int fadeAlpha ;
    boolean fadeIn;
    /**
     * Corners of the 240x320 screen, used as the full-screen fade polygon.
     */
    int[] polyX ;
    int[] polyY ;
    Image digitalEntLogo;
    /**
     * Highlight bar of the main menu, loaded on the first visit to page 2 and kept afterwards.
     */
    static Image selectImage;
    
    
    static
    {
        textLines = new Vector();
        nameBuffer = new StringBuffer();
        // Each array lists characters in the order repeated presses show them; key 0 has the
        // single entry '0', so pressing it again keeps the same character.
        keyChars0 = new char[] { '0'};
        keyChars1 = new char[] { '1', '.', '-'};
        keyChars2 = new char[] { 'a', 'b', 'c', '2'};
        keyChars3 = new char[] { 'd', 'e', 'f', '3'};
        keyChars4 = new char[] { 'g', 'h', 'i', '4'};
        keyChars5 = new char[] { 'j', 'k', 'l', '5'};
        keyChars6 = new char[] { 'm', 'n', 'o', '6'};
        keyChars7 = new char[] { 'p', 'q', 'r', 's', '7' };
        keyChars8 = new char[] { 't', 'u', 'v', '8'};
        keyChars9 = new char[] { 'w', 'x', 'y', 'z', '9'};
        // wrapText measures with wrapFont.
        wrapFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /**
     * Creates the shared score store and sound player, then loads the splash graphics. The
     * instance fields set here drive only the splash fade.
     */
    public MenuScreen(final MainCanvas gameRef) {
        final String[] playerNames = { "ALPHA", "BRAVO", "CHARLIE", "DELTA",
                "ECHO" };
        final int[] defaultScores = { 50, 40, 30, 20, 10 };

        // Opaque black, so the splash starts fully covered and drawPage fades it in.
        fadeAlpha = 0xFF000000;
        fadeIn = true;
        polyX = new int[]{0, 240, 240, 0};
        polyY = new int[]{0, 0, 320, 320};

        MenuScreen.gameRef = gameRef;
        // The store's arrays hold the five defaults before load() is called, so drawTopScores
        // lists whatever load() leaves behind.
        MenuScreen.scoreStore = new ScoreStore("SnakeBoatRacing");
        MenuScreen.scoreStore.names = playerNames;
        MenuScreen.scoreStore.scores = defaultScores;
        MenuScreen.scoreStore.load();
        MenuScreen.soundPlayer = new SoundPlayer(MenuScreen.soundFiles,
                MenuScreen.soundTypes);
        // Sound starts from the stored setting; the sound prompt on page 13 sets it again from the
        // player's choice.
        MenuScreen.soundPlayer.enabled = MenuScreen.scoreStore.soundOn;

        // A failure here is caught and ignored, which leaves the remaining images and
        // snakeAnimation unset; the splash page draws all three.
        try {
        	digitalEntLogo = Image.createImage("/menu/digital-ent.png");
            logoImage = Image.createImage("/menu/logo.png");
            final Animation sprites = new Animation("/menu/logo.anu", logoImage, false);
            this.snakeAnimation = new SnakeAnimation(sprites);
        } catch (final Exception ex) {
        }
	}

    /**
     * Switches to a page and prepares what it needs. Text pages reset listScroll and rewrap their
     * text. 10 is an action that opens page 2 and starts or resumes a race. 13 is never set here;
     * drawPage assigns it directly after the splash.
     */
    private void setPage(final int menu_page) {
        switch (menu_page) {
            case splashScreen: {
                MenuScreen.pageId = splashScreen;
                break;
            }
            case introscreen:
            {
                MenuScreen.pageId = introscreen;
                // Font slots are 0 for unselected menu text, 1 for highlighted text and titles, 2
                // for body text and 3 for digits. They are kept over later visits, as the images are.
                if (MenuScreen.fonts == null) MenuScreen.fonts = new BitmapFont[4];
                // Images and fonts in this block load only while backgroundImage is null. If a
                // later load in the block throws, backgroundImage is already set, so the block
                // does not run again on the next visit.
                if (backgroundImage == null) {
                	
                    try {
                        backgroundImage = Image.createImage("/menu/menu_bg.png");
                        pageUpImage = Image.createImage("/au.png");
                        pageDownImage = Image.createImage("/ad.png");
                        volumeImage = Image.createImage("/menu/volume.png");
                        final byte[] charset1 = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
                                75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
                                86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53,
                                54, 55, 56, 57 };
                        // The columns are each glyph's x and y in the font image, its width and
                        // its height, as in textfont.cpl below.
                        final short[][] charMap1 = loadCharTable("/menu/menu.cpl");
                        // Widths and heights are narrowed to byte, keeping only the low 8 bits, so
                        // values above 127 become negative.
                        int[] charX1 = new int[charMap1.length];
                        int[] charY1 = new int[charMap1.length];
                        byte[] charWidth1 = new byte[charMap1.length];
                        byte[] charHeight1 = new byte[charMap1.length];
                        
                        for (int j = 0; j < charMap1.length; j++) {
                        	charX1[j] = charMap1[j][0];
                        	charY1[j] = charMap1[j][1];
                        	charWidth1[j] = (byte) charMap1[j][2];
                        	charHeight1[j] = (byte) charMap1[j][3];
                        }
                        // Fonts 0 and 1 get the same character set and metrics and differ only in
                        // their image. createFont ignores both calls once the slots are filled.
                        createFont(0, "/menu/menu_font.png", (byte)17,
                                (byte)5, charset1, charWidth1, charHeight1, charX1, charY1
                                , (byte)36, (byte)1, 240, 320);
                        createFont(1, "/menu/menu_font1.png", (byte)17,
                                (byte)5, charset1, charWidth1, charHeight1, charX1, charY1
                                , (byte)36, (byte)1, 240, 320);
                        // The digit glyphs sit in one row at y 0, 10 px high, with a 1 px gap
                        // after each. For example, the first glyph spans x 0 to 6 and the second
                        // starts at 8.
                        byte[] digits = { 48, 49, 50, 51, 52, 53,54, 55, 56, 57 };
                        final int[] digitX = { 0, 8, 13, 21, 29, 37, 45, 52, 60, 69 };
                        final byte[] digitWidth = { 7, 4, 7, 7, 7, 7, 6, 7, 8, 6 };
                        final byte[] digitHeight = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
                        int[] digitY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                        MenuScreen.createFont(3, "/game/digits.png", (byte)10,
                                (byte)5, digits, digitWidth, digitHeight, digitX, digitY, (byte)10,
                                (byte)1, 240, 320);
                        final byte[] textCharset = { 65, 66, 67, 68, 69, 70, 71, 72, 73,
                                74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
                                85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101,
                                102, 103, 104, 105, 106, 107, 108, 109, 110,
                                111, 112, 113, 114, 115, 116, 117, 118, 119,
                                120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
                                56, 57, 63, 38, 33, 47, 40, 41, 42, 45, 35, 37,
                                36, 58, 59, 44, 95, 39, 46, -87, 64, 124 };
                        final short[][] charMap2 = loadCharTable("/menu/textfont.cpl");
                        // New arrays are allocated rather than overwriting the old ones, so the
                        // arrays already handed to fonts 0 and 1 stay as they were.
                        charX1 = new int[charMap2.length];
                        charY1 = new int[charMap2.length];
                        charWidth1 = new byte[charMap2.length];
                        charHeight1 = new byte[charMap2.length];
                        for (int j = 0; j < charMap2.length; j++) {
                        	charX1[j] = charMap2[j][0];
                        	charY1[j] = charMap2[j][1];
                        	charWidth1[j] = (byte) charMap2[j][2];
                        	charHeight1[j] = (byte) charMap2[j][3];
                        }
                        MenuScreen.createFont(2, "/menu/textfont.png",(byte)10, (byte) 5, textCharset,
                                charWidth1, charHeight1, charX1, charY1, (byte)62, (byte)1, 240, 320);
                    } catch (final Exception ex) {
                       System.out.println("Exception during creating imgs for MENU_PAGE " + ex);
                    }
                }
                // Intro images are loaded on every visit to page 1, outside the once-only block,
                // because page 2 releases introImage.
                try {
                    introImage = Image.createImage("/menu/intro.png");
                    pressJoystickImage = Image.createImage("/pressjoystick_60.png");
                } catch (Exception e) {
                	System.out.println("Exception during creating imgs for INTRO_PAGE" + e);
                }
                
                break;
            }
            case 2: {
            	// Resets the splash counter so a later splash would start from 0.
            	MenuScreen.frameTimer = 0;
                try {
                    if (selectImage == null) {
                        selectImage = Image.createImage("/menu/select.png");
                    }
                } catch (Exception e) {
                	System.out.println("Exception during creating imgs for INTRO_PAGE" + e);
                }
                pageId = 2;

                // The intro image is released once the menu is reached; setPage(1) loads it again
                // if needed.
                if(introImage != null)introImage = null;
                break;
            }
            case 3: {
                // Each text page starts at its first scroll page and rebuilds textLines.
                listScroll = 0;
                MenuScreen.pageId = 3;
                textLines.removeAllElements();

                // In these texts '^' forces a line break in wrapText, and lines are wrapped to 180
                // px minus a 10 px margin.
                MenuScreen.textLines = wrapText("The chief of a large district in Kerala has offered his daughter's hand in marriage and half his estate to the one who emerges victorious in the Snake Boat competition held by him. ^M.Murugan, a Snake Boat champion in his own right, has come to try and win a prize greater than any trophy he has ever won!", 180);
                break;
            }
            case 4: {
                listScroll = 0;
                MenuScreen.pageId = 4;
                textLines.removeAllElements();
                MenuScreen.textLines = wrapText("Get the most points to win the championship! ^In Race Mode: ^Press 5/Fire over the red dot to speed up the boat. ^In Coconut Challenge:  ^Press 2/Up to make M.Murugan jump and collect coconuts to win the event. ^You must maintain a certain speed throughout!", 180);
                break;
            }
            case 5: {
                MenuScreen.pageId = 5;
                break;
            }
            case 6: {
                MenuScreen.pageId = 6;
                break;
            }
            case 7: {
                listScroll = 0;
                MenuScreen.pageId = 7;
                textLines.removeAllElements();
                MenuScreen.textLines = wrapText("List of top 10 players and their score. Downloading data may ^take some time. This functionality is available only with compatible handsets and operator networks.",180);
                break;
            }
            case 8: {
                listScroll = 0;
                MenuScreen.pageId = 8;
                textLines.removeAllElements();
                MenuScreen.textLines = wrapText("^M.Murugan's SnakeBoat Racing ^===================== ^\u00a9 2007 Example Studio-digital & mobile entertainment. ^All Rights Reserved. ^www.studio.example", 180);
                break;
            }
            case 9: {
                MenuScreen.pageId = 9;
                textLines.removeAllElements();
                // The exit prompt wraps at 100, so each of its lines must measure under 90 px.
                MenuScreen.textLines = wrapText("Do you really want ^to exit ?", 100);
                break;
            }
            case 10: {
                // Opens the menu page first, so the menu is ready when the race hands control
                // back.
                setPage(2);
                // A RaceScreen is created only when no race is in progress; otherwise the existing
                // one is resumed.
                if (!MainCanvas.wasPlaying) {
                    try {
                        MainCanvas.raceScreen = new RaceScreen(MenuScreen.gameRef);
                    }
                    catch (Exception e3) {
                    	System.out.println("error in creation game object menu class" + e3);
                    }
                }
                // A race that has already run frames is put on screen 3, and its time reference
                // restarts from now.
                if (MainCanvas.raceScreen.frameCount > 0) {
                    RaceScreen.screenId = 3;
                    MainCanvas.raceScreen.lastTimeMillis = System.currentTimeMillis();
                }
                // Hands the canvas over from the menu by setting MainCanvas.state to 1.
                MainCanvas.state = 1;
                break;
            }
            case 11: {
                MenuScreen.pageId = 11;
                // Gives the first digit press a full multi-tap window.
                MenuScreen.nameCharTimer = 20;
                break;
            }
            case 12: {
                MenuScreen.pageId = 12;
                listScroll = 0;
                textLines.removeAllElements();
                MenuScreen.textLines = wrapText("Wanna compete with other gamers? ^Submit your score now ... ^^(Note: This function is available  only with compatible handsets & operator networks.)", 180);
                break;
            }
        }
    }
    
    /**
     * Renders the current page once per frame. It also advances per-frame state: the splash fade,
     * the hall-of-fame fetch delay, the name-entry timer and the menu highlight slide.
     */
    public final void drawPage(Graphics g) {
        switch (MenuScreen.pageId) {
            case splashScreen: {

                    // DirectGraphics is needed because fillPolygon takes an ARGB colour with
                    // alpha, which plain Graphics does not.
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                	g.setColor(0x00000000);
                	g.setClip(0, 0, 240, 320);
                	g.fillRect(0, 0, 240, 320);
                    g.drawImage(digitalEntLogo, 30,182, Graphics.TOP|Graphics.LEFT);
                    // Only a 172x44 window of the logo image shows. With the image at x 14 and the
                    // clip starting at x 26, columns 12 to 183 and rows 0 to 43 of the image are
                    // visible.
                    g.setClip(26, 138, 172, 44);
                    g.drawImage(logoImage, 14, 138, Graphics.TOP|Graphics.LEFT);
                    g.setClip(0, 0, 240, 320);
                    
                    // fade out the black overlay by lowering its alpha each frame
                    if(fadeIn){
                        fadeAlpha -= 0x05000000;
                        // 0xFF000000 is negative as an int, and each frame lowers the alpha by 5
                        // (0xFF, 0xFA, ...). The first non-negative value is 0x7D000000, reached
                        // after 26 frames. At that point, once frameTimer is above 0, the overlay
                        // is cleared to full transparency.
                        if(fadeAlpha >= 0 && frameTimer > 0){
                        	fadeIn = false;
                        	fadeAlpha = 0x00000000;
                        }
                    }
                    // The polygon covers the whole screen in fadeAlpha; at alpha 0 it leaves the
                    // logos fully visible.
                    dg.fillPolygon(polyX, 0, polyY, 0, polyX.length, fadeAlpha);
                    g.setClip(0, 0, 240, 320);
                    // The animation is painted after the overlay, so the fade does not dim it.
                    snakeAnimation.update();
                    snakeAnimation.paint(g);
                    
                    // frameTimer is advanced by handleInput on this page, so the splash lasts a
                    // little over 30 input ticks before the sound prompt and the intro.
                    if(MenuScreen.frameTimer > 30 ){
                    	fadeAlpha = 0xFFFFFFFF;
                    	fadeIn = true;
                    	MenuScreen.frameTimer = 0;
                    	// setPage(1) loads the fonts and intro images now. pageId is then
                    	// overwritten to 13, so the sound prompt appears before the intro.
                    	setPage(introscreen);
                    	MenuScreen.pageId = 13;
                    }
                    break;
            }
            case introscreen:
            {
                // Menu pages select sound index 0 on every frame; the exit prompt instead stops
                // playback on every frame.
                soundPlayer.setSoundIndex(0);
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 2: {
                soundPlayer.setSoundIndex(0);
                drawMenu(g, menuItems);
                break;
            }
            case 3: {
            	soundPlayer.setSoundIndex(0);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                fonts[1].drawString(g, "STORY", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawScrollList(g, textLines, 10, 18, 120, 80, listScroll);
                drawRightSoftKey(g, "BACK");
                break;
            }
            case 4: {
            	soundPlayer.setSoundIndex(0);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                fonts[1].drawString(g, "CONTROLS", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawScrollList(g, textLines, 10, 18, 120, 80, listScroll);
                drawRightSoftKey(g, "BACK");
                
                break;
            }
            case 5: {
            	soundPlayer.setSoundIndex(0);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // volumeImage holds two bars stacked vertically. The top half is drawn in full.
                // Then the bottom half is shifted up onto it and clipped to (volume / 10) * 12 px.
                // For example, volume 50 fills 60 px, and volume 55 also fills 60 px.
                g.setClip(70, 100, volumeImage.getWidth(), volumeImage.getHeight() >> 1);
                g.drawImage(volumeImage, 70, 100, Graphics.TOP | Graphics.LEFT);
                g.setClip(70, 100, (soundPlayer.volume / 10) * 12, volumeImage.getHeight() >> 1);
                g.drawImage(volumeImage, 70, 100 - (volumeImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                g.setClip(0,0, 240, 320);
                // A volume of 1 is the muted floor that handleInput keeps instead of 0, so it is
                // shown as 0%.
                if (soundPlayer.volume == 1) {
                    fonts[2].drawString(g, "Volume(0%)", 120, 150, Graphics.TOP | Graphics.HCENTER, true);
                }
                else {
                    fonts[2].drawString(g, "Volume (" + soundPlayer.volume + "%)", 120, 150, Graphics.TOP | Graphics.HCENTER, true);
                }
                // MainCanvas.mode is the focused row here: 0 boxes the volume bar and 1 boxes the
                // mute line.
                if (MainCanvas.mode == 0) {
                    g.drawRect(50, 80, 156, 90);
                }
                else if (MainCanvas.mode == 1) {
                    g.drawRect(50, 180, 156, 30);
                }
                // enabled true means sound plays, hence "Mute OFF".
                if (soundPlayer.enabled) {
                    fonts[2].drawString(g, "Mute OFF", 120, 190, Graphics.TOP | Graphics.HCENTER, true);
                } else {
                     fonts[2].drawString(g, "Mute ON", 120, 190, Graphics.TOP | Graphics.HCENTER, true);
                 }
                fonts[1].drawString(g, "SOUND SETTINGS", 120, 30, Graphics.TOP | Graphics.HCENTER, true);
                drawRightSoftKey(g, "BACK");
                break;
            }
            case 6: {
            	soundPlayer.setSoundIndex(0);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTopScores(g);
                fonts[1].drawString(g, "TOP  SCORE", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawLeftSoftKey(g, "OK");
                drawRightSoftKey(g,  "BACK");
                break;
            }
            case 7: {
                
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(MenuScreen.defaultFont);
                
                // The three combinations of fetchingScore and scoreLoaded select the description,
                // the waiting text or the downloaded table; the title and BACK are drawn over all
                // three.
                if (!MenuScreen.fetchingScore && !MenuScreen.scoreLoaded) {
                	
                	 drawScrollList(g, textLines, 10, 20, 120, 80,  listScroll);
                      drawLeftSoftKey(g, "OK");
                      soundPlayer.setSoundIndex(0);
                }else if (MenuScreen.fetchingScore && !MenuScreen.scoreLoaded) {
                    fonts[2].drawString(g, "getting score ...", 120, 160, Graphics.TOP | Graphics.HCENTER, true);
                    // The waiting text is drawn for five frames before the task starts: fetchDelay
                    // goes 1 to 5, and the sixth frame starts NetworkTask(0). scoreFetchStarted
                    // keeps later frames from starting it again.
                    if (fetchDelay < 5) {
                    	fetchDelay++;
                    }else if (!MenuScreen.scoreFetchStarted) {
                        MenuScreen.scoreFetchStarted = true;
                        try {
                        	networkThread = new NetworkTask(0);
                        	networkThread.start();
                        }  catch (final Exception ex4) {
                        	System.out.println("Exception in in");
                        }
                    }
                } else if (MenuScreen.fetchingScore && MenuScreen.scoreLoaded) {
                    
                	drawHallOfFame(g);
                }
                fonts[1].drawString(g, "HALL OF FAME", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawRightSoftKey(g, "BACK");
                break;
            }
            case 8: {
            	soundPlayer.setSoundIndex(0);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawScrollList(g, textLines, 14, 16, 120, 80,  listScroll);
                fonts[1].drawString(g, "ABOUT", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawRightSoftKey(g, "BACK");
                break;
            }
            case 9: {
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(MenuScreen.defaultFont);

                // Prompt lines are centred at x 120, starting at y 150 and spaced 18 px apart.
                for (int i = 0; i < textLines.size(); i++) {
                	fonts[2].drawString(g, (String)textLines.elementAt(i), 120, 150 + i * 18, Graphics.TOP | Graphics.HCENTER, true);
                }
                fonts[1].drawString(g, "EXIT", 120, 40, Graphics.TOP | Graphics.HCENTER, true);
                drawLeftSoftKey(g, "YES");
                drawRightSoftKey(g, "NO");
                soundPlayer.stop();
                break;
            }
            case 11: {
                g.setFont(MenuScreen.defaultFont);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The multi-tap timer runs down here, once per drawn frame, from 20 to 0.
                if (MenuScreen.nameBuffer.length() < 8 && MenuScreen.nameCharTimer > 0) {
                    --MenuScreen.nameCharTimer;
                }
                fonts[2].drawString(g, "YOU HAVE A NEW", 120, 120, Graphics.TOP | Graphics.HCENTER, true);
                fonts[2].drawString(g, "HIGH SCORE ...", 120, 137, Graphics.TOP | Graphics.HCENTER, true);
                fonts[2].drawString(g, "ENTER YOUR NAME", 120, 180, Graphics.TOP | Graphics.HCENTER, true);
                fonts[2].drawString(g, MenuScreen.nameBuffer.toString().toUpperCase(), 74, 210, Graphics.TOP | Graphics.LEFT, true);
                // The cursor moves 9 px per character from x 74. For example, three characters put
                // it at 101.
                fonts[2].drawString(g, "_", 120 + MenuScreen.nameBuffer.toString().length() * 9 - 46, 212, Graphics.TOP | Graphics.LEFT, true);
                g.setClip(0, 0, 240, 320);
                g.drawRect(68, 205, 100, 22);
                // CLEAR, OK and CANCEL match handleInput on page 11: the left key deletes, select
                // confirms, and the right key cancels.
                MenuScreen.fonts[2].drawString(g, "CLEAR", 10, 317, Graphics.BOTTOM | Graphics.LEFT, true);
                MenuScreen.fonts[2].drawString(g, "OK", 120, 318, Graphics.BOTTOM | Graphics.HCENTER, true);
                MenuScreen.fonts[2].drawString(g, "CANCEL", 238, 318, Graphics.BOTTOM | Graphics.RIGHT, true);
                break;
            }
            case 12: {

                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawLeftSoftKey(g, "OK");
                drawRightSoftKey(g, "CANCEL");
                drawScrollList(g, textLines, 10, 18, 120, 80, listScroll);
                break;
            }
            case 13: {
                try {
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    fonts[2].drawString(g, "Choose Sound Setting", 120, 7, Graphics.TOP | Graphics.HCENTER, true);
                    // ON is the left key and OFF the right key; handleInput page 13 sets
                    // soundPlayer.enabled to match.
                    drawLeftSoftKey(g, "ON");
                    drawRightSoftKey(g, "OFF");
                }
                catch (Exception e) {System.out.println("error "+e);}
                break;
            }
        }
    }

    /**
     * Acts on the key bits of this tick for the current page. Select is 0x4020 or 0x20, up is 1028
     * or 0x4, down is 2304 or 0x100, the left key 0x8000 and the right key 0x10000. Left labels
     * from drawLeftSoftKey line up with the 0x8000 actions, and right labels with 0x10000.
     */
    public final void handleInput() {
        switch (MenuScreen.pageId) {
            case splashScreen: {
            	
            	frameTimer++;
                break;
            }
            case introscreen:
            {
                // Select leaves the intro for the main menu.
                if ((MainCanvas.keyStrokes & 0x4020) != 0 || (MainCanvas.keyStrokes & 0x20) != 0) {
                    MenuScreen.frameTimer = 0;
                    setPage(2);
                }
                break;
            }
            case 2: {
                // Up stops at item 0. The slide is set only when the selection actually moves:
                // from item 3 to 2, offset -30 first draws the bar where item 3 was, then halves
                // toward item 2.
                if ((MainCanvas.keyStrokes & 1028) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) {
                    --MenuScreen.menuSelection;
                    if (MenuScreen.menuSelection < 0) {
                        MenuScreen.menuSelection = 0;
                    }
                    else {
                        selectorOffset = -30;
                    }
                }
                else if ((MainCanvas.keyStrokes & 2304) != 0 || (MainCanvas.keyStrokes & 256)!=0) {
                    ++MenuScreen.menuSelection;
                    if (MenuScreen.menuSelection > menuItems.length - 1) {
                        MenuScreen.menuSelection = menuItems.length - 1;
                    }
                    else {
                    	  selectorOffset = 30;
                    }
                }
                if ((MainCanvas.keyStrokes & 0x4020) != 0 || (MainCanvas.keyStrokes & 0x20) != 0) {
                    // Selection maps to pages in menuItems order: 0 race (10), 1 story (3), 2
                    // controls (4), 3 sound (5), 4 top score (6), 5 hall of fame (7), 6 about (8),
                    // 7 exit (9).
                    switch (MenuScreen.menuSelection) {
                        case
                        0: {
                        	
                            setPage(10);
                            break;
                        }
                        case 1: {
                            setPage(3);
                            break;
                        }
                        case 2: {
                            setPage(4);
                            break;
                        }
                        case 3: {
                            setPage(5);
                            break;
                        }
                        case 4: {
                            setPage(6);
                            break;
                        }
                        case 5: {
                            setPage(7);
                            break;
                        }
                        case 6: {
                            setPage(8);
                            break;
                        }
                        case 7: {
                            setPage(9);
                            break;
                        }
                    }
                    // Playback stops on every select, whichever item is chosen.
                    soundPlayer.stop();
                    
                }
                break;
            }
            case 3: {
                // (size - 1) / itemsPerPage is the last page index. For example, 23 lines at 10
                // per page allow pages 0 to 2.
                if (((MainCanvas.keyStrokes & 1024) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) && listScroll != 0) {
                    --listScroll;
                }
                if (((MainCanvas.keyStrokes & 2048) != 0 || (MainCanvas.keyStrokes & 0x100) != 0) && listScroll < (textLines.size() - 1) / itemsPerPage) {
                    ++listScroll;
                }
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                break;
            }
            case 4: {
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                if (((MainCanvas.keyStrokes & 1024) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) && listScroll != 0) {
                    --listScroll;
                }
                if (((MainCanvas.keyStrokes & 2048) != 0 || (MainCanvas.keyStrokes & 0x100) != 0) && listScroll < (textLines.size() - 1) / itemsPerPage) {
                    ++listScroll;
                }

                break;
            }
            case 5: {
                // Volume rises only while the volume row is focused. From the muted floor of 1 it
                // jumps to 10 and re-enables sound; otherwise it rises by 10 up to 100.
                if (((MainCanvas.keyStrokes & 8192) != 0 || (MainCanvas.keyStrokes & 0x40) != 0) && MainCanvas.mode == 0) {
                    if (MenuScreen.soundPlayer.volume == 1) {
                        soundPlayer.enabled = true;
                        soundPlayer.volume += 9;
                    }
                    else if (soundPlayer.volume < 100) {
                        soundPlayer.volume += 10;
                    }
                    soundPlayer.applyVolume();
                }
                // Volume falls by 10; at 0 or below it is set to the floor of 1, and playback
                // stops and is disabled. For example, 10 goes to 0 and then to 1.
                if (((MainCanvas.keyStrokes & 4096) != 0 || (MainCanvas.keyStrokes & 0x10) != 0) && MainCanvas.mode == 0) {
                    if (soundPlayer.volume > 0) {
                        soundPlayer.volume -= 10;
                    }
                    if (soundPlayer.volume <= 0) {
                        soundPlayer.volume = 1;
                        soundPlayer.stop();
                        soundPlayer.enabled = false;
                    }
                    soundPlayer.applyVolume();
                }
                // Up and down move the focus between the volume row (0) and the mute row (1).
                if (((MainCanvas.keyStrokes & 1024) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) && MainCanvas.mode == 1) {
                	MainCanvas.mode = 0;
                }
                if (((MainCanvas.keyStrokes & 2048) != 0 || (MainCanvas.keyStrokes & 0x100) != 0) && MainCanvas.mode == 0) {
                	MainCanvas.mode = 1;
                }
                // Select on the mute row toggles sound and copies the choice to
                // scoreStore.soundOn; on either row the current volume is applied again.
                if ((MainCanvas.keyStrokes & 0x4020) != 0 || (MainCanvas.keyStrokes & 0x20) != 0) {

                    if (MainCanvas.mode == 1) {
                        soundPlayer.enabled = !soundPlayer.enabled;
                        MenuScreen.scoreStore.soundOn = soundPlayer.enabled;
                    }
                    if (soundPlayer.enabled) {
                    	soundPlayer.applyVolume();
                    } else {
                        soundPlayer.stop();
                        soundPlayer.applyVolume();
                    }
                }
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                break;
            }
            case 6: {
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                // OK on the top-score page leads to the score submission prompt.
                if ((MainCanvas.keyStrokes & 0x8000) != 0) {
                    setPage(12);
                }

                break;
            }
            case 7: {
                // Only requests the fetch; drawPage starts the task after its waiting frames.
                if ((MainCanvas.keyStrokes & 0x8000) != 0 && !MenuScreen.fetchingScore) {
                    MenuScreen.fetchingScore = true;
                }
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    // All fetch state is reset, so the next visit starts again from the
                    // description.
                    NetworkTask.stopAll();
                    networkThread = null;
                    MenuScreen.fetchDelay = 0;
                    MenuScreen.scoreLoaded = false;
                    MenuScreen.scoreFetchStarted = false;
                    MenuScreen.fetchingScore = false;
                    setPage(2);
                }
                break;
            }
            case 8: {
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                if (((MainCanvas.keyStrokes & 1024) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) && listScroll != 0) {
                    --listScroll;
                }
                if (((MainCanvas.keyStrokes & 2048) != 0 || (MainCanvas.keyStrokes & 0x100) != 0) && listScroll < (textLines.size() - 1) / itemsPerPage) {
                    ++listScroll;
                }
                break;
            }
            case 9: {
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                if ((MainCanvas.keyStrokes & 0x8000) != 0) {
                	// YES hands pendingValue to the store before returning through
                	// MainCanvas.returnToMenu.
                	MenuScreen.scoreStore.pending = MenuScreen.pendingValue;
                	MainCanvas.returnToMenu();
                }
                break;
            }
            case 11: {
                // Select counts only when bit 0x20 is clear, because 0x20 is also digit key 5. An
                // empty name cannot be confirmed.
                if ((MainCanvas.keyStrokes & 0x4020) != 0 && (MainCanvas.keyStrokes & 0x20) == 0 && MenuScreen.nameBuffer.length() > 0) {
                    MenuScreen.enteredName = MenuScreen.nameBuffer.toString();
                    MenuScreen.nameBuffer.setLength(0);
                    // saveScore gets the rank from findPosition, the score kept in playerScore and
                    // the name as typed. The name keeps its lowercase letters, which are
                    // upper-cased only for display.
                    MenuScreen.scoreStore.saveScore(MenuScreen.playerPosition, MenuScreen.playerScore, MenuScreen.enteredName );
                    setPage(6);
                    System.out.println(MenuScreen.enteredName + " g_iPlayerPosition " + playerPosition);
                }
                // Cancel drops the typed name and saves nothing.
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    MenuScreen.nameBuffer.setLength(0);
                    setPage(2);
                }
                // The left key and bit 0x20000 both delete the last character.
                if ((MainCanvas.keyStrokes & 0x8000) != 0 && MenuScreen.nameBuffer.length() > 0) {
                    MenuScreen.nameBuffer.setLength(MenuScreen.nameBuffer.length() - 1);
                }
                if ((MainCanvas.keyStrokes & 0x20000) != 0 && MenuScreen.nameBuffer.length() > 0) {
                    MenuScreen.nameBuffer.setLength(MenuScreen.nameBuffer.length() - 1);
                }
                // multi-tap entry: a new key appends a char, the same key within the timer cycles the last one
                if ((MainCanvas.keyStrokes & 0x1) != 0) {
                    // Worked example: 2 gives "a". Pressing 2 again before the timer reaches 0
                    // gives "b", then "c", then "2", then wraps back to "a". After the timer
                    // reaches 0, or after any other key, the next press appends a new character.
                    // Appending needs fewer than six characters, and at six a digit press only
                    // resets the timer.
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 0 || (MenuScreen.lastKeyIndex == 0 && MenuScreen.nameCharTimer == 0))) {
                    	MenuScreen.lastKeyIndex = 0;
                    	MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars0[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars0.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars0[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                // Digit key n is bit 1 << n, from 0x1 for key 0 to 0x200 for key 9. Each block
                // follows the rule above, and several keys in one tick are applied in order from 0
                // to 9.
                if ((MainCanvas.keyStrokes & 0x2) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 1 || (MenuScreen.lastKeyIndex == 1 && MenuScreen.nameCharTimer == 0))) {
                    	MenuScreen.lastKeyIndex = 1;
                    	MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars1[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars1.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars1[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x4) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 2 || (MenuScreen.lastKeyIndex == 2 && MenuScreen.nameCharTimer == 0))) {
                    	MenuScreen.lastKeyIndex = 2;
                    	MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars2[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars2.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars2[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x8) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 3 || (MenuScreen.lastKeyIndex == 3 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 3;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars3[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars3.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars3[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x10) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 4 || (MenuScreen.lastKeyIndex == 4 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 4;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars4[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars4.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars4[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x20) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 5 || (MenuScreen.lastKeyIndex == 5 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 5;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars5[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars5.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars5[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x40) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 6 || (MenuScreen.lastKeyIndex == 6 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 6;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars6[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars6.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars6[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x80) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 7 || (MenuScreen.lastKeyIndex == 7 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 7;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars7[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars7.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars7[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x100) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 8 || (MenuScreen.lastKeyIndex == 8 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 8;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars8[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars8.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars8[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                if ((MainCanvas.keyStrokes & 0x200) != 0) {
                    if (MenuScreen.nameBuffer.length() == 0 || MenuScreen.nameBuffer.length() < 6 && (MenuScreen.lastKeyIndex != 9 || (MenuScreen.lastKeyIndex == 9 && MenuScreen.nameCharTimer == 0))) {
                        MenuScreen.lastKeyIndex = 9;
                        MenuScreen.charIndex = 0;
                        MenuScreen.nameBuffer.append(MenuScreen.keyChars9[MenuScreen.charIndex]);
                    }
                    else if (MenuScreen.nameBuffer.length() < 6 || (MenuScreen.nameBuffer.length() == 8 && MenuScreen.nameCharTimer > 0)) {
                        if (MenuScreen.charIndex < MenuScreen.keyChars9.length - 1) {
                        	MenuScreen.charIndex++;
                        }
                        else {
                        	MenuScreen.charIndex = 0;
                        }
                        MenuScreen.nameBuffer.setCharAt(MenuScreen.nameBuffer.length() - 1, MenuScreen.keyChars9[MenuScreen.charIndex]);
                    }
                    MenuScreen.nameCharTimer = 20;
                }
                break;
            }
            case 12: {
                if (((MainCanvas.keyStrokes & 1024) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) && listScroll != 0) {
                    --listScroll;
                }
                if (((MainCanvas.keyStrokes & 2048) != 0 || (MainCanvas.keyStrokes & 0x100) != 0) && listScroll < (textLines.size() - 1) / itemsPerPage) {
                    ++listScroll;
                }
                // The submission task is started, and the finally block returns to the menu even
                // if starting it throws.
                if ((MainCanvas.keyStrokes & 0x8000) != 0) {
                    try {

                    	networkThread = new NetworkTask(1);
                    	networkThread.start();

                    }
                    catch (Exception e) {
                    	System.out.println("error in connection " + e);
                    }
                    finally{
                    	setPage(2);
                    }
                }
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(2);
                }
                // Runs every tick on page 12, whatever keys are pressed.
                adjustScroll();
                break;
            }
            case 13: {
                // Either choice opens the intro, which reloads the intro images, and sets sound on
                // (left) or off (right).
                if ((MainCanvas.keyStrokes & 0x10000) != 0) {
                    setPage(introscreen);
                    soundPlayer.enabled = false;
                }
                else if ((MainCanvas.keyStrokes & 0x8000) != 0) {
                    setPage(introscreen);
                    soundPlayer.enabled = true;
                }
                break;
            }
        }
    }

    /**
     * Draws up to psize lines of v, starting at line page * psize. Each line is centred at x =
     * left, starting at y = top and moving down by step. The page arrows follow the static
     * listScroll rather than the page argument, so callers pass listScroll.
     */
    public static void drawScrollList(final Graphics g, final Vector v, final int psize, final int step, final int left, final int top, int page) {
        // Index of the last page. For example, 23 lines at 10 per page give 2, exactly 10 lines
        // give 0 and no arrows, and an empty vector gives (-1) / 10 = 0.
        final int number_pages = (v.size() - 1) / psize;
        int i_pageStart = page * psize;
        MenuScreen.itemsPerPage = psize;
        MenuScreen.listTop = top;
        g.setColor(0);

        g.setFont(MenuScreen.defaultFont);
        // A full page is drawn when lines remain after it; otherwise the rest of the list is
        // drawn.
        if (i_pageStart + psize < v.size()) {
            for (int i = i_pageStart; i < i_pageStart + psize; ++i) {
            	fonts[2].drawString(g, v.elementAt(i).toString(), left, MenuScreen.listTop, Graphics.TOP | Graphics.HCENTER , true);
            	MenuScreen.listTop += step;
            }
        }else {
            for (int i = i_pageStart; i < v.size(); ++i) {
                fonts[2].drawString(g, v.elementAt(i).toString(), left, MenuScreen.listTop, Graphics.TOP | Graphics.HCENTER , true);
                MenuScreen.listTop += step;
            }
        }
        // The down arrow shows before the last page and the up arrow after the first; a middle
        // page shows both.
        if (number_pages != 0) {
            if (listScroll >= 0 && listScroll < number_pages) {
                g.drawImage(pageDownImage, 120, 310, Graphics.TOP | Graphics.HCENTER);
            }
            if (listScroll > 0 && listScroll <= number_pages) {
                g.drawImage(pageUpImage, 120, 300, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Splits s into words at spaces, each word keeping its trailing space, and adds words to the
     * current line while it measures under width - 10 px in wrapFont. '^' ends the current line
     * only; a word not yet closed by a space carries over to the next line. Because the tail step
     * reads the pending word at index 0, s must not end with a space or '^'.
     */
    public static Vector wrapText(String s, final int width) {
        Vector v = new Vector(0);
        int len = s.length();
        char c = '\0';
        int i = 0;
        final StringBuffer lineStringBuffer = new StringBuffer();
        final StringBuffer wordStringBuffer = new StringBuffer();
        while (i < len) {
            c = s.charAt(i++);
            // Two '^' in a row emit an empty line, which appears as a blank line on screen.
            if (c == '^') {
                v.addElement(lineStringBuffer.toString());
                lineStringBuffer.delete(0, lineStringBuffer.length());
            }
            else if (c != ' ') {
                wordStringBuffer.append(c);
            }
            else {
                wordStringBuffer.append(c);
                // The trailing space is measured too. If the line plus word is too wide, the line
                // is emitted and the word starts the next one.
                if (MenuScreen.wrapFont.stringWidth(lineStringBuffer.toString() + wordStringBuffer.toString()) < width - 10) {
                    lineStringBuffer.append(wordStringBuffer);
                    wordStringBuffer.delete(0, wordStringBuffer.length());
                }
                else {
                    v.addElement(lineStringBuffer.toString());
                    lineStringBuffer.delete(0, lineStringBuffer.length());
                    lineStringBuffer.append(wordStringBuffer);
                    wordStringBuffer.delete(0, wordStringBuffer.length());
                }
            }
        }
        // After the loop the last word is either joined to the line or, if too wide, emitted on
        // its own line after it.
        if (MenuScreen.wrapFont.stringWidth(lineStringBuffer.toString() + wordStringBuffer.toString()) < width - 10) {
            if (wordStringBuffer.charAt(0) == '^') {
                wordStringBuffer.deleteCharAt(0);
            }
            lineStringBuffer.append(wordStringBuffer);
            v.addElement(lineStringBuffer.toString());
        }
        else {
            if (wordStringBuffer.charAt(0) == '^') {
                wordStringBuffer.deleteCharAt(0);
            }
            v.addElement(lineStringBuffer.toString());
            v.addElement(wordStringBuffer.toString());
        }
        return v;
    }

    /**
     * Any down bit moves scrollOffset by -6 per tick (2 then 4), and any up bit by +6; the result
     * is clamped to [-scrollLimit, 0].
     */
    private static void adjustScroll() {
        if ((MainCanvas.keyStrokes & 2304) != 0 || (MainCanvas.keyStrokes & 256)!=0) {
            scrollOffset -= 2;
        }
        if ((MainCanvas.keyStrokes & 2304) != 0 || (MainCanvas.keyStrokes & 256)!=0) {
        	scrollOffset -= 4;
        }
        if ((MainCanvas.keyStrokes & 1028) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) {
        	scrollOffset += 2;
        }
        if ((MainCanvas.keyStrokes & 1028) != 0 || (MainCanvas.keyStrokes & 0x4) != 0) {
        	scrollOffset += 4;
        }
        if (scrollOffset > 0) {
        	scrollOffset = 0;
        }
        if (scrollOffset < -scrollLimit) {
        	scrollOffset = -scrollLimit;
        }
    }

    /**
     * Draws the background, the sliding highlight and all items 30 px apart from y 50, with the
     * selected item in font 1 and the others in font 0.
     */
    private static void drawMenu(final Graphics g, final String[] menuItems) {

        // After a race, item 0 becomes PLAY AGAIN when the race awaits a reset, and RESUME
        // otherwise.
        if (MainCanvas.wasPlaying) {
            if (RaceScreen.resetPending) {
                menuItems[0] = "PLAY AGAIN";
            }else {
                menuItems[0] = "RESUME";
            }
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The highlight is centred on y 60 + menuSelection * 30, 10 px below the item's top, minus
        // the slide offset. For example, item 2 with no slide is centred on y 120.
        g.drawImage(selectImage, 0,  50 + menuSelection * 30 + 10 - (selectImage.getHeight() >> 1) - selectorOffset, Graphics.TOP | Graphics.LEFT);
        // Halving the slide each frame brings it to 0 from either side: 30, 15, 7, 3, 1, 0.
        if (selectorOffset != 0) selectorOffset=selectorOffset / 2;
        for (int i = 0; i < menuItems.length; ++i) {
            if (i == menuSelection) {
                fonts[1].drawString(g, "" + menuItems[i], 120, 50+i*30, Graphics.TOP | Graphics.HCENTER,true);
            }
            else {
                fonts[0].drawString(g, "" + menuItems[i], 120, 50+i*30, Graphics.TOP | Graphics.HCENTER,true);
            }
        }
    }

    /**
     * Left label is bottom-left at (10, 317) in the highlighted font; the right label is
     * bottom-right at (238, 318).
     */
    private static void drawLeftSoftKey(final Graphics g, final String label) {
    	
        fonts[1].drawString(g, label, 10, 317, Graphics.BOTTOM | Graphics.LEFT, true);
    }

    private static void drawRightSoftKey(final Graphics g, final String label) {
        fonts[1].drawString(g, label, 238, 318, Graphics.BOTTOM | Graphics.RIGHT, true);
    }

    /**
     * Lists every name in scoreStore.names with the score at the same index, upper-cased, in rows
     * 20 px apart from y 140. Five entries fill y 140 to 220.
     */
    private static void drawTopScores(final Graphics g) {

        fonts[0].drawString(g, "NAME", 60, 100, Graphics.TOP | Graphics.HCENTER, true);
        fonts[0].drawString(g, "SCORE", 180, 100, Graphics.TOP | Graphics.HCENTER, true);
        
        int arrLength = scoreStore.names.length;
        for(int i=0; i< arrLength; i++)
        {
            fonts[2].drawString(g, scoreStore.names[i].toUpperCase(), 60, 140+i*20, Graphics.TOP | Graphics.HCENTER, true);
            fonts[2].drawString(g, ("" + scoreStore.scores[i]).toUpperCase(), 180, 140+i*20, Graphics.TOP | Graphics.HCENTER, true);
        }
    }

    /**
     * Records the score and asks the store for its rank. A placing score opens name entry, where
     * saveScore uses playerPosition and playerScore. Otherwise the menu opens with its first item
     * selected.
     */
    protected final void submitScore(final int nScore) {
        MenuScreen.playerScore = nScore;
        MenuScreen.enteredName = "";
        MenuScreen.playerPosition = -1;
        MenuScreen.playerPosition = MenuScreen.scoreStore.findPosition( nScore);
        if (MenuScreen.playerPosition != -1) {
            for (int i = 0; i < 5; ++i) {
                System.out.println("" + MenuScreen.scoreStore.names[i] + "   " + MenuScreen.scoreStore.scores[i]);
            }
            setPage(11);
            return;
        }
        MenuScreen.menuSelection = 0;
        setPage(2);
    }

    /**
     * Draws up to ten numbered rows 20 px apart from y 100. A row whose name or score is null is
     * skipped but keeps its space.
     */
    private static void drawHallOfFame(final Graphics g) {
    	fonts[0].drawString(g, "NO", 30, 80, Graphics.TOP | Graphics.HCENTER, true);
    	fonts[0].drawString(g, "NAME", 90, 80, Graphics.TOP | Graphics.HCENTER, true);
    	fonts[0].drawString(g, "SCORE", 180, 80, Graphics.TOP | Graphics.HCENTER, true);
        int i = 0;
        for (i = 0; i < topNames.length; ++i)
        {
            if (topNames[i] != null && topScores[i] != null ) {
            	fonts[2].drawString(g, "" + (i + 1) +".", 30, 100 + i * 20, Graphics.TOP | Graphics.HCENTER, true);
            	fonts[2].drawString(g, topNames[i].toUpperCase(), 90, 100 + i * 20, Graphics.TOP | Graphics.HCENTER, true);
            	fonts[2].drawString(g, topScores[i].toUpperCase(), 180, 100 + i * 20, Graphics.TOP | Graphics.HCENTER, true);
            }
        }
    }
    
    /**
     * Resets all ten rows to the placeholders, then fills rows in order from the string and sets
     * scoreLoaded. At most ten pairs fit in the arrays, and every field must be followed by "~~".
     * An exception thrown while parsing leaves scoreLoaded unchanged.
     */
    static void loadScores(String scoreString){
    
    	// string like 'name~~score~~name~~score~~'
    	String nameNscore = null;
    	String remainder = null;
    	
    	for(int i =0; i<10; i++){
    		topNames[i] = "empty";
    		topScores[i] = "--";
    	}
    	int testCntr = 0;
    	// Surrounding whitespace is removed before matching and parsing.
    	scoreString = scoreString.trim();
    	// The exact string "null~~null" leaves every row as a placeholder, but the table is still
    	// marked loaded.
    	if(!scoreString.equals("null~~null")){
    	// Worked example: "bob~~120~~amy~~90~~" first yields "bob", skips 2 + 3 characters to
    	// "120~~amy~~90~~", and yields "120". It then skips to "amy~~90~~". A leftover of two
    	// characters or fewer ends the loop.
    	while(scoreString.length() > 2){
    	nameNscore = scoreString.substring(0, scoreString.indexOf('~'));
    	topNames[testCntr] = nameNscore;

    	remainder = scoreString.substring(2+nameNscore.length(), scoreString.length());
    	nameNscore = remainder.substring(0, remainder.indexOf('~'));
    	topScores[testCntr] = nameNscore;
    	
    	scoreString = remainder.substring(2+nameNscore.length(), remainder.length());	
    	
    	testCntr++;
    	}
    	}
    	
    	// Set even when no rows were parsed, so page 7 switches from the waiting text to the
    	// table.
    	MenuScreen.scoreLoaded = true;
    }

    /**
     * Fills font slot Id from an image and glyph metrics, only while the slot is empty; once a
     * slot is filled, later calls for it are ignored. fonts must already be allocated, which
     * setPage(1) does.
     */
    private static void createFont(int Id, String fontImage, byte charsPerRow, byte rowCount, byte[] charMap, byte[] widthMap, byte[] heightMap, int[] charX, int[] charY,
            byte spaceWidth, byte charSpace, int clipWidth, int clipHeight) {

           if (fonts[Id] == null) {
           	fonts[Id]  = new BitmapFont(fontImage, charsPerRow, rowCount,
              		 charMap, widthMap, heightMap, charX, charY, spaceWidth, charSpace, clipWidth, clipHeight);
          
           }
       }
/**
 * Reads a table of shorts from a resource file: row count, column count, then the values row by row.
 * @param filePath Path of the resource file
 * @return 2D array with the values of the table
 * @throws Exception
 *
 */
   private static short[][] loadCharTable(String filePath) throws Exception {
       final
       DataInputStream is = new DataInputStream(new String().getClass().getResourceAsStream(filePath));
       try {
       final
       short datalength = is.readShort();
       final
       short steplength = is.readShort();
       short data[][] = new short[datalength][steplength];
   	for (int cp = 0; cp < datalength; cp++) {
           for (int i = 0; i < steplength; i++) {
        	   data[cp][i] = is.readShort();
           }
       } 
       return data;
       } finally {
           // Runs on the normal return and when a read fails, such as an end-of-file before the
           // table is complete.
           is.close();
       }
   }
  
}
