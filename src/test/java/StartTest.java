/*
 * Follows two starts of the game. On a first run the title waits for a sound choice, stores it as
 * "0" in the SoundSetting record store, and moves through the splash with music to the menu. A
 * second start over the same record stores finds the high-score store not fresh and passes title
 * and splash without any key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void firstRunAsksForSoundThenSplashAndMenuLaterRunsMoveOnByThemselves() throws Exception {
        Play.start("Game.jad");
        assertEquals(Play.TITLE, Play.state());
        // Even after 2.5 seconds, a first run is still waiting on the title.
        Thread.sleep(2500);
        assertEquals("a first run waits on the title", Play.TITLE, Play.state());
        Play.key(Canvas.LEFT);
        // LEFT selects choice 0, which toMenu treats as sound on, and FIRE confirms it and shows
        // the splash.
        assertEquals(0, Play.get("soundChoice"));
        Play.key(Canvas.FIRE);
        assertEquals(Play.SPLASH, Play.state());
        Play.until(() -> MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED);
        RecordStore rs = RecordStore.openRecordStore("SoundSetting", false);
        assertEquals("0", new String(rs.getRecord(1)));
        rs.closeRecordStore();
        Play.until(() -> Play.state() == Play.MENU);

        // a later run: the game is started again over the same record stores
        Play.set("t", null);
        MIDletBridge.getMIDletAccess(Play.game).startApp();
        GameView first = Play.view;
        // startApp shows a new GameView, so the helper's view is replaced before any of its fields
        // are read.
        Play.until(() -> Display.getDisplay(Play.game).getCurrent() != first);
        Play.view = (GameView) Display.getDisplay(Play.game).getCurrent();
        assertFalse(((HighScoreStore) Play.get("_highScores")).fresh);
        assertEquals(Play.TITLE, Play.state());
        Play.until(() -> Play.state() == Play.SPLASH);
        Play.until(() -> Play.state() == Play.MENU);
    }
}
