/*
 * Follows MusicPlayer.player through a session begun with sound off, where the splash plays no
 * track. It then turns sound on and checks that a new track starts for the game, the won screen
 * and a replay's intro. Finally it turns sound off again and checks that a new game leaves the
 * player unchanged.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    /**
     * Waits for a started player different from before and returns it, proving that each stage
     * began a new track.
     */
    private static Player playing(Player before) {
        Play.until(() -> MusicPlayer.player != before && MusicPlayer.player.getState() == Player.STARTED);
        return MusicPlayer.player;
    }

    @Test
    public void tracksPlayOnlyWhileTheSoundIsOn() throws Exception {
        Play.start("Game.jad");
        Play.key(FIRE);
        Play.until(() -> (Boolean) Play.get("assetsLoaded"));
        assertNull("sound off: no splash track", MusicPlayer.player);
        // Past the splash, DOWN goes to the sound item, RIGHT turns sound on, and UP returns to
        // the first item.
        Play.key(FIRE);
        Play.key(DOWN);
        Play.key(RIGHT);
        Play.key(UP);
        Play.newGame(0);
        Player game = playing(null);

        Play.skip();
        Play.skip();
        Play.skip();
        Play.skip();
        Play.skip();
        assertTrue(Play.state() == Play.OVER);
        Player won = playing(game);

        Play.set("state", Play.MENU);
        Play.newGame(0);
        game = playing(won);
        // Four misses lose the game. Once the intro is shown, a track other than the game's must
        // start.
        Play.keys(FIRE, 4);
        Play.until(() -> (Boolean) Play.get("introShown"));
        Thread.sleep(300);
        playing(game);

        Play.set("state", Play.MENU);
        Play.key(DOWN);
        Play.key(LEFT);
        Play.key(UP);
        Player last = MusicPlayer.player;
        Play.newGame(0);
        Thread.sleep(500);
        assertSame("sound off: no new track", last, MusicPlayer.player);
    }
}
