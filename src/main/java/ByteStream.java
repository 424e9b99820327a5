/**
 * A growable byte buffer with one cursor, position, used for both reading and writing. Writes go
 * in at position, and ensureCapacity grows the array by doubling and raises limit to cover them.
 * Reads take bytes from position, checked only by the array's own bounds. Ints and chars are
 * big-endian. Strings are a compressed length followed by each char in the same variable-length
 * form. The usual order is to write, call flip, then read back.
 */
public final class ByteStream implements ByteSource
{
	public byte[] buffer;
	/**
	 * position is the next byte to read or write; limit marks the end of readable data and is
	 * raised by ensureCapacity, so it never ends below the furthest write.
	 */
	public int limit, position;

	public ByteStream()
	{
		buffer = new byte[1];
		limit = buffer.length;
	}

	private ByteStream(int size)
	{
		buffer = new byte[size];
		limit = buffer.length;
	}

	public ByteStream(byte[]buffer)
	{
		this.buffer = buffer;
		limit = this.buffer.length;
	}

	public static ByteStream allocate(int size)
	{
		return new ByteStream(size);
	}

	public final void close()
	{
	}

	public final int remaining()
	{
		return limit - position;
	}

	public final void flip()
	{
		// Turns a just-written stream into a readable one: limit becomes the count written and
		// reading restarts at 0.
		limit = position;
		position = 0;
	}

	public final void rewind()
	{
		position = 0;
		limit = buffer.length;
	}

	public final byte readByte()
	{
		return buffer[position++];
	}

	public final void writeByte(int value)
	{
		ensureCapacity(position + 1);
		buffer[position++] = (byte) value;
	}

	public final boolean readBoolean()
	{
		return readByte() > 0;
	}

	public final void writeBoolean(boolean value)
	{
		writeByte(value ? 1 : 0);
	}

	public final int readInt()
	{
		// Big-endian: the first byte read lands in the top 8 bits, and each & 255 stops a negative
		// byte from sign-extending over the others.
		return (buffer[position++] & 255) << 24 |
			(buffer[position++] & 255) << 16 |
			(buffer[position++] & 255) << 8 |
			(buffer[position++] & 255);
	}

	public final void writeInt(int value)
	{
		ensureCapacity(position+4);
		buffer[position++] = (byte) (value >> 24 & 255);
		buffer[position++] = (byte) (value >> 16 & 255);
		buffer[position++] = (byte) (value >> 8 & 255);
		buffer[position++] = (byte) (value & 255);
	}

	private int readCompressedInt()
	{
		int header = buffer[position++];
		int size;
		// Counts leading 1 bits of the header, at most 3: size 0 means one byte in all, 1 means
		// two, 2 means four.
		for (size = 0; size < 3; size++)
		{
			if ((header & 1 << 7 - size) == 0) break;
		}
		// 255 >> size strips the marker bits; e.g. header 0x81 gives size 1 and value 1, and the
		// next byte 0x2C then makes 300.
		int value = header & 255 >> size;
		for (int i = 1 << size; --i > 0;)
		{
			value = value << 8 | (255 & buffer[position++]);
		}
		return value;
	}

	private void writeCompressedInt(int value)
	{
		// find the smallest of the 1, 2 and 4 byte forms that holds the value
		int bound = 1 << 7;
		int prefix = 0;
		// bound goes 128, then 16384, then 2^28, so prefix 0 holds values below 128, 1 below 16384
		// and 2 below 2^28.
		for (; prefix < 3; prefix++, bound*=bound)
		{
			if ((value & ~(bound - 1)) == 0) break; 
		}
		// switch by byte length prefix
		switch (prefix)
		{
			case 1:// two bytes, marked by the high bit
				// Bit 15 marks the two-byte form, e.g. 300 is written as 0x81 0x2C.
				prefix = 1 << 15 | value;
				ensureCapacity(position+2);
				buffer[position++] = (byte) (prefix >> 8 & 255);
				buffer[position++] = (byte) (prefix & 255);
				break;
			case 2:
				// The top bits 11 mark the four-byte form; the value is below 2^28, so the next
				// bit readCompressedInt checks is 0.
				writeInt(3 << 30 | value);
				break;

			case 0: writeByte(value);
		}
	}

	public final char readChar()
	{
		return (char) ((buffer[position++] & 255) << 8 | (buffer[position++] & 255));
	}
	
	public final String readString()
	{
		// Length and each char use the compressed form, so chars below 128 cost one byte each.
		char[]chars = new char[readCompressedInt()];
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) readCompressedInt();
		}
		return new String(chars);
	}
	
	public final void writeString(String value)
	{
		writeCompressedInt(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			writeCompressedInt(value.charAt(i));
		}
	}

	public final String toString()
	{
		return super.toString();
	}

	public final void append(ByteStream source)
	{
		int size = source.limit - source.position;
		ensureCapacity(position + size);
		Platform.arraycopy(source.buffer, source.position, buffer, position, size);
		position += size;
		// The copied bytes are consumed from source, which is left with nothing remaining.
		source.position += size;
	}

	public final void ensureCapacity(int required)
	{
		if (limit < required) limit = required;
		int size;
		if ((size = buffer.length) < required)
		{
			while (size < required) size <<= 1;
			// Capacity doubles until it reaches required, e.g. length 1 with 5 required grows to
			// 8; the old contents go through Platform.arraycopy before the swap.
			byte[]newBuffer= new byte[size];
			Platform.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
	}
}
