/*
 * Moves a single byte record between a MIDP record store and a ByteStream. Loading appends record
 * 1 at the stream position and flips the stream only on success; saving copies the stream's
 * remaining bytes into record 1. Both open the store by name with creation enabled and close it
 * before returning true.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    public int[] slots = new int[5];
    private static final String RECORD_STORE_NAME = "asema";
    private static final int SLOT_DATA = 1;

    public RecordStorage() {
        slots[0] = 0;
    }

    public static boolean loadFromStore(ByteStream stream) {
        // The stream is rewound before the record is appended at its position.
        stream.rewind();
        RecordStore store = null;

        try {
            byte[] record = (store = RecordStore.openRecordStore(RECORD_STORE_NAME, true)).getRecord(SLOT_DATA);
            if (record != null) {
                int length = record.length;
                // The buffer is grown to fit position plus the record length before the raw copy.
                stream.ensureCapacity(stream.position + length);
                Platform.arraycopy(record, 0, stream.buffer, stream.position, length);
                stream.position += length;
            }

            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // no record yet (first run): the store was opened all the same
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e2) {}
            }
            // On failure the stream is left unflipped and false is returned.
            return false;
        }

        stream.flip();
        return true;
    }

    public static boolean saveToStore(ByteStream stream) {
        int length;
        // The remaining bytes from position are copied out and position advances past them,
        // marking them as consumed.
        byte[] bytes = new byte[length = stream.remaining()];
        Platform.arraycopy(stream.buffer, stream.position, bytes, 0, length);
        stream.position += length;

        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

            // Record IDs start at 1, so a new store gets one empty record here, which lets
            // setRecord(1) succeed.
            while (store.getNextRecordID() <= SLOT_DATA)
                store.addRecord(null, 0, 0);

            store.setRecord(SLOT_DATA, bytes, 0, length);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreException e) {}
        return false;
    }
}
