/*
 * Checks the sound settings page and the high-score table, and that both survive Game.restart. The
 * first test moves volume and mute on page 5 and quits through the exit row. The second names a
 * placing score by multi-tap, checks that the rows shift down, and cancels a later entry. The
 * third builds a ScoreStore by reflection, seeds its arrays, and tests findPosition and saveScore
 * at the first and last rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScoreTest {

    private static int page() {
        return Game.num("MenuScreen", "pageId");
    }

    private static Object store() {
        return Game.get("MenuScreen", "scoreStore");
    }

    private static Object sound(String field) throws Exception {
        return Game.field(Game.get("MenuScreen", "soundPlayer"), field);
    }

    @Test
    public void soundSettingsAndTheMuteChoiceSurviveARestart() throws Exception {
        Game.start();
        Game.toMenu();
        Game.openRow(3);
        assertEquals(5, page());
        int volume = (Integer) sound("volume");
        // RIGHT and 6 each add 10, capped at 100.
        Game.press(Game.RIGHT, Canvas.KEY_NUM6);
        assertEquals(Math.min(100, volume + 20), sound("volume"));
        // From at most 100, ten presses reach 10 and the eleventh drops to 1; the twelfth shows
        // that 1 stays.
        for (int i = 0; i < 12; i++) {
            Game.press(Game.LEFT);
        }
        // Below 10 the volume rests at 1, shown as 0%, and sound is off.
        assertEquals(1, sound("volume"));
        assertEquals(false, sound("enabled"));
        // 4 lowers the volume like LEFT, so at 1 it changes nothing.
        Game.press(Canvas.KEY_NUM4);
        assertEquals(1, sound("volume"));
        // One step up from 1 gives 10, not 11, and turns sound on again.
        Game.press(Game.RIGHT);
        assertEquals(10, sound("volume"));
        assertEquals(true, sound("enabled"));
        // Ten steps from 10 would reach 110; the cap holds them at 100.
        for (int i = 0; i < 10; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(100, sound("volume"));

        // FIRE on the volume row changes nothing; on the mute row it toggles sound.
        Game.press(Game.FIRE);
        assertEquals(true, sound("enabled"));
        Game.press(Game.DOWN);
        // Mode 1 marks the mute row; RIGHT there leaves the volume alone.
        assertEquals(1, Game.num("MainCanvas", "mode"));
        Game.press(Game.RIGHT);
        assertEquals(100, sound("volume"));
        Game.press(Game.FIRE);
        assertEquals(false, sound("enabled"));
        // The mute choice goes to the store's soundOn as well as to the player.
        assertEquals(false, Game.field(store(), "soundOn"));
        Game.press(Game.UP);
        assertEquals(0, Game.num("MainCanvas", "mode"));

        Game.press(Game.RIGHT_SOFT);
        // This opens row 7, the exit page, from any highlight; LEFT_SOFT there ends the midlet.
        Game.openRow(7 - Game.num("MenuScreen", "menuSelection"));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(Game::ended);
        Game.restart();
        Game.waitFor(() -> page() == 13);
        // After restart, the stored soundOn keeps the player disabled.
        assertEquals(false, Game.field(store(), "soundOn"));
        assertEquals(false, sound("enabled"));
    }

    @Test
    public void aHighScoreIsNamedAndKept() throws Exception {
        Game.start();
        Game.toMenu();
        Game.openRow(4);
        assertEquals(6, page());
        // A fresh store holds these five default rows.
        assertArrayEquals(new String[] {"ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO"},
                (String[]) Game.field(store(), "names"));
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, (int[]) Game.field(store(), "scores"));
        // LEFT_SOFT on page 6 leads to page 12, and RIGHT_SOFT from there leads back to the menu.
        Game.press(Game.LEFT_SOFT);
        assertEquals(12, page());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, page());

        Object menu = Game.get("MainCanvas", "menuScreen");
        // A score of 5 beats no row, so no name entry opens; 45 places second and opens page 11.
        Game.call(menu, "MenuScreen", "submitScore", 5);
        assertEquals(2, page());
        Game.call(menu, "MenuScreen", "submitScore", 45);
        assertEquals(11, page());
        Game.press(Game.FIRE);
        assertEquals("an empty name is not saved", 11, page());
        // Multi-tap: 2 twice is 'b'; after the 20-frame window 2 starts a new letter.
        Game.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        Thread.sleep(1500);
        // The new 2 gives "a", and 3 pressed three times gives "f".
        Game.press(Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM3);
        assertEquals("baf", Game.get("MenuScreen", "nameBuffer").toString());
        // CLEAR and LEFT_SOFT each delete one letter, so "baf" becomes "b".
        Game.press(Game.CLEAR);
        Game.press(Game.LEFT_SOFT);
        assertEquals("b", Game.get("MenuScreen", "nameBuffer").toString());
        // One press of 9 adds "w", giving "bw".
        Game.press(Canvas.KEY_NUM9);
        Game.press(Game.FIRE);
        assertEquals(6, page());
        // The new entry takes index 1 and the rows below shift down, so ECHO drops off.
        String[] names = {"ALPHA", "bw", "BRAVO", "CHARLIE", "DELTA"};
        int[] scores = {50, 45, 40, 30, 20};
        assertArrayEquals(names, (String[]) Game.field(store(), "names"));
        assertArrayEquals(scores, (int[]) Game.field(store(), "scores"));

        // CANCEL leaves name entry without saving.
        Game.call(menu, "MenuScreen", "submitScore", 60);
        // 4 types a letter and RIGHT_SOFT cancels, so 60 never reaches the table, as the reload
        // shows.
        Game.press(Canvas.KEY_NUM4, Game.RIGHT_SOFT);
        assertEquals(2, page());

        Game.restart();
        Game.waitFor(() -> page() == 13);
        assertArrayEquals(names, (String[]) Game.field(store(), "names"));
        assertArrayEquals(scores, (int[]) Game.field(store(), "scores"));
    }

    @Test
    public void findPositionAndSaveScoreAtTheEdges() throws Exception {
        Game.start();
        // The constructor's string names the store; a second instance with the same name loads the
        // same data.
        Constructor<?> make = Game.type("ScoreStore").getDeclaredConstructor(String.class);
        make.setAccessible(true);
        Object table = make.newInstance("edges");
        Field names = table.getClass().getDeclaredField("names");
        Field scores = table.getClass().getDeclaredField("scores");
        names.setAccessible(true);
        scores.setAccessible(true);
        // Setting the fields directly gives a known table whatever the store holds.
        names.set(table, new String[] {"ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO"});
        scores.set(table, new int[] {50, 40, 30, 20, 10});
        assertEquals(0, Game.call(table, "ScoreStore", "findPosition", 51));
        // A tie goes below the entry it ties with; a score beating none gets no row.
        assertEquals(1, Game.call(table, "ScoreStore", "findPosition", 50));
        assertEquals(4, Game.call(table, "ScoreStore", "findPosition", 11));
        assertEquals(-1, Game.call(table, "ScoreStore", "findPosition", 10));
        assertEquals(-1, Game.call(table, "ScoreStore", "findPosition", 0));
        // Saving at index 4 replaces ECHO; saving at index 0 then shifts every row down and pushes
        // "last" out.
        Game.call(table, "ScoreStore", "saveScore", 4, 11, "last");
        Game.call(table, "ScoreStore", "saveScore", 0, 99, "first");
        assertArrayEquals(new String[] {"first", "ALPHA", "BRAVO", "CHARLIE", "DELTA"},
                (String[]) names.get(table));
        assertArrayEquals(new int[] {99, 50, 40, 30, 20}, (int[]) scores.get(table));
        // saveScore wrote the store: a new table of that name loads it.
        Object again = make.newInstance("edges");
        Game.call(again, "ScoreStore", "load");
        assertArrayEquals((String[]) names.get(table), (String[]) names.get(again));
    }
}
