/*
 * Plays through the end of a lives game into the high-score flow. A score above the table's lowest
 * leads to name entry, and any other score leads to Play Again. A typed name is saved, and the
 * table screen switches modes and leads back to the menu or to Play Again. Play Again either
 * restarts the mode or leaves for the menu.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTableTest {

    @BeforeClass
    public static void fiveScoresInTheLivesTable() throws Exception {
        Play.toMenu();
        // Scores of 100 to 500 replace lower entries in the lives table, so afterwards its lowest
        // is at least 100.
        for (int score = 100; score <= 500; score += 100) {
            table().addScore(0, "p", score);
        }
    }

    private static HighScoreStore table() {
        // _highScores is the store the running game itself uses, read by reflection.
        return (HighScoreStore) Play.get("_highScores");
    }

    /** A lives game lost by four misses, with the given score. */
    private static void gameOver(int score) {
        // The score is set directly, then four misses from three lives end the game.
        Play.restart(0);
        Play.set("score", score);
        Play.keys(FIRE, 4);
        assertEquals(Play.OVER, Play.state());
    }

    @Test
    public void afterAGameFireTakesANewBestScoreToNameEntryAndAnyOtherToPlayAgain() {
        int lowest = table().scores[0][table().rank[0][4]];
        assertTrue(lowest >= 100);
        // A tie with the lowest score does not qualify, but one point more leads to name entry.
        gameOver(lowest);
        Play.key(FIRE);
        assertEquals(Play.AGAIN, Play.state());
        gameOver(lowest + 1);
        Play.key(FIRE);
        assertEquals(Play.NAME, Play.state());
    }

    @Test
    public void nameEntrySavesTheScoreUnderTheTypedName() {
        gameOver(350);
        Play.key(FIRE);
        // From key 0, DOWN and RIGHT reach the key that types "b". FIRE types it, and soft key 2
        // saves the score and shows the table.
        Play.poke(Play.get("_nameInput"), "cursor", 0);
        NameInputScreen.name = "";
        Play.key(DOWN);
        Play.key(RIGHT);
        Play.key(FIRE);
        Play.soft(2);
        assertEquals(Play.RANK, Play.state());
        HighScoreStore stored = new HighScoreStore(2, 5);
        stored.loadScores();
        assertTrue(Arrays.asList(stored.names[0]).contains("b"));
        assertTrue(Arrays.toString(stored.scores[0]).contains("350"));
        // The running table must match a fresh read of the record stores.
        assertTrue(Arrays.deepEquals(table().scores, stored.scores));
    }

    @Test
    public void highScoresSwitchModesGoBackToTheMenuAndAfterAGameToPlayAgain() {
        // Opened from the menu (fromGame false), soft key 2 followed by FIRE returns to the menu.
        Play.set("state", Play.MENU);
        Play.set("fromGame", false);
        Play.set("currentMenuItem", 2);
        Play.key(FIRE);
        assertEquals(Play.RANK, Play.state());
        assertEquals(500, table().scores[0][table().rank[0][0]]);
        Play.key(RIGHT);
        assertEquals(1, GameView.difficulty);
        Play.key(LEFT);
        assertEquals(0, GameView.difficulty);
        Play.soft(2);
        Play.key(FIRE);
        assertEquals(Play.MENU, Play.state());

        // After a game, FIRE on the table leads to Play Again, and so does soft key 2 whenever
        // fromGame is true.
        gameOver(700);
        Play.key(FIRE);
        Play.soft(2);
        assertEquals(Play.RANK, Play.state());
        Play.key(FIRE);
        assertEquals(Play.AGAIN, Play.state());
        Play.set("state", Play.RANK);
        Play.set("fromGame", true);
        Play.soft(2);
        assertEquals(Play.AGAIN, Play.state());
    }

    @Test
    public void playAgainYesStartsTheSameModeAndNoGoesToTheMenu() {
        // LEFT then RIGHT selects Yes, which restarts lives mode with three lives and a score of
        // zero.
        gameOver(0);
        Play.key(FIRE);
        Play.key(LEFT);
        Play.key(RIGHT);
        Play.key(FIRE);
        assertEquals(Play.GAME, Play.state());
        assertEquals(0, GameView.difficulty);
        assertEquals(3, Play.get("life"));
        assertEquals(0, Play.get("score"));
        // The next game ends the same way. A single LEFT selects No, which leads to the menu with
        // Resume unavailable.
        Play.keys(FIRE, 4);
        Play.key(FIRE);
        Play.key(LEFT);
        Play.key(FIRE);
        assertEquals(Play.MENU, Play.state());
        assertFalse("no Resume", (Boolean) Play.get("canResume"));
    }
}
