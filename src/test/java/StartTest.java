import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashRunsThenSoundPromptIntroAndMenu() throws Exception {
        // The shipped trial setting: five launches, this is the first.
        Game.start("3.0.0.5.0", 1);
        // MainCanvas's loop paints the splash, whose input tick counts frames up to 30.
        Game.waitFor(() -> Game.num("MenuScreen", "frameTimer") > 10);
        assertEquals(0, Game.num("MenuScreen", "pageId"));
        Game.toMenu();
        assertEquals(0, Game.num("MenuScreen", "menuSelection"));
    }
}
