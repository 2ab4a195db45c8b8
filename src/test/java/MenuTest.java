/*
 * Drives the main menu's six items, which wrap at both ends. LEFT and RIGHT on item 0 switch the
 * mode, and on item 1 they flip the stored sound setting. FIRE on items 3 and 4 opens Help and
 * About, and a key press returns to the menu.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Play.toMenu();
    }

    @Before
    public void onFirstItem() {
        Play.set("currentMenuItem", 0);
    }

    @Test
    public void arrowsMoveOverTheItemsAndSetTheModeAndTheSound() {
        Play.key(UP);
        assertEquals("wraps to Exit", 5, Play.get("currentMenuItem"));
        Play.key(DOWN);
        assertEquals(0, Play.get("currentMenuItem"));
        // With only two modes, LEFT from 0 wraps to 1, just as RIGHT does.
        Play.key(RIGHT);
        assertEquals(1, GameView.difficulty);
        Play.key(LEFT);
        assertEquals(0, GameView.difficulty);
        Play.key(LEFT);
        assertEquals(1, GameView.difficulty);
        Play.key(DOWN);
        // The setting is read before it is toggled, so the test holds whichever way the sound was
        // left by earlier runs.
        boolean sound = HighScoreStore.loadSoundSetting();
        Play.key(RIGHT);
        assertEquals(!sound, HighScoreStore.loadSoundSetting());
        Play.key(LEFT);
        assertEquals(sound, HighScoreStore.loadSoundSetting());
        Play.keys(DOWN, 5);
        assertEquals(0, Play.get("currentMenuItem"));
    }

    @Test
    public void helpAndAboutShowTheirPagesAndAKeyGoesBack() {
        Play.keys(DOWN, 3);
        Play.key(FIRE);
        assertEquals(Play.HELP, Play.state());
        Play.key(UP);
        assertEquals(Play.MENU, Play.state());
        Play.key(DOWN);
        Play.key(FIRE);
        assertEquals(Play.ABOUT, Play.state());
        Play.key(FIRE);
        assertEquals(Play.MENU, Play.state());
    }
}
