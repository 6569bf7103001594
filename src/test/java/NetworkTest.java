/*
 * Runs the hall of fame against a local HTTP server or a bare socket and checks the menu's score
 * fields. In one test, scores are named and sent, then page 7 is opened and its list is read back
 * from topNames and topScores. Another test holds a connection unanswered to show that BACK drops
 * the request, and that a closed port leaves the page waiting. The last test feeds loadScores raw
 * replies. The games here start with a setting string and the server's port.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class NetworkTest {

    private static int page() {
        return Game.num("MenuScreen", "pageId");
    }

    private static boolean flag(String name) {
        return (Boolean) Game.get("MenuScreen", name);
    }

    private static String[] top(int n) {
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            // Each row joins a name and its score with one space, as in "d 45".
            rows[i] = ((String[]) Game.get("MenuScreen", "topNames"))[i] + " "
                    + ((String[]) Game.get("MenuScreen", "topScores"))[i];
        }
        return rows;
    }

    /** Name entry for a score, typing one key, then TOP SCORE -> OK -> OK sends it. */
    private static void enterAndSubmit(int score, int key) throws Exception {
        // submitScore runs on the MenuScreen instance that MainCanvas holds.
        Game.call(Game.get("MainCanvas", "menuScreen"), "MenuScreen", "submitScore", score);
        // One press of 2 gives the name "a" and one of 3 gives "d", as the later list shows; FIRE
        // saves it and shows page 6.
        Game.press(key, Game.FIRE);
        assertEquals(6, page());
        // As in ScoreTest, LEFT_SOFT on page 6 leads to page 12, and the second LEFT_SOFT returns
        // to the menu.
        Game.press(Game.LEFT_SOFT, Game.LEFT_SOFT);
        assertEquals(2, page());
    }

    private static void openHallOfFame() throws Exception {
        // openRow counts down from the current highlight, so 5 - menuSelection reaches row 5 from
        // any row.
        Game.openRow(5 - Game.num("MenuScreen", "menuSelection"));
        assertEquals(7, page());
        assertFalse(flag("fetchingScore"));
        Game.press(Game.LEFT_SOFT);
    }

    @Test
    public void hallOfFameListsTheScoresSent() throws Exception {
        HttpServer server = StandInServer.start(0);
        // Mode 2 with 30 minutes does not end the game at once, as TrialTest shows.
        Game.start("2.0.30.0.0", server.getAddress().getPort());
        Game.toMenu();
        openHallOfFame();
        Game.waitFor(() -> flag("scoreLoaded"));
        // Before anything is sent, the list holds one "empty --" row, the filler loadScores gives
        // an empty slot.
        assertArrayEquals(new String[] {"empty --"}, top(1));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, page());
        // Leaving page 7 clears all three fetch flags, so the next visit fetches again.
        assertFalse(flag("scoreLoaded") || flag("fetchingScore") || flag("scoreFetchStarted"));

        enterAndSubmit(35, Canvas.KEY_NUM2);
        enterAndSubmit(45, Canvas.KEY_NUM3);
        // Sends run as NetworkTask entries; the fetch waits until none is running, so both scores
        // have reached the server.
        Game.waitFor(() -> ((java.util.Vector) Game.get("NetworkTask", "running")).isEmpty());
        openHallOfFame();
        Game.waitFor(() -> flag("scoreLoaded"));
        // The list comes back highest first, with 45 above 35.
        assertArrayEquals(new String[] {"d 45", "a 35", "empty --"}, top(3));
        server.stop(0);
    }

    @Test
    public void backStopsAFetchAndNoServerLeavesThePageWaiting() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            Game.start("2.0.30.0.0", silent.getLocalPort());
            Game.toMenu();
            openHallOfFame();
            // The server takes the request and never answers.
            try (Socket held = silent.accept()) {
                // The fetch is the one running task while the socket holds its request unanswered.
                assertEquals(1, ((java.util.Vector) Game.get("NetworkTask", "running")).size());
                Game.press(Game.RIGHT_SOFT);
                // BACK removes the task at once, without waiting for the stalled read.
                assertTrue(((java.util.Vector) Game.get("NetworkTask", "running")).isEmpty());
                assertFalse(flag("scoreLoaded") || flag("fetchingScore"));
            }
        }
        // Nothing listens now: the fetch fails and the page waits until BACK.
        openHallOfFame();
        Game.waitFor(() -> flag("scoreFetchStarted")
                && ((java.util.Vector) Game.get("NetworkTask", "running")).isEmpty());
        // The pause gives the page time to leave page 7 if it were going to; it stays, still
        // marked as fetching.
        Thread.sleep(300);
        assertEquals(7, page());
        assertTrue(flag("fetchingScore"));
        assertFalse(flag("scoreLoaded"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, page());
    }

    @Test
    public void loadScoresReadsNameScorePairs() throws Exception {
        Game.start();
        // Replies are name~~score pairs; the leading space and trailing newline do not reach the
        // names.
        Game.call(null, "MenuScreen", "loadScores", " bob~~120~~amy~~90~~\n");
        assertArrayEquals(new String[] {"bob 120", "amy 90", "empty --"}, top(3));
        // A pair of null text becomes "empty --" just as an absent pair does.
        Game.call(null, "MenuScreen", "loadScores", "null~~null");
        assertArrayEquals(new String[] {"empty --", "empty --"}, top(2));
        assertTrue(flag("scoreLoaded"));
    }
}
