/*
 * Soft key 2 during a game pauses to the menu with Resume selected as item -1. The pause stops
 * both the music and the clock. Choosing Resume returns to the same picture and second, and the
 * music starts again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

    @Test
    public void aSoftKeyPausesToTheMenuAndResumeGoesBackToTheSamePictureAndClock() throws Exception {
        Play.toMenu();
        Play.newGame(0);
        Play.until(() -> GameView.sec >= 2 && MusicPlayer.player.getState() == Player.STARTED);
        Play.soft(2);
        assertEquals(Play.MENU, Play.state());
        assertEquals("Resume", -1, Play.get("currentMenuItem"));
        assertTrue(MusicPlayer.player.getState() != Player.STARTED);
        // sec is read after a short settle, then must not change over the next 1.5 seconds.
        Thread.sleep(300);
        int picture = (Integer) Play.get("pictureIndex"), sec = GameView.sec;
        Thread.sleep(1500);
        assertEquals(sec, GameView.sec);
        // DOWN then UP lands back on Resume.
        Play.key(Canvas.DOWN);
        Play.key(Canvas.UP);
        Play.key(Canvas.FIRE);
        assertEquals(Play.GAME, Play.state());
        assertEquals(picture, Play.get("pictureIndex"));
        assertEquals(sec, GameView.sec);
        Play.until(() -> MusicPlayer.player.getState() == Player.STARTED);
    }
}
