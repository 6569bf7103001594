/*
 * Drives one running MIDlet through a whole championship and the PLAY AGAIN after it. The test
 * methods run in name order and share that state, each going on from where the previous one
 * stopped. The first race and the final race are lost by idling. The coconut challenge is won by
 * jumping at coconuts and firing on the dot in between. The end of each championship is checked
 * for points, menu page and trial count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A championship of race, coconut challenge, race played from the menu, then PLAY AGAIN, in a two-run trial. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {

    /**
     * Port 1 means no score server answers.
     */
    @BeforeClass
    public static void toMenu() throws Exception {
        // Trial mode 1 with a limit of two championships.
        Game.start("1.2.0.0.0", 1);
        Game.toMenu();
        // Row 0 is START, so the tests begin on the first event's intro.
        Game.openRow(0);
    }

    /**
     * Reads a static number of RaceScreen through the MIDlet's class loader.
     */
    static int race(String field) {
        return Game.num("RaceScreen", field);
    }

    static Object sound() throws Exception {
        // Compared with the indices RaceScreen passes to setSoundIndex: 2 for a coconut, 1 for a
        // won event.
        return Game.field(Game.get("MenuScreen", "soundPlayer"), "current");
    }

    /** From an event's intro, 5 starts it; doing nothing then loses it soon after the start. */
    static void idleEvent() throws Exception {
        assertEquals(2, race("screenId"));
        Game.press(Game.FIRE);
        assertEquals(3, race("screenId"));
        Game.waitFor(() -> race("screenId") == 5);
        // Speed falls from 12000 by 1500 a second and is under 8000 after about 2.7 s, so
        // isTooSlow ends the event on the first frame at or past the 3000 ms grace. Since dt is
        // capped at 200 ms, that frame lands below 3200.
        assertTrue(race("raceTime") < 3200);
        assertEquals(0, race("eventRank"));
        assertEquals(0, race("eventPoints"));
    }

    /** 5 on a result screen, once it takes keys. */
    static void goOn() throws Exception {
        Game.waitFor(() -> race("resultFrames") > 10);
        Game.press(Game.FIRE);
    }

    @Test
    public void a_idlingLosesTheRace() throws Exception {
        Game.waitFor(() -> race("screenId") == 2);
        idleEvent();
        assertEquals(false, Game.get("RaceScreen", "won"));
        // A 5 held over from the race does not skip the result.
        Game.press(Game.FIRE);
        assertEquals(5, race("screenId"));
    }

    @Test
    public void b_coconutChallengeWonByJumping() throws Exception {
        goOn();
        // EVENTS[1] is the coconut challenge.
        assertEquals(1, race("eventIndex"));
        Game.press(Game.FIRE);
        // The same static array is read on every pass, so it shows each coconut's state as it
        // changes.
        int[] state = (int[]) Game.get("RaceScreen", "coconutState");
        boolean coconutSound = false;
        long end = System.currentTimeMillis() + 30000;
        while (race("screenId") == 3 && System.currentTimeMillis() < end) {
            // Pixels to the first hanging coconut; -1000 when none is left, so no jump is made.
            int ahead = -1000;
            for (int i = 0; i < state.length; i++) {
                if (state[i] == 0) {
                    ahead = ((Integer) Game.call(null, "RaceScreen", "coconutAt", i) - race("playerPos")) / 100;
                    break;
                }
            }
            int collected = race("coconuts");
            // Jumps 8 to 50 px before a coconut unless the rower is already jumping (state 18);
            // collection needs the coconut within 14 px during the jump.
            if (ahead > 8 && ahead <= 50 && !Integer.valueOf(18).equals(Game.field(Game.get("RaceScreen", "rower"), "state"))) {
                Game.press(Game.UP);
            } else {
                RaceTest.fireOnDot();
            }
            // Checked right after the count rises, before a later sound replaces current.
            if (race("coconuts") > collected) {
                coconutSound |= Integer.valueOf(2).equals(sound());
            }
        }
        assertEquals(5, race("screenId"));
        int coconuts = race("coconuts");
        assertTrue("coconuts " + coconuts, coconuts >= 5);
        assertTrue(coconutSound);
        // With the first race worth 0, the total equals the event's points; for example 5 coconuts
        // give 35 and 8 give 41.
        assertEquals(25 + 2 * coconuts, race("eventPoints"));
        assertEquals(25 + 2 * coconuts, race("points"));
        assertEquals(1, sound());
    }

    @Test
    public void c_championshipEndOpensNameEntry() throws Exception {
        int points = race("points");
        goOn();
        idleEvent();
        goOn();
        assertEquals(6, race("screenId"));
        // The fastest rival took both races: 50 points beat the coconuts' 35 to 41.
        assertEquals(50, ((int[]) Game.get("RaceScreen", "rivalPoints"))[2]);
        assertEquals(false, Game.get("RaceScreen", "won"));
        goOn();
        // The championship's points reach name entry (page 11) as playerScore, and next() has
        // added one to the trial count.
        assertEquals(0, Game.num("MainCanvas", "state"));
        assertEquals(11, Game.num("MenuScreen", "pageId"));
        assertEquals(points, Game.num("MenuScreen", "playerScore"));
        assertEquals(true, Game.get("RaceScreen", "resetPending"));
        assertEquals(2, Game.num("TrialDemo", "count"));
    }

    @Test
    public void d_playAgainStartsFreshAndPoorTotalGoesToMenu() throws Exception {
        // The right soft key leaves name entry for the main menu.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.num("MenuScreen", "pageId"));
        assertEquals("PLAY AGAIN", ((String[]) Game.get("MenuScreen", "menuItems"))[0]);
        Game.press(Game.FIRE);
        assertEquals(1, Game.num("MainCanvas", "state"));
        // The first frame consumed resetPending and restarted the championship.
        assertEquals(false, Game.get("RaceScreen", "resetPending"));
        assertEquals(0, race("eventIndex"));
        assertEquals(0, race("points"));
        for (int i = 0; i < 3; i++) {
            idleEvent();
            goOn();
        }
        assertEquals(6, race("screenId"));
        assertEquals(false, Game.get("RaceScreen", "won"));
        goOn();
        // A total of 0 skips name entry and goes straight to the main menu.
        assertEquals(2, Game.num("MenuScreen", "pageId"));
        assertEquals(0, Game.num("MenuScreen", "playerScore"));
        assertEquals(3, Game.num("TrialDemo", "count"));
        // The third run passes the limit: the demo screen.
        Game.waitFor(() -> Game.num("MainCanvas", "state") == 3);
    }
}
