import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimedModeTest {

    @Test
    public void aClockOfEightMinutesThatMissesCutAndPicturesScoredWithoutEnd() throws Exception {
        Play.toMenu();
        Play.newGame(1);
        assertEquals(480, Play.get("timeResult"));
        int[] pair = (int[]) Play.get("pair");
        int picture = (Integer) Play.get("cntrXY");
        assertTrue(picture != pair[0] && picture != pair[1]);
        Play.until(() -> !(Boolean) Play.get("paused"));

        Play.aim(0);
        Play.key(FIRE);
        assertEquals(50, Play.get("score"));
        Play.keys(RIGHT, 2);
        int clock = (Integer) Play.get("timeResult");
        Play.key(FIRE);
        int cut = clock - (Integer) Play.get("timeResult");
        assertTrue("cut " + cut, cut == 10 || cut == 11);
        assertEquals(3, Play.get("life"));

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

        Play.set("timeResult", 1);
        Play.until(() -> Play.state() == Play.OVER);
        assertTrue((Integer) Play.get("timeResult") <= 0);
    }
}
