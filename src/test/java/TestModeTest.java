/*
 * Starts the game from a copy of Game.jad with IS_TEST_MODE set to true. The title then draws the
 * picture's number in a corner that stays black when the flag is off.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TestModeTest {

    /** Lit pixels in the black corner of the title where the picture's number is drawn. */
    private static int litInCorner() {
        // Paints one frame offscreen and counts the pixels in the 30 x 16 area at (5, 10) whose
        // colour, ignoring alpha, is not black.
        Image screen = Image.createImage(176, 220);
        Play.view.paint(screen.getGraphics());
        int[] rgb = new int[30 * 16];
        screen.getRGB(rgb, 0, 30, 5, 10, 30, 16);
        int lit = 0;
        for (int p : rgb) {
            lit += (p & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void isTestModeInTheJadDrawsThePicturesNumber() throws Exception {
        Path jad = Paths.get("target", "TestMode.jad");
        Files.write(jad, new String(Files.readAllBytes(Paths.get("Game.jad"))).replace("IS_TEST_MODE: false", "IS_TEST_MODE: true").getBytes());
        Play.start(jad.toString());
        assertEquals(true, GameView.testMode);
        int drawn = litInCorner();
        // Clearing the flag on the same screen leaves the corner black, so the lit pixels come
        // from test mode alone.
        GameView.testMode = false;
        assertEquals(0, litInCorner());
        assertEquals(true, drawn > 0);
    }
}
