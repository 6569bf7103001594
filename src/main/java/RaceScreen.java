import com.motionstudio.Animation;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The championship that START opens: a fixed series of events (race, coconut challenge, race) on
 * one course. Speeds are in 1/100 px a second and positions in 1/100 px, so int arithmetic keeps
 * the fractions; a world position p is drawn at screen x PLAYER_X + (p - playerPos) / 100.
 * Points: a race's rank 1 to 4 gives 25, 15, 10, 5 and a race lost by going too slow 0; the
 * coconut challenge won (5 of its 8 coconuts or more by the finish) gives 25 + 2 a coconut, lost
 * 0. Rivals score the races' ranks only; the championship is won with more points than each rival.
 */
public final class RaceScreen {

    /** 2 event intro, 3 racing, 4 paused, 5 event result, 6 championship result. */
    static int screenId;
    static Image[] petalImages;
    static boolean resetPending;
    /** Frames raced in this championship. */
    int frameCount;
    /** Time of the last frame raced; the menu sets it on resume. */
    long lastTimeMillis;

    static final int RACE = 0, COCONUTS = 1;
    static final int[] EVENTS = { RACE, COCONUTS, RACE };
    static final int COURSE_LENGTH = 240000;
    static final int START_SPEED = 12000, MIN_SPEED = 8000, MAX_SPEED = 20000;
    /** A hit on the dot adds BOOST, a press off it takes MISS; DECAY is lost every second. */
    static final int BOOST = 3000, MISS = 1000, DECAY = 1500, GRACE_MS = 3000;
    static final int[] RIVAL_SPEEDS = { 11000, 12500, 14000 };
    /** The marker sweeps the BAR_W px bar at MARKER_SPEED px a second, to and fro. */
    static final int BAR_X = 40, BAR_W = 160, MARKER_SPEED = 120, DOT_REACH = 9;
    static final int COCONUT_COUNT = 8, COCONUTS_NEEDED = 5, COCONUT_REACH = 14;
    static final int PLAYER_X = 70;
    static final int[] RANK_POINTS = { 0, 25, 15, 10, 5 };

    static int eventIndex, points, speed, playerPos, raceTime, markerTime, markerX, dotX;
    static int[] rivalPos = new int[3];
    static int[] rivalPoints = new int[3];
    /** 0 hanging, 1 collected, 2 passed. */
    static int[] coconutState = new int[COCONUT_COUNT];
    static int coconuts;
    /** The last event's rank (0: lost) and points. */
    static int eventRank, eventPoints;
    /** The event or championship on the result screen was won. */
    static boolean won;
    /** Frames on the result screen; 5/FIRE goes on after 10, so a press at the finish can't skip it. */
    static int resultFrames;
    static IntroScreen rower;
    static Image waterImage, boatImage, coconutImage;
    static Random random = new Random();

    //**************************************************************
    RaceScreen(MainCanvas canvas) throws Exception {
        waterImage = Image.createImage("/game/water.png");
        boatImage = Image.createImage("/game/boat.png");
        coconutImage = Image.createImage("/game/coconut.png");
        petalImages = new Image[] { Image.createImage("/game/petal.png") };
        rower = new IntroScreen(new Animation("/game/rower.anu", Image.createImage("/game/rower.png"), false));
        startChampionship();
    }

    //**************************************************************
    void startChampionship() {
        frameCount = 0;
        eventIndex = 0;
        points = 0;
        for (int i = 0; i < 3; i++) {
            rivalPoints[i] = 0;
        }
        startEvent();
    }

    //**************************************************************
    static void startEvent() {
        screenId = 2;
        playerPos = 0;
        speed = START_SPEED;
        raceTime = 0;
        markerTime = 0;
        markerX = 0;
        coconuts = 0;
        won = false;
        for (int i = 0; i < 3; i++) {
            rivalPos[i] = 0;
        }
        for (int i = 0; i < COCONUT_COUNT; i++) {
            coconutState[i] = 0;
        }
        dotX = newDot(0);
        rower.setState(17);
    }

