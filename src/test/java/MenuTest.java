/*
 * Drives the menu with simulated key presses and checks the menu fields after each step, reading
 * them by name through the Game helper. The first test moves the highlight, opens three text pages
 * and scrolls each to its end, then opens the exit page and quits. The second declines sound at
 * the opening prompt. Each test begins with Game.start, and each asserted page is the one the
 * preceding press leads to.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    private static int page() {
        return Game.num("MenuScreen", "pageId");
    }

    private static int playing() throws Exception {
        return (Integer) Game.field(Game.get("MenuScreen", "soundPlayer"), "current");
    }

    @Test
    public void highlightMovesTextPagesScrollAndExitEnds() throws Exception {
        Game.start();
        Game.toMenu();
        // The intro music plays on the menu pages.
        assertEquals(0, playing());
        Game.press(Game.DOWN, Canvas.KEY_NUM8);
        assertEquals(2, Game.num("MenuScreen", "menuSelection"));
        // DOWN and 8 each move one row down, and UP and 2 each move one row up, so two steps down
        // and three up from row 0 end on 0.
        Game.press(Game.UP, Canvas.KEY_NUM2, Game.UP);
        assertEquals(0, Game.num("MenuScreen", "menuSelection"));
        Game.press(Game.UP);
        // UP on the top row keeps the selection at 0 and does not wrap.
        assertEquals(0, Game.num("MenuScreen", "menuSelection"));

        int[] rows = {1, 2, 6};
        int[] pages = {3, 4, 8};
        for (int i = 0; i < rows.length; i++) {
            Game.openRow(rows[i]);
            assertEquals(pages[i], page());
            // itemsPerPage is the divisor in the next line, so the test waits until it is above
            // zero.
            Game.waitFor(() -> Game.num("MenuScreen", "itemsPerPage") > 0);
            // For example, 25 lines at 10 per page give (25 - 1) / 10 = 2 as the last scroll
            // position.
            int last = (((java.util.Vector) Game.get("MenuScreen", "textLines")).size() - 1)
                    / Game.num("MenuScreen", "itemsPerPage");
            // One press more than the last position shows that scrolling stops at the bottom.
            for (int k = 0; k <= last; k++) {
                Game.press(Game.DOWN);
            }
            assertEquals(last, Game.num("MenuScreen", "listScroll"));
            Game.press(Canvas.KEY_NUM2);
            // With text that fits one page, last is 0 and 2 keeps the scroll at 0.
            assertEquals(Math.max(0, last - 1), Game.num("MenuScreen", "listScroll"));
            Game.press(Game.RIGHT_SOFT);
            assertEquals(2, page());
            // openRow counts rows down from the highlight, so the highlight is walked back to row
            // 0 before the next row.
            for (int k = 0; k < rows[i]; k++) {
                Game.press(Game.UP);
            }
        }
        Game.openRow(7);
        assertEquals(9, page());
        // The exit page stops the sound.
        assertEquals(-1, playing());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, page());
        Game.press(Game.FIRE);
        assertEquals(9, page());
        // LEFT_SOFT on the exit page ends the midlet.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(Game::ended);
    }

    @Test
    public void soundOffAtThePromptPlaysNothing() throws Exception {
        Game.start();
        Game.waitFor(() -> page() == 13);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(2, page());
        assertEquals(-1, playing());
    }
}
