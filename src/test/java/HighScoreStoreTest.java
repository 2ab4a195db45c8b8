/*
 * Exercises the high-score store directly, without playing a game. Scores for each mode replace
 * the lowest entry, and rank keeps slot indices ordered best first. The table must read back the
 * same from the record stores, and the sound setting must round-trip. The emulator is started once
 * beforehand so that record stores are available.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreStoreTest {

    @BeforeClass
    public static void recordStores() throws Exception {
        Play.start("Game.jad");
    }

    @Test
    public void aScoreEntersInPlaceOfTheLowestAndRanksBestFirst() {
        // The store has two modes of five slots each. rank[mode][j] is the slot index of the j-th
        // best score, so scores[mode][rank[mode][4]] is the lowest.
        HighScoreStore table = new HighScoreStore(2, 5);
        table.loadScores();
        String[] names = {"c", "ee", "a", "d", "b"};
        int[] scores = {50, 40, 30, 20, 10};
        for (int i = 0; i < 5; i++) {
            table.addScore(0, names[i], scores[i]);
        }
        int lowest = table.rank[0][4];
        assertEquals(10, table.scores[0][lowest]);
        // A score equal to or below the lowest, 10, is refused with -1. A score of 15 takes over
        // the slot that held 10, and addScore returns that slot index.
        assertEquals(-1, table.addScore(0, "x", 10));
        assertEquals(-1, table.addScore(0, "x", 5));
        assertEquals(lowest, table.addScore(0, "f", 15));
        assertEquals("f", table.names[0][lowest]);
        int[] best = new int[5];
        for (int j = 0; j < 5; j++) {
            best[j] = table.scores[0][table.rank[0][j]];
        }
        assertArrayEquals(new int[] {50, 40, 30, 20, 15}, best);
        assertArrayEquals("the other mode", new int[5], table.scores[1]);

        // A second store reads the same scores, names (including one-letter ones) and ranking back
        // from the record stores.
        HighScoreStore reread = new HighScoreStore(2, 5);
        reread.loadScores();
        assertArrayEquals(table.scores[0], reread.scores[0]);
        assertArrayEquals("one-letter names read back", table.names[0], reread.names[0]);
        assertArrayEquals(table.rank[0], reread.rank[0]);

        HighScoreStore plain = new HighScoreStore();
        plain.loadScores();
        assertArrayEquals("the default table reads the same", table.scores[0], plain.scores[0]);
        // ScoreStore uses load and order where HighScoreStore uses loadScores and rank. Over the
        // same stored table, 40 replaces f's 15. A second 40 ties existing entries yet still takes
        // whichever slot is ranked last at that moment.
        ScoreStore other = new ScoreStore(2, 5);
        other.load();
        assertEquals(lowest, other.addScore(0, "g", 40));
        assertEquals("a score equal to an earlier slot's still beats the lowest",
                other.order[0][4], other.addScore(0, "h", 40));
    }

    @Test
    public void splitCutsAtEachSeparator() {
        // A trailing separator yields a final empty string, and a string without a separator comes
        // back whole as a single element.
        assertArrayEquals(new String[] {"a", "b", ""}, HighScoreStore.split("a&b&", '&'));
        assertArrayEquals(new String[] {"120"}, HighScoreStore.split("120", '&'));
    }

    @Test
    public void theSoundSettingIsKeptAndReadBack() {
        // Both values are saved and read back in turn, so neither result can be left over from an
        // earlier run.
        HighScoreStore.saveSoundSetting(false);
        assertFalse(HighScoreStore.loadSoundSetting());
        HighScoreStore.saveSoundSetting(true);
        assertTrue(HighScoreStore.loadSoundSetting());
    }
}