    //**************************************************************
    void update() {
        if (resetPending) {
            resetPending = false;
            startChampionship();
        }
        int keys = MainCanvas.keyStrokes;
        long now = System.currentTimeMillis();
        switch (screenId) {
            case 2:
                if ((keys & 0x4020) != 0) {
                    MainCanvas.wasPlaying = true;
                    screenId = 3;
                    lastTimeMillis = now;
                }
                break;
            case 3:
            case 4:
                // The right soft key leaves the race as it stands; RESUME comes back to screen 3.
                if ((keys & 0x10000) != 0) {
                    MainCanvas.state = 0;
                } else if (screenId == 4) {
                    lastTimeMillis = now;
                    if ((keys & 0x4020) != 0) {
                        screenId = 3;
                    }
                } else {
                    frameCount++;
                    int dt = (int) (now - lastTimeMillis);
                    lastTimeMillis = now;
                    race(keys, dt < 0 ? 0 : dt > 200 ? 200 : dt);
                }
                break;
            case 5:
            case 6:
                if (won) {
                    MainCanvas.updateStars();
                }
                if (++resultFrames > 10 && (keys & 0x4020) != 0) {
                    next();
                }
                break;
        }
    }

    //**************************************************************
    /** One frame of an event, dt ms after the last one. */
    static void race(int keys, int dt) {
        boolean coconut = EVENTS[eventIndex] == COCONUTS;
        raceTime += dt;
        // The press is judged against the marker as it was drawn, before this frame moves it.
        if ((keys & 0x4020) != 0) {
            boolean hit = isOverDot(markerX, dotX);
            speed = speedAfterPress(speed, hit);
            if (hit) {
                dotX = newDot(markerX);
                if (rower.state != 18) {
                    rower.setState(19);
                }
            }
        }
        if (coconut && (keys & 1028) != 0 && rower.state != 18) {
            rower.setState(18);
        }
        rower.update();
        markerTime += dt;
        int p = markerTime * MARKER_SPEED / 1000 % (2 * BAR_W);
        markerX = p <= BAR_W ? p : 2 * BAR_W - p;
        speed = speedAfter(speed, dt);
        playerPos += speed * dt / 1000;
        for (int i = 0; i < 3; i++) {
            rivalPos[i] += RIVAL_SPEEDS[i] * dt / 1000;
        }
        if (coconut) {
            for (int i = 0; i < COCONUT_COUNT; i++) {
                if (coconutState[i] != 0) {
                    continue;
                }
                int d = (coconutAt(i) - playerPos) / 100;
                if (isCollected(rower.state == 18, d)) {
                    coconutState[i] = 1;
                    coconuts++;
                    MenuScreen.soundPlayer.setSoundIndex(2);
                } else if (d < -COCONUT_REACH) {
                    coconutState[i] = 2;
                }
            }
        }
        if (isTooSlow(speed, raceTime)) {
            endEvent(false);
        } else if (playerPos >= COURSE_LENGTH) {
            endEvent(true);
        }
    }

    //**************************************************************
    static void endEvent(boolean finished) {
        if (EVENTS[eventIndex] == RACE) {
            // A boat that lost counts as behind every other.
            int[] boats = { finished ? playerPos : -1, rivalPos[0], rivalPos[1], rivalPos[2] };
            eventRank = finished ? rankOf(boats, 0) : 0;
            eventPoints = rankPoints(eventRank);
            for (int i = 0; i < 3; i++) {
                rivalPoints[i] += rankPoints(rankOf(boats, i + 1));
            }
            won = eventRank == 1;
        } else {
            eventPoints = finished ? coconutPoints(coconuts) : 0;
            won = eventPoints > 0;
        }
        points += eventPoints;
        screenId = 5;
        resultFrames = 0;
        if (won) {
            MenuScreen.soundPlayer.setSoundIndex(1);
        }
    }

    //**************************************************************
    /** 5/FIRE on a result screen: the next event, the championship's result, or the menu. */
    void next() {
        if (screenId == 6) {
            TrialDemo.setCount((byte) (TrialDemo.count + 1));
            resetPending = true;
            MainCanvas.state = 0;
            MainCanvas.menuScreen.submitScore(points);
        } else if (eventIndex + 1 < EVENTS.length) {
            // eventIndex stays on the last event after it, for the frame PLAY AGAIN paints first.
            eventIndex++;
            startEvent();
        } else {
            screenId = 6;
            resultFrames = 0;
            won = isChampion(points, rivalPoints);
            if (won) {
                MenuScreen.soundPlayer.setSoundIndex(1);
            }
        }
    }

