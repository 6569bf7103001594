/*
 * Checks the trial limits the game reads from its five-field setting string: a launch count, a run
 * time and a licence server's answer, each leading to the demo screen, MainCanvas state 3. It also
 * pages the demo message and quits with 5. Finally it calls configure directly to see which field
 * each mode reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TrialTest {

    private static int state() {
        return Game.num("MainCanvas", "state");
    }

    private static void showsDemoScreen() {
        Game.waitFor(() -> state() == 3);
    }

    @Test
    public void launchesCountAndTheSixthShowsTheDemoScreen() throws Exception {
        // Five launches all reach the sound prompt, and the sixth goes over the limit.
        for (int launch = 1; launch <= 5; launch++) {
            Game.start("3.0.0.5.0", 1);
            Game.waitFor(() -> Game.num("MenuScreen", "pageId") == 13);
            assertNotEquals(3, state());
        }
        Game.start("3.0.0.5.0", 1);
        showsDemoScreen();
    }

    @Test
    public void minutesRunFromTheStart() throws Exception {
        // With zero minutes the trial has expired at once; with thirty it has not.
        Game.start("2.0.0.0.0", 1);
        showsDemoScreen();
        Game.start("2.0.30.0.0", 1);
        Game.waitFor(() -> Game.num("MenuScreen", "pageId") == 13);
        assertNotEquals(3, state());
    }

    @Test
    public void theLicenceServerRefusesAndAFailedCheckEndsTheMidlet() throws Exception {
        HttpServer server = StandInServer.start(0);
        Game.start("4.0.0.0.5", server.getAddress().getPort());
        showsDemoScreen();
        // The server's answer is kept as 127 in serverValue and leads to the demo screen.
        assertEquals(127, Game.num("TrialDemo", "serverValue"));
        server.stop(0);
        int closed;
        // Closing the socket frees a port that nothing listens on, so the check fails and the
        // midlet ends.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        Game.start("4.0.0.0.5", closed);
        Game.waitFor(Game::ended);
    }

    @Test
    public void demoScreenPagesAndFiveEndsTheMidlet() throws Exception {
        Game.start("2.0.0.0.0", 1);
        showsDemoScreen();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            // Each ^ ends a line, giving 26 lines: 25 numbered lines and "end".
            text.append("line ").append(i).append(" ^");
        }
        Game.call(null, "TrialDemo", "setMessage", text.append("end").toString());
        Game.waitFor(() -> Game.num("TrialDemo", "pageSize") == 10);
        Game.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        // 26 lines at 10 per page make pages 0 to 2, so the third press of 8 stops at 2.
        assertEquals(2, Game.num("TrialDemo", "pageIndex"));
        Game.press(Canvas.KEY_NUM2);
        assertEquals(1, Game.num("TrialDemo", "pageIndex"));
        Game.press(Canvas.KEY_NUM5);
        Game.waitFor(Game::ended);
    }

    @Test
    public void configureReadsTheFieldOfItsMode() throws Exception {
        Game.start();
        Game.call(null, "TrialDemo", "configure", "1.3.0.0.0", null, null);
        assertEquals(1, Game.num("TrialDemo", "mode"));
        assertEquals(3, Game.num("TrialDemo", "limit"));
        assertFalse((Boolean) Game.call(null, "TrialDemo", "isExpired"));
        // count is a byte; 4 launches against a limit of 3 means expired.
        Game.set("TrialDemo", "count", (byte) 4);
        assertTrue((Boolean) Game.call(null, "TrialDemo", "isExpired"));
        // Mode 2 reads minutes from the third field.
        Game.call(null, "TrialDemo", "configure", "2.0.45.0.0", null, null);
        assertEquals(2, Game.num("TrialDemo", "mode"));
        assertEquals(45, Game.num("TrialDemo", "durationMinutes"));
    }
}
