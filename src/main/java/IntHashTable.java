/**
 * Open-addressing hash table mapping an {@code int} to a small fixed-width int record.
 *
 * <p>The backing {@code int[]} is laid out like this:
 * <pre>
 * [0] = recordSize      (number of int fields per record)
 * [1] = slotSize        (recordSize + 1, i.e. recordSize + marker int; used as stride)
 * [2] = log2(capacity)  (number of bits used to index the capacity)
 * [3] = capacity        (number of slots)
 * [4..]                 slots, each `slotSize` ints: [key marker, value0, value1, ...]
 * </pre>
 * An empty slot has its marker int set to 0. {@link #insert} does not resize — callers are
 * expected to ensure the table stays below capacity.
 */
public final class IntHashTable {

    private int[] table;

    public IntHashTable(int recordSize, int maxEntries) {
        int slotSize = recordSize + 1;
        int capacityBits = PackedBits.highestBit(maxEntries - 1) + 3;
        int capacity = 1 << capacityBits;
        this.table = new int[4 + slotSize * capacity];
        this.table[0] = recordSize;
        this.table[1] = slotSize;
        this.table[2] = capacityBits;
        this.table[3] = capacity;
    }

    /** Inserts {@code values} under {@code key}, probing for the next empty slot starting at the hashed slot. */
    public final void insert(int key, int[] values) {
        int tableLength = table.length;
        int slotSize = table[1];
        int bucketStart = slot(key);
        while (table[bucketStart] != 0) {
            bucketStart += slotSize;
            if (bucketStart >= tableLength) {
                bucketStart = 4;
            }
        }
        table[bucketStart] = key;
        int recordSize = table[0];
        Platform.arraycopy(values, 0, table, bucketStart + 1, recordSize);
    }

    /** Looks up {@code key}. Copies the record into {@code out} and returns true, or returns false if absent. */
    public final boolean lookup(int key, int[] out) {
        int tableLength = table.length;
        int slotSize = table[1];
        int bucketStart = slot(key);
        while (table[bucketStart] != key) {
            if (table[bucketStart] == 0) {
                return false;
            }
            bucketStart += slotSize;
            if (bucketStart >= tableLength) {
                bucketStart = 4;
            }
        }
        int recordSize = table[0];
        Platform.arraycopy(table, bucketStart + 1, out, 0, recordSize);
        return true;
    }

    private int slot(int key) {
        int capacityBits = table[2];
        int hash = (key << 2) + ((key & 3) << (capacityBits - 2));
        int mask = (1 << capacityBits) - 1;
        return 4 + (hash & mask) * table[1];
    }

    public IntHashTable() {
    }
}