    //**************************************************************
    // The rules.
    static boolean isOverDot(int marker, int dot) {
        return Math.abs(marker - dot) <= DOT_REACH;
    }

    static int speedAfterPress(int speed, boolean hit) {
        return hit ? Math.min(speed + BOOST, MAX_SPEED) : Math.max(speed - MISS, 0);
    }

    static int speedAfter(int speed, int ms) {
        return Math.max(speed - DECAY * ms / 1000, 0);
    }

    static boolean isTooSlow(int speed, int raceTime) {
        return raceTime >= GRACE_MS && speed < MIN_SPEED;
    }

    /** 1 + the boats ahead of boat b. */
    static int rankOf(int[] boats, int b) {
        int rank = 1;
        for (int i = 0; i < boats.length; i++) {
            if (boats[i] > boats[b]) {
                rank++;
            }
        }
        return rank;
    }

    static int rankPoints(int rank) {
        return rank > 0 && rank < RANK_POINTS.length ? RANK_POINTS[rank] : 0;
    }

    static int coconutPoints(int coconuts) {
        return coconuts >= COCONUTS_NEEDED ? 25 + 2 * coconuts : 0;
    }

    /** A coconut d px ahead of the rower is collected while he jumps. */
    static boolean isCollected(boolean jumping, int d) {
        return jumping && Math.abs(d) <= COCONUT_REACH;
    }

    static boolean isChampion(int points, int[] rivals) {
        for (int i = 0; i < rivals.length; i++) {
            if (rivals[i] >= points) {
                return false;
            }
        }
        return true;
    }

    static int coconutAt(int i) {
        return COURSE_LENGTH * (i + 1) / (COCONUT_COUNT + 2);
    }

    /** A new place for the dot on the bar, at least 40 px from the marker. */
    static int newDot(int marker) {
        int d;
        do {
            d = 10 + Math.abs(random.nextInt() % (BAR_W - 20));
        } while (Math.abs(d - marker) < 40);
        return d;
    }

