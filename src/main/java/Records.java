import javax.microedition.rms.RecordStore;

/**
 * The local score table. Every saved entry, "name::score::country::", is a record of an RMS
 * record store, so the table outlives the game; names and scores hold the top five of them by
 * score, best first, with an empty name and 0 in unused places.
 */
public final class Records {

    String names[] = {"", "", "", "", ""};
    int scores[] = new int[5];
    String entry;

    /**
     * Stores entry and refreshes the top five.
     */
    void save() {
        try {
            // true creates the store on first use.
            RecordStore store = RecordStore.openRecordStore("Achkolar", true);
            byte data[] = entry.getBytes("UTF-8");
            // Each save appends a record. No entry is ever replaced or removed.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // The top five are rebuilt from every record, the new one included, even when the write
        // failed.
        load();
    }

    /**
     * Reads the top five from every stored record. A later record does not pass an equal score.
     */
    void load() {
        String best[] = {"", "", "", "", ""};
        int bestScores[] = new int[5];
        try {
            RecordStore store = RecordStore.openRecordStore("Achkolar", true);
            // records are never deleted, so the ids run from 1 in the order they were saved
            for (int id = 1; id < store.getNextRecordID(); ++id) {
                String record = new String(store.getRecord(id), "UTF-8");
                // A record that fails to read or parse ends the loop. The places filled before it
                // are kept.
                int score = Integer.parseInt(field(record, 1));
                for (int i = 0; i < 5; ++i) {
                    // The comparison is strict, so a score of 0 never enters and an equal score
                    // goes after the earlier one. Inserting at i shifts the rest down and drops
                    // the fifth.
                    if (score > bestScores[i]) {
                        for (int j = 4; j > i; --j) {
                            best[j] = best[j - 1];
                            bestScores[j] = bestScores[j - 1];
                        }
                        best[i] = field(record, 0);
                        bestScores[i] = score;
                        break;
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        names = best;
        scores = bestScores;
    }

    /**
     * Field index of a record "name::score::country::": 0 the name, 1 the score, 2 the country.
     */
    static String field(String record, int index) {
        int start = 0;
        for (int i = 0; i < index; ++i) {
            // Each step skips past one "::". field("x::2004::y::", 1) gives "2004".
            start = record.indexOf("::", start) + 2;
        }
        return record.substring(start, record.indexOf("::", start));
    }
}
