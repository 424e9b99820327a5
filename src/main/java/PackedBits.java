/**
 * Reads variable-length integers from a byte array by value index. A bit vector built from the
 * same bytes marks where each value starts; seek finds the byte offset of the pos-th value by
 * counting set bits, and readVarInt decodes from that offset, advancing both the cursor and the
 * value index. Because seek returns early when the index already matches, reads that follow one
 * another continue in place without searching again.
 */
public final class PackedBits {
	private byte[] data;
	private FixedPoint valueStarts;

	private int position;
	private int cursor;

	public PackedBits() {
	}

	public PackedBits(byte[] source) {
		this.data = source;
		this.valueStarts = FixedPoint.fromBytes(source);
	}

	/**
	 * Counts set bits in parallel: 2-bit sums, then 4-bit, then bytes folded together, e.g. 11
	 * (0b1011) gives 6, then 3, then 3; the 0x3F mask keeps the total, at most 32.
	 */
	public static int bitCount(int n) {
		n -= (n >>> 1) & 0x55555555;
		n = (n & 0x33333333) + ((n >>> 2) & 0x33333333);
		n = (n + (n >>> 4)) & 0x0F0F0F0F;
		n += n >>> 8;
		n += n >>> 16;

		return n & 0x3F;
	}

	/**
	 * Binary-searches shifts 16, 8, 4, 2 and 1, building the bit index from its top bit down, e.g.
	 * 40: fails 16 and 8, passes 4 (value 2), fails 2, passes 1, giving 0b101 = 5.
	 */
	public static int highestBit(int value) {
		if (value == 0) {
			return -1;
		}

		int result = 0;

		for (int i = 4; i >= 0; --i) {
			int shift = 1 << i;
			if (value >= (1 << shift)) {
				value >>= shift;
				result |= 1;
			}
			if (i > 0) {
				result <<= 1;
			}
		}

		return result;
	}

	// moves the cursor to the byte where the pos-th value starts (the pos-th set bit of the start marks), or -1 if there is none
	public final void seek(int pos) {
		// On a new instance position is already 0, so seek(0) leaves the cursor at byte 0 without
		// searching.
		if (this.position == pos) {
			return;
		}

		this.position = pos;
		BitVector vector = this.valueStarts.bits;
		int rank = this.position;
		int word = 0;
		int length = vector.bits.length;

		int result, wordCount;

		while (true) {
			if (word >= length) {
				result = -1;
				break;
			}

			// Whole words whose set-bit count does not exceed the remaining rank are skipped, and
			// that count is taken off the rank.
			wordCount = PackedBits.bitCount(vector.bits[word]);
			if (rank >= wordCount) {
				rank -= wordCount;
				word++;
				continue;
			}

			int bit = 0;
			int mask = vector.bits[word];

			// Only the valid low bits of a partial last word are kept, e.g. a vector length of 40
			// keeps 40 & 31 = 8 bits.
			if (word == length - 1 && (vector.length & 31) != 0) {
				int partialLength = vector.length & 31;
				mask &= (1 << partialLength) - 1;
			}

			// Scans from the lowest bit and stops when the rank goes negative, e.g. mask 0b1010
			// with rank 1 stops at bit 3.
			while (true) {
				if ((mask & 1) == 1) {
					rank--;
				}
				if (rank < 0) {
					// Bit index word * 32 + bit is used directly as the byte offset into data, so
					// bit i marks byte i.
					result = (word << 5) + bit;
					break;
				}

				if ((mask >>>= 1) == 0) {
					result = -1;
					break;
				}

				bit++;
			}
			break;
		}

		this.cursor = result;
	}

	// reads a variable-length integer stored 7 bits per byte, high bit set on continuation bytes
	public final int readVarInt() {
		// The value index is advanced so that a later seek to the next index returns at once.
		this.position = this.position + 1;
		int value = 0;

		int b;

		// The first byte holds the highest 7-bit group, e.g. 0x81 0x05 gives (1 << 7) | 5 = 133.
		while ((b = this.data[this.cursor++] & 255) >= 128) {
			value = (value | b & 127) << 7;
		}

		value |= b;
		return value;
	}
}
