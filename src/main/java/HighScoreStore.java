/*
 * Keeps a score table of rows modes by columns slots, in memory and in the record store
 * "TetrisScore". In that store each slot is a "name&score" record whose id is mode * columns +
 * slot + 1. loadScores seeds an empty store with "none&0" records and copies each of the rows *
 * columns records into scores and names. addScore overwrites a mode's lowest slot in both places
 * when the new score beats it. Both finish with sortRanks, which rebuilds rank. addScore compares
 * only against the in-memory arrays, so they mirror the store only once loadScores has run. Sound
 * settings live in a separate one-record store.
 */
import javax.microedition.rms.RecordStore;

public final class HighScoreStore {

    /**
     * Two modes of five slots each; names stay null until loadScores fills them.
     */
    public HighScoreStore() {
        fresh = false;
        rows = 2;
        columns = 5;
        scores = new int[rows][columns];
        rank = new int[rows][columns];
        names = new String[rows][columns];
    }

    /**
     * loadScores and addScore expect the store to hold at least rows * cols records in this
     * mode-by-slot order.
     */
    public HighScoreStore(int rows, int cols) {
        fresh = false;
        this.rows = rows;
        columns = cols;
        scores = new int[rows][cols];
        rank = new int[rows][cols];
        names = new String[rows][cols];
    }

    /**
     * To add a record to RecordStore
     * return record index on Records of added record.
     * return -1 means this record has not entered the records
     */
    public final int addScore(int mode, String newName, int newScore) {
        inserted = false; //Default: no changes made
        int index = -1;
        RecordStore high;

        try {
            // Prepare record store
            high = RecordStore.openRecordStore("TetrisScore", true);

            // Seeds an empty store so record ids 1 to rows * columns exist before setRecord
            // targets one of them.
            if (high.getNumRecords() == 0) {
                String tempScores = "none&" + 0;
                byte[] dataBuffer = tempScores.getBytes();
                for (int i = 0; i < rows * columns; i++) {
                    high.addRecord(dataBuffer, 0, dataBuffer.length);
                }
            }

            int minScore = -1;
            int minIndex = 0;

            // Finds the lowest score in this mode's row, starting from slot 0; the >= makes ties
            // pick the last such slot, so scores 50, 20, 20, 70, 30 give minIndex 2.
            for (int i = 0; i < columns; i++) {
                if (minScore == -1) {
                    minScore = scores[mode][i];
                    minIndex = i;
                } else if (minScore >= scores[mode][i]) {
                    minScore = scores[mode][i];
                    minIndex = i;
                }
            }
            // The score enters only if it beats some slot, which is the same as beating minScore;
            // with the row above, 25 enters and replaces slot 2, while 20 or 10 do not.
            for (int i = 0; i < columns; i++) {
                if (newScore > scores[mode][i]) {
                    inserted = true;
                    break;
                }
            }

            if (inserted == true) { //See if this score can be entered in the list
                // Replace the lowest score
                scores[mode][minIndex] = newScore;
                names[mode][minIndex] = newName;
                index = minIndex;

                String newRecord = newName + "&" + newScore;
                byte[] updateBuffer = newRecord.getBytes();

                // Record ids start at 1, so mode 1, slot 2 with five columns is record 1 * 5 + 2 +
                // 1 = 8.
                high.setRecord(mode * columns + minIndex + 1,
                               updateBuffer, 0, updateBuffer.length);
            } else {
                index = -1;
            }

            high.closeRecordStore(); //close rs when finished

            sortRanks();

            // The result is the slot index that was overwritten, not the position in rank.
            return index;
        } catch (Exception e) {
            System.out.println("!addRecord: false " + e.getMessage());
            return index;
        }
    }

