import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//* The local top five, best first, with the sound choice, kept in one RMS record.
final class ScoreStore {

    String[] names = new String[5];
    int[] scores = new int[5];
    boolean soundOn = true;
    int pending;
    private String storeName;

    //**************************************************************
    ScoreStore(String storeName) {
        this.storeName = storeName;
    }

    //**************************************************************
    /**
     * Reads record 1; an empty store leaves the names and scores set before and sound on.
     */
    void load() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() == 0) {
                return;
            }
            // Layout of record 1: five UTF names with int scores, soundOn, then pending.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
            soundOn = in.readBoolean();
            pending = in.readInt();
            in.close();
        } catch (Exception e) {
            System.out.println("Error in ScoreStore.load() = " + e);
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    //**************************************************************
    void save() {
        RecordStore recordStore = null;
        try {
            // Deleting first leaves an empty store, so the new record takes id 1.
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            out.writeBoolean(soundOn);
            out.writeInt(pending);
            out.close();
            recordStore.addRecord(bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
            System.out.println("Error in ScoreStore.save() = " + e);
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    //**************************************************************
    /**
     * The row that score would take, or -1 when it beats none. A tie goes below the old entry.
     */
    int findPosition(int score) {
        for (int i = 0; i < scores.length; i++) {
            if (score > scores[i]) {
                return i;
            }
        }
        return -1;
    }

    //**************************************************************
    void saveScore(int position, int score, String name) {
        for (int i = scores.length - 1; i > position; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[position] = name;
        scores[position] = score;
        save();
    }
}
