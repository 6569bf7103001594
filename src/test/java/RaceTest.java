/*
 * Checks the race rules by calling static RaceScreen methods, then plays one race by pressing FIRE
 * whenever the marker meets the dot. Methods run in name order: toMenu starts the game once and b_
 * plays on from that menu. During the race the test goes to the menu and resumes, then hides the
 * canvas and resumes with 5, each time checking that the player does not move while stopped. The
 * race then runs to the result screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules, then a race won by timing FIRE, with a trip to the menu and a pause on the way. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Game.start();
        Game.toMenu();
    }

    static Object rule(String name, Object... args) throws Exception {
        // Static rules are called with a null target.
        return Game.call(null, "RaceScreen", name, args);
    }

    static int race(String field) {
        return Game.num("RaceScreen", field);
    }

    /** Presses FIRE when the marker is over the dot, or will be by the next frame. */
    static boolean fireOnDot() throws Exception {
        // A positive gap means the dot lies to the right of the marker.
        int gap = race("dotX") - race("markerX");
        // The marker moves right during the first half of its 2 * 160 px sweep.
        int direction = race("markerTime") * 120 / 1000 % 320 < 160 ? 1 : -1;
        // Within 3 px it fires at once; within 8 px it fires only if the dot lies ahead, so a gap
        // of 6 fires when moving right and a gap of -6 waits.
        if (Math.abs(gap) <= 3 || gap * direction > 0 && Math.abs(gap) <= 8) {
            Game.press(Game.FIRE);
            return true;
        }
        // The short sleep lets the marker move before the next check.
        Thread.sleep(5);
        return false;
    }

    @Test
    public void a_rules() throws Exception {
        // A distance of 9 either way counts as over the dot; 10 does not.
        assertEquals(true, rule("isOverDot", 50, 59));
        assertEquals(true, rule("isOverDot", 59, 50));
        assertEquals(false, rule("isOverDot", 50, 60));
        // A hit adds 3000, capped at 20000 (19000 gives 20000); a miss takes 1000.
        assertEquals(15000, rule("speedAfterPress", 12000, true));
        assertEquals(20000, rule("speedAfterPress", 19000, true));
        assertEquals(11000, rule("speedAfterPress", 12000, false));
        // Speed falls by 1.5 per elapsed ms: 1500 over 1000 ms and 75 over 50 ms.
        assertEquals(10500, rule("speedAfter", 12000, 1000));
        assertEquals(11925, rule("speedAfter", 12000, 50));
        // The minimum speed counts once the 3 s start is over.
        assertEquals(false, rule("isTooSlow", 7999, 2999));
        assertEquals(true, rule("isTooSlow", 7999, 3000));
        assertEquals(false, rule("isTooSlow", 8000, 9000));
        int[] boats = { 500, 900, 300, 700 };
        // Rank follows position, highest first: 900 is first, 700 second, 500 third and 300
        // fourth.
        assertEquals(3, rule("rankOf", boats, 0));
        assertEquals(1, rule("rankOf", boats, 1));
        assertEquals(4, rule("rankOf", boats, 2));
        // Rank 0 earns nothing; first to fourth earn 25, 15, 10 and 5.
        int[] expected = { 0, 25, 15, 10, 5 };
        for (int rank = 0; rank <= 4; rank++) {
            assertEquals(expected[rank], rule("rankPoints", rank));
        }
        // Coconuts score only from five upward: 4 gives 0 and 5 gives 35.
        assertEquals(0, rule("coconutPoints", 4));
        assertEquals(35, rule("coconutPoints", 5));
        // An offset of -14 is collected and 15 is not; a false flag is never collected.
        assertEquals(true, rule("isCollected", true, -14));
        assertEquals(false, rule("isCollected", true, 15));
        assertEquals(false, rule("isCollected", false, 0));
        // A champion needs more than every other total, so a tie at 40 does not count.
        assertEquals(true, rule("isChampion", 41, new int[] { 40, 0, 5 }));
        assertEquals(false, rule("isChampion", 40, new int[] { 40, 0, 5 }));
    }

    @Test
    public void b_winRaceByTimingFireWithMenuTripAndPause() throws Exception {
        Game.openRow(0);
        // Screen 2 waits for FIRE, and screen 3 is the race itself.
        Game.waitFor(() -> race("screenId") == 2);
        Game.press(Game.FIRE);
        assertEquals(3, race("screenId"));
        while (race("raceTime") < 5000) {
            fireOnDot();
        }
        assertTrue("speed " + race("speed"), race("speed") > 12000);

        // Right soft: the menu offers RESUME, and the race stands still meanwhile.
        Game.press(Game.RIGHT_SOFT);
        // MainCanvas state 0 is the menu and 1 the race.
        assertEquals(0, Game.num("MainCanvas", "state"));
        assertEquals(2, Game.num("MenuScreen", "pageId"));
        assertEquals("RESUME", ((String[]) Game.get("MenuScreen", "menuItems"))[0]);
        int pos = race("playerPos");
        Thread.sleep(300);
        assertEquals(pos, race("playerPos"));
        Game.press(Game.FIRE);
        assertEquals(1, Game.num("MainCanvas", "state"));
        assertEquals(3, race("screenId"));
        assertTrue(race("playerPos") > pos);

        // Hiding the canvas pauses; 5 goes on.
        Game.call(Game.get("MainMidlet", "canvas"), "MainCanvas", "hideNotify");
        Thread.sleep(100);
        assertEquals(4, race("screenId"));
        pos = race("playerPos");
        Thread.sleep(300);
        assertEquals(pos, race("playerPos"));
        Game.press(Canvas.KEY_NUM5);
        assertEquals(3, race("screenId"));

        // The 30 s limit stops the loop if the race never finishes.
        long end = System.currentTimeMillis() + 30000;
        while (race("screenId") == 3 && System.currentTimeMillis() < end) {
            fireOnDot();
        }
        assertEquals(5, race("screenId"));
        // First place gives 25, and these are the only points so far.
        assertEquals(1, race("eventRank"));
        assertEquals(25, race("eventPoints"));
        assertEquals(25, race("points"));
        assertTrue(race("raceTime") < 25000);
        // Sound index 1 plays on the result screen.
        assertEquals(1, Game.field(Game.get("MenuScreen", "soundPlayer"), "current"));
        Thread.sleep(200);
        // The petals fall: MainCanvas.updateStars has placed them.
        assertEquals(1, Game.num("MainCanvas", "initialized"));
    }
}
