/*
 * Plays timed mode (difficulty 1), which starts with an eight-minute clock on a picture outside
 * pair and waits until it is no longer paused. The tests check hit scores, the time cut for a
 * miss, and per-picture scores on skips. They also check the clock running out, and that late hits
 * mark only their own spots.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimedModeTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Play.toMenu();
    }

    @Before
    public void newGame() {
        Play.restart(1);
    }

    @Test
    public void aClockOfEightMinutesThatMissesCutAndPicturesScoredWithoutEnd() throws Exception {
        // 480 seconds is eight minutes, and the first picture is neither of the two in pair.
        assertEquals(480, Play.get("timeLeft"));
        int[] pair = (int[]) Play.get("pair");
        int picture = (Integer) Play.get("pictureIndex");
        assertTrue(picture != pair[0] && picture != pair[1]);
        Play.until(() -> !(Boolean) Play.get("paused"));

        Play.aim(0);
        Play.key(FIRE);
        assertEquals(50, Play.get("score"));
        // Two half-cell steps right move off spot 0. The miss then costs 10 seconds of clock, or
        // 11 if a second ticks between the reads, and no life.
        Play.keys(RIGHT, 2);
        int clock = (Integer) Play.get("timeLeft");
        Play.key(FIRE);
        int cut = clock - (Integer) Play.get("timeLeft");
        assertTrue("cut " + cut, cut == 10 || cut == 11);
        assertEquals(3, Play.get("life"));

        // A skip still scores. After the hit's 50, the first picture adds 200. At puzzleCount 6 it
        // adds 400, and at 15 it adds 200 plus a 1000 bonus. The next skip adds 200 again.
        Play.skip();
        assertEquals(250, Play.get("score"));
        Play.set("puzzleCount", 6);
        Play.skip();
        assertEquals(650, Play.get("score"));
        Play.set("puzzleCount", 15);
        Play.skip();
        assertEquals("the sixteenth: 200 and 1000", 1850, Play.get("score"));
        Play.skip();
        assertEquals(2050, Play.get("score"));
        assertEquals(17, Play.get("puzzleCount"));
        assertEquals(Play.GAME, Play.state());

        // With one second left, the clock runs out and the game ends with timeLeft at zero or
        // below.
        Play.set("timeLeft", 1);
        Play.until(() -> Play.state() == Play.OVER);
        assertTrue((Integer) Play.get("timeLeft") <= 0);
    }

    @Test
    public void lateHitsMarkOnlyTheirOwnSpotsAndFinishThePicture() {
        Play.until(() -> !(Boolean) Play.get("paused"));
        Play.aim(0);
        Play.key(FIRE);
        Play.skip();
        int count = (Integer) Play.get("puzzleCount");

        Point[] tpos = (Point[]) Play.get("tpos");
        int w = (Integer) Play.get("CELL_W"), h = (Integer) Play.get("CELL_H");
        // the first cursor place, 19 a row, that covers no spot: a miss
        for (int cell = 0, x = 8, y = 94; ; cell++, x = 8 + cell % 19 * w / 2, y = 94 + cell / 19 * h / 2) {
            // The cursor point covers a spot when it lies inside that spot's w by h box measured
            // from tpos.
            boolean clear = true;
            for (Point t : tpos) {
                clear &= !(x - t.x >= 0 && x - t.x < w && y - t.y >= 0 && y - t.y < h);
            }
            if (clear) {
                Play.moveTo(x, y);
                break;
            }
        }
        // Nine misses, then a wait until sec reaches 92, make the following hits late.
        Play.keys(FIRE, 9);
        Play.until(() -> GameView.sec >= 92);

        // Spots are hit in the order 1, 2, 3, 4, 0. After each hit, no spot still to come may
        // already be marked, and the fifth hit finishes the picture while the game goes on.
        int[] order = {1, 2, 3, 4, 0};
        for (int n = 0; n < 5; n++) {
            Play.aim(order[n]);
            Play.key(FIRE);
            boolean[] found = (boolean[]) Play.get("marksChecked");
            for (int m = n + 1; m < 5; m++) {
                assertFalse("spot " + order[m] + " after " + (n + 1) + " hits", found[order[m]]);
            }
        }
        Play.until(() -> (Integer) Play.get("puzzleCount") > count);
        assertEquals(Play.GAME, Play.state());
    }
}