    //**************************************************************
    void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (screenId) {
            case 2:
                g.drawImage(MenuScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                centre(g, 1, "EVENT " + (eventIndex + 1), 50);
                if (EVENTS[eventIndex] == RACE) {
                    centre(g, 0, "RACE", 90);
                    centre(g, 2, "Press 5/Fire over the red dot", 140);
                    centre(g, 2, "to speed up the boat.", 158);
                } else {
                    centre(g, 0, "COCONUT CHALLENGE", 90);
                    centre(g, 2, "Press 2/Up to jump. Collect", 140);
                    centre(g, 2, COCONUTS_NEEDED + " coconuts to win.", 158);
                }
                centre(g, 2, "Keep the speed above", 190);
                centre(g, 2, "the red line!", 208);
                centre(g, 2, "Press 5 to start", 280);
                break;
            case 3:
            case 4:
                drawRace(g);
                if (screenId == 4) {
                    centre(g, 1, "PAUSED", 110);
                    centre(g, 2, "Press 5 to go on", 140);
                }
                break;
            case 5:
            case 6:
                g.drawImage(MenuScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (won) {
                    MainCanvas.drawStars(g);
                }
                if (screenId == 5) {
                    drawEventResult(g);
                } else {
                    drawChampionship(g);
                }
                centre(g, 2, "Press 5 to go on", 280);
                break;
        }
    }

    //**************************************************************
    static void centre(Graphics g, int font, String text, int y) {
        MenuScreen.fonts[font].drawString(g, text, 120, y, Graphics.TOP | Graphics.HCENTER, true);
    }

    //**************************************************************
    static void drawRace(Graphics g) {
        boolean coconut = EVENTS[eventIndex] == COCONUTS;
        int camera = playerPos / 100 - PLAYER_X;
        g.drawImage(waterImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Posts every 100 px show the boat's motion; the finish is a red line.
        g.setColor(0xFFFFFF);
        for (int w = (camera < 0 ? 0 : camera) / 100 * 100; w - camera < 240; w += 100) {
            g.fillRect(w - camera, 246, 2, 8);
        }
        g.setColor(0xFF0000);
        g.fillRect(COURSE_LENGTH / 100 - camera, 60, 4, 194);
        if (coconut) {
            for (int i = 0; i < COCONUT_COUNT; i++) {
                if (coconutState[i] == 0) {
                    g.drawImage(coconutImage, coconutAt(i) / 100 - camera, 170, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                g.drawImage(boatImage, rivalPos[i] / 100 - camera, 84 + i * 40, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.drawImage(boatImage, PLAYER_X, 214, Graphics.TOP | Graphics.HCENTER);
        rower.paint(g);

        // The bar with the red dot and the marker, then the speed with the minimum as a red line.
        g.setColor(0x404040);
        g.fillRect(BAR_X, 262, BAR_W, 16);
        g.fillRect(BAR_X, 286, BAR_W, 6);
        g.setColor(0xFF0000);
        g.fillArc(BAR_X + dotX - 6, 264, 12, 12, 0, 360);
        g.setColor(0x00FF00);
        g.fillRect(BAR_X, 286, speed * BAR_W / MAX_SPEED, 6);
        g.setColor(0xFF0000);
        g.fillRect(BAR_X + MIN_SPEED * BAR_W / MAX_SPEED, 283, 2, 12);
        g.setColor(0xFFFF00);
        g.fillRect(BAR_X + markerX - 1, 258, 3, 24);

        MenuScreen.fonts[1].drawString(g, coconut ? "COCONUTS" : "RACE", 4, 4, Graphics.TOP | Graphics.LEFT, true);
        MenuScreen.fonts[2].drawString(g, (eventIndex + 1) + "/" + EVENTS.length, 236, 4, Graphics.TOP | Graphics.RIGHT, true);
        MenuScreen.fonts[3].drawString(g, "" + raceTime / 1000, 120, 30, Graphics.TOP | Graphics.HCENTER, true);
        MenuScreen.fonts[3].drawString(g, "" + speed / 100, 236, 284, Graphics.TOP | Graphics.RIGHT, true);
        if (coconut) {
            g.drawImage(coconutImage, 200, 30, Graphics.TOP | Graphics.LEFT);
            MenuScreen.fonts[3].drawString(g, "" + coconuts, 236, 30, Graphics.TOP | Graphics.RIGHT, true);
        }
        MenuScreen.fonts[1].drawString(g, "MENU", 238, 318, Graphics.BOTTOM | Graphics.RIGHT, true);
    }

    //**************************************************************
    static void drawEventResult(Graphics g) {
        centre(g, 1, "EVENT " + (eventIndex + 1), 50);
        if (EVENTS[eventIndex] == COCONUTS) {
            centre(g, 0, "COCONUTS " + coconuts, 100);
        } else if (eventRank > 0) {
            centre(g, 0, "RANK " + eventRank, 100);
        } else {
            centre(g, 0, "TOO SLOW", 100);
        }
        centre(g, 2, won ? "You won the event!" : "You lost the event.", 140);
        centre(g, 2, "Points " + eventPoints, 170);
        centre(g, 2, "Total " + points, 190);
    }

    //**************************************************************
    static void drawChampionship(Graphics g) {
        centre(g, 1, "CHAMPIONSHIP", 50);
        centre(g, 0, won ? "YOU WIN" : "YOU LOSE", 90);
        MenuScreen.fonts[2].drawString(g, "You", 60, 140, Graphics.TOP | Graphics.LEFT, true);
        MenuScreen.fonts[3].drawString(g, "" + points, 180, 140, Graphics.TOP | Graphics.RIGHT, true);
        for (int i = 0; i < 3; i++) {
            MenuScreen.fonts[2].drawString(g, "Rival " + (i + 1), 60, 165 + i * 20, Graphics.TOP | Graphics.LEFT, true);
            MenuScreen.fonts[3].drawString(g, "" + rivalPoints[i], 180, 165 + i * 20, Graphics.TOP | Graphics.RIGHT, true);
        }
    }
}
