/*
 * Plays lives mode (difficulty 0) by keys, starting a fresh game from the menu before each test.
 * The tests check spot positions against /a.txt, hit scores and the time bonus, and the seven-7s
 * skip. They also check a skip during a hit, cursor wrapping across both pictures, and losing
 * lives or time.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LivesModeTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Play.toMenu();
    }

    @Before
    public void newGame() {
        Play.restart(0);
    }

    @Test
    public void fiveSpotsOfAnEasyPictureAreFoundOverFivePicturesToTheWonScreen() throws Exception {
        // Easy pictures are numbered 2 or 3. That line of /a.txt holds x y offset pairs, and
        // picked[i] chooses the pair shown at tpos[i], offset from the lower picture at (8, 94).
        // The five picks must all differ.
        int picture = (Integer) Play.get("pictureIndex");
        assertTrue(picture == 2 || picture == 3);
        String[] spots;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/a.txt")))) {
            for (int i = 0; i < picture; i++) {
                in.readLine();
            }
            spots = in.readLine().split(" ");
        }
        int[] picked = (int[]) Play.get("puzzle");
        Point[] tpos = (Point[]) Play.get("tpos");
        for (int i = 0; i < 5; i++) {
            assertEquals(8 + Integer.parseInt(spots[2 * picked[i]]), tpos[i].x);
            assertEquals(94 + Integer.parseInt(spots[2 * picked[i] + 1]), tpos[i].y);
            for (int j = 0; j < i; j++) {
                assertTrue(picked[i] != picked[j]);
            }
        }
        // One hit scores 50 and records spot 3 as the first entry of markOrder.
        Play.aim(3);
        Play.key(FIRE);
        assertEquals(50, Play.get("score"));
        assertEquals(0, ((int[]) Play.get("markOrder"))[3]);
        Play.findAll();
        // Subtracting 250 for the five hits and another 200 leaves a time bonus of at least 800,
        // in steps of 10.
        int bonus = (Integer) Play.get("score") - 250 - 200;
        assertTrue("time bonus " + bonus, bonus >= 800 && bonus % 10 == 0);
        // Finding the first picture brings puzzleCount to 2. Three skips and a fifth found picture
        // bring it to 6, and the game reaches the won screen, OVER.
        assertEquals(2, Play.get("puzzleCount"));
        Play.skip();
        Play.skip();
        Play.skip();
        Play.findAll();
        assertEquals(Play.OVER, Play.state());
        assertEquals(6, Play.get("puzzleCount"));
    }

    @Test
    public void sevenSevensSkipToTheNextPicture() {
        // keyCount is reset so that earlier 7s don't count: six presses keep the picture, and the
        // seventh moves to the next.
        Play.set("keyCount", 0);
        for (int i = 0; i < 6; i++) {
            Play.view.keyPressed(KEY_NUM7);
        }
        assertEquals(1, Play.get("puzzleCount"));
        Play.view.keyPressed(KEY_NUM7);
        assertEquals(2, Play.get("puzzleCount"));
        assertEquals(Play.GAME, Play.state());
    }

    @Test
    public void aSkipWhileAHitAnimatesLeavesTheNextPictureUnfound() {
        // The skip comes while spot 0's hit is still animating. Three seconds later the new
        // picture must have no marks, so the hit does not carry over to it.
        Play.set("keyCount", 0);
        Play.aim(0);
        Play.key(FIRE);
        Play.skip();
        assertEquals(2, Play.get("puzzleCount"));
        Play.until(() -> GameView.sec > 3);
        assertArrayEquals(new boolean[5], (boolean[]) Play.get("marksChecked"));
        Play.findAll();
        assertEquals(3, Play.get("puzzleCount"));
    }

    @Test
    public void theCursorWrapsOverBothPicturesInHalfCellSteps() {
        // LEFT from x 8 wraps to the last half-cell column, 8 + 160 - 16, and two RIGHTs wrap back
        // to 8. Vertically, UP from 94 enters the upper picture's bottom row at 83. Eight DOWNs
        // step 94 to 157 and then wrap to 20, and UP from 20 wraps back to 157.
        Play.key(LEFT);
        assertEquals(8 + 160 - 16, Play.get("cposX"));
        Play.keys(RIGHT, 2);
        assertEquals(8, Play.get("cposX"));
        Play.key(UP);
        assertEquals("bottom row of the upper picture", 20 + 72 - 9, Play.get("cposY"));
        Play.key(DOWN);
        assertEquals(94, Play.get("cposY"));
        Play.keys(DOWN, 8);
        assertEquals("top of the upper picture", 20, Play.get("cposY"));
        Play.key(UP);
        assertEquals(94 + 72 - 9, Play.get("cposY"));
    }

    @Test
    public void aMissCostsALifeAndLivesBelowZeroEndTheGame() {
        // A miss costs one of the three lives and scores nothing. Three more misses take lives
        // below zero and end the game still on the first picture.
        Play.key(FIRE);
        assertEquals(2, Play.get("life"));
        assertEquals(0, Play.get("score"));
        Play.keys(FIRE, 3);
        assertEquals(Play.OVER, Play.state());
        assertEquals(1, Play.get("puzzleCount"));
    }

    @Test
    public void theClockAtZeroEndsTheGame() {
        // With sec set to 102, the game ends without any miss, sec stays at 102, and all three
        // lives remain.
        Play.set("sec", 102);
        Play.until(() -> Play.state() == Play.OVER);
        assertEquals(102, GameView.sec);
        assertEquals(3, Play.get("life"));
    }
}