    public final void loadScores() {
        try {

            // Prepare record store
            store = RecordStore.openRecordStore("TetrisScore", true);

            // Marks that this load had to create the default records.
            if (store.getNumRecords() == 0) {
                fresh = true;
                String tempScores = "none&" + 0;
                byte[] dataBuffer = tempScores.getBytes();
                for (int i = 0; i < rows * columns; i++) {
                    store.addRecord(dataBuffer, 0, dataBuffer.length);
                }
            }

            for (int mode = 0; mode < rows; mode++) {
                for (int i = 0; i < columns; i++) {
                    StringBuffer buf = new StringBuffer("");
                    buf.append(new String(store.getRecord(mode * columns + i + 1)));

                    // A record without '&' yields one part and is read as a bare score with the
                    // name left unchanged; "none&0" gives name "none" and score 0.
                    String[] recordValue = split(buf.toString(), '&');
                    if (recordValue.length < 2) {
                        scores[mode][i] = Integer.parseInt(recordValue[0]);
                    } else {
                        names[mode][i] = recordValue[0];
                        scores[mode][i] = Integer.parseInt(recordValue[1]);
                    }
                }
            }

            store.closeRecordStore(); //close rs when finished
            store = null; //release the resource
            sortRanks();
        } catch (Exception e) {
            System.out.println("setRecord Fail:" + e.getMessage());
        }
    }

    /**
     * Rebuilds rank[i] as slot indices ordered by descending score with a bubble sort; swapping
     * only on a strict < keeps tied slots in slot order, so scores 30, 50, 30 give rank 1, 0, 2.
     */
    final void sortRanks() {
        int t;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                rank[i][j] = j;
            }
        }
        for (int i = 0; i < rows; i++) {
            for (int k = columns - 1; k >= 1; k--) {
                for (int j = 0; j < k; j++) {
                    if (scores[i][rank[i][j]] < scores[i][rank[i][j + 1]]) {
                        t = rank[i][j];
                        rank[i][j] = rank[i][j + 1];
                        rank[i][j + 1] = t;
                    }
                }
            }
        }
    }

    public final int getColumns() {
        return columns;
    }

    /**
     * Splits on every separator and keeps empty parts, returning separator count + 1 strings:
     * "a&&b" gives "a", "", "b", and a string without the separator comes back whole in a
     * one-element array.
     */
    public static final String[] split(String original, char separator) {
        int nparts = 0;
        for (int i = 0; i < original.length(); i++) {
            if (original.charAt(i) == separator) {
                nparts++;
            }
        }
        nparts++;
        String[] array = new String[nparts];
        int index = 0;
        int pos = 0;
        for (int i = 0; i < original.length(); i++) {
            if (original.charAt(i) == separator) {
                array[index++] = original.substring(pos, i);
                pos = i + 1;
            }
        }
        array[index] = original.substring(pos);
        return array;
    }

    /**
     * To save sound settings to RMS.
     * @param soundSetting boolean value of sound setting.
     */
    public static final void saveSoundSetting(boolean soundSetting) {
        try {
            // Stored inverted: "0" means sound on and "1" means off.
            String saveValue = (soundSetting) ? "0" : "1";
            RecordStore sound = RecordStore.openRecordStore("SoundSetting", true);
            // A new store gets record 1 first so setRecord(1) has a target.
            if (sound.getNumRecords() < 1) {
                sound.addRecord(saveValue.getBytes(), 0, saveValue.length());
            }
            sound.setRecord(1, saveValue.getBytes(), 0, saveValue.length());
            sound.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save soundSetting err: " + e.toString());
        }
    }

    /**
     * To load sound settings from RMS.
     * @return a boolean value of sound setting
     */
    public static final boolean loadSoundSetting() {
        try {
            // A new store is seeded with "0", which reads back as sound on.
            String saveValue = "0";
            RecordStore sound = RecordStore.openRecordStore("SoundSetting", true);
            if (sound.getNumRecords() < 1) {
                sound.addRecord(saveValue.getBytes(), 0, saveValue.length());
            }
            String loadValue = new String(sound.getRecord(1));
            sound.closeRecordStore();
            return loadValue.equals("0");
        } catch (Exception e) {
            System.out.println("load soundSetting err: " + e.toString());
            System.out.println("broken soundSetting Record, using presumption. ");
            // Any failure to read also falls back to sound on.
            return true;
        }
    }
    /**
     * Set by loadScores when it created the default records; only the constructors set it back to
     * false.
     */
    public boolean fresh;
    private int rows;
    private int columns;
    public int[][] scores;
    public String[][] names;
    /**
     * Per mode, slot indices from best to worst score, filled by sortRanks.
     */
    public int[][] rank;
    /**
     * True when the last addScore call wrote a new score.
     */
    boolean inserted = false;
    /**
     * Open only while loadScores runs.
     */
    private RecordStore store;
}
