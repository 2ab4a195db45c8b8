/*
 * Tests the name-entry keyboard on its own, built for a 176 x 220 screen. Arrow keys move the
 * cursor over key indices. Typing is simulated by setting the cursor to a key index and pressing
 * FIRE.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NameInputScreenTest {
    private NameInputScreen keyboard;

    @BeforeClass
    public static void emulator() throws Exception {
        Play.start("Game.jad");
    }

    @Before
    public void emptyName() {
        // name is static, so it is cleared before each test to avoid inheriting earlier typing.
        NameInputScreen.name = "";
        keyboard = new NameInputScreen(Play.view, 176, 220);
    }

    private int press(int action) {
        keyboard.handleKey(action);
        return (Integer) Play.peek(keyboard, "cursor");
    }

    private void type(int key) {
        Play.poke(keyboard, "cursor", key);
        keyboard.handleKey(FIRE);
    }

    @Test
    public void arrowsWrapOnAllSidesAndSkipTheRightHalvesOfTheWideKeys() {
        // From key 0, LEFT wraps to 38 ('^') and then to 36 ('~'), never stopping at 37, the right
        // half of a wide key. UP from 0 wraps to 30, and DOWN from 30 returns to 0.
        assertEquals("'^'", 38, press(LEFT));
        assertEquals("'~'", 36, press(LEFT));
        assertEquals(38, press(RIGHT));
        assertEquals(0, press(RIGHT));
        assertEquals(30, press(UP));
        assertEquals(0, press(DOWN));
        press(UP);
        assertEquals(29, press(LEFT));
        assertEquals("'^' from below its right half", 38, press(DOWN));
    }

    @Test
    public void typingSwitchesCaseDeletesStopsAtEightAndAnEmptyNameIsNone() {
        // Key 10 types 'a'. After key 36, the same key types 'A', and key 38 deletes the last
        // letter.
        type(10);
        type(36);
        type(10);
        assertEquals("aA", NameInputScreen.name);
        type(38);
        assertEquals("a", NameInputScreen.name);
        // Nine presses of key 11 add only seven B's, because the name stops at eight characters.
        for (int i = 0; i < 9; i++) {
            type(11);
        }
        assertEquals("aBBBBBBB", keyboard.getName());
        // An empty name is reported as "None".
        NameInputScreen.name = "";
        assertEquals("None", keyboard.getName());
    }
}
