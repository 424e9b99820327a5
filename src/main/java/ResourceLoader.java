/*
 * Loads classpath resources named by a slash, one kind letter and a numeric id, so kind 2 with id
 * 7 opens "/i7". init must run first: it allocates the string cache and reads the offsets table
 * from "/b1", which every string lookup and nextIndex depend on. The table holds six ids per
 * group, one per kind, and the next group's entry ends each range. Strings are read a whole chunk
 * at a time and cached until unloaded, while images and fonts are handed to Renderer.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
    // path prefix letter for each resource kind
    private static final char[] resourceKeys = "btisfx".toCharArray();
    /**
     * Cache indexed by string id; a null slot means its chunk has not been read or was unloaded.
     */
    private static String[] strings;
    /**
     * Flat table of group boundaries read by init; entry group*6+kind is the first id of that kind
     * in the group.
     */
    private static int[] offsets;
    private static StreamByteReader reader;
    private static Class loaderClass;

    public static boolean isValidKind(int kind) {
        return kind == 2 || kind == 3 || kind == 1 || kind == 4;
    }

    public static boolean isLoaded(int kind, int id) {
        switch (kind) {
            case 1:
                return strings[id] != null;
            case 2:
                return Renderer.getImage(id) != null;
            case 4:
                return Renderer.isFontLoaded(id);
            default:
                return true;
        }
    }

    public static void load(int kind, int id) {
        switch (kind) {
            case 1:
                if (strings[id] == null) {
                    loadStringChunk(findChunk(id));
                }
                break;
            case 2:
                InputStream stream;
                if ((stream = openStream(2, id)) != null) {
                    Renderer.loadImage(id, stream);
                }
                break;
            case 3:
                break;
            case 4:
                Renderer.loadFont(id);
                break;
        }
    }

    public static void unload(int kind, int id) {
        switch (kind) {
            case 1:
                strings[id] = null;
                break;
            case 2:
                Renderer.unloadImage(id);
                break;
            case 3:
                break;
            case 4:
                Renderer.unloadFont(id);
                break;
        }
    }

    /**
     * Steps through the ids of one kind within a group, with 0 as both start and end marker. With
     * start 0 and end 3: 0 gives 1 (0 is reserved, so it is bumped), then 2, then 3 reaches the
     * end and returns 0.
     */
    public static int nextIndex(int group, int kind, int current) {
        int base = group * 6;
        int startOffset = offsets[base + kind];
        int endOffset = offsets[base + kind + 6];
        if (current == 0) {
            current = startOffset;
            if (current == 0) {
                current++;
            }
        } else {
            current++;
        }
        return current >= endOffset ? 0 : current;
    }

    public static String getString(int id) {
        String value;
        if ((value = strings[id]) == null) {
            loadStringChunk(findChunk(id));
            value = strings[id];
        }
        return value;
    }

    public static byte[] readBytes(int id) {
        DataInputStream stream = new DataInputStream(openStream(0, id));
        try {
            byte[] data = new byte[stream.readInt()];
            stream.readFully(data);
            return data;
        } catch (IOException exception) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException exception) {
            }
        }
    }

    public static int[] readIntTable(int id) {
        return readIntArray(buildPath(5, id));
    }

    public static int[] readIntArray(String path) {
        InputStream stream;
        if ((stream = (loaderClass == null ? (loaderClass = classForName("ResourceLoader")) : loaderClass).getResourceAsStream(path)) == null) {
            return null;
        }
        DataInputStream input = new DataInputStream(stream);
        try {
            int count;
            // The header holds the payload size in bytes; shifting by 2 turns it into an int
            // count, so 12 yields 3 ints.
            int[] array = new int[count = input.readInt() >> 2];
            int index = 0;
            while (index < count) {
                array[index] = input.readInt();
                index++;
            }
            input.close();
            return array;
        } catch (IOException exception) {
            return null;
        }
    }

    public static ByteSource openReader() {
        String path = buildPath(5, 21);
        try {
            // keeps the IOException handler valid
            if (false) {
                throw (IOException) null;
            }
            StreamByteReader reader = ResourceLoader.reader;
            // The stream is replaced on the one shared reader, so a reader returned by an earlier
            // call now reads this resource.
            reader.inStream = reader.getClass().getResourceAsStream(path);
            // big-endian length header
            reader.limit = reader.readUnsigned() << 24
                    | reader.readUnsigned() << 16
                    | reader.readUnsigned() << 8
                    | reader.readUnsigned();
            reader.readCount = 0;
        } catch (IOException exception) {
            return null;
        }
        return ResourceLoader.reader;
    }

    public static void init() {
        strings = new String[268];
        offsets = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append('/');
        buffer.append(resourceKeys[0]);
        buffer.append(1);
        // Builds "/b1", the same path buildPath(0, 1) gives; nextIndex and the string chunk
        // lookups read this table.
        offsets = readIntArray(buffer.toString());
        reader = new StreamByteReader();
    }

    /**
     * Reads, in order, one UTF string for each id from the chunk's first string id up to the next
     * chunk's; on an IO error the ids read so far stay cached.
     */
    private static void loadStringChunk(int chunk) {
        try {
            DataInputStream stream = new DataInputStream(openStream(1, chunk));
            int base = chunk * 6 + 1;
            int offset = offsets[base];
            int endOffset = offsets[base + 6];
            for (; offset < endOffset; offset++) {
                strings[offset] = stream.readUTF();
            }
            stream.close();
        } catch (IOException exception) {
            return;
        }
    }

    public static InputStream openStream(int kind, int id) {
        String path = buildPath(kind, id);
        return (loaderClass == null ? (loaderClass = classForName("ResourceLoader")) : loaderClass)
                .getResourceAsStream(path);
    }

    public static String buildPath(int kind, int id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('/');
        buffer.append(resourceKeys[kind]);
        buffer.append(id);
        return buffer.toString();
    }

    /**
     * Finds the first chunk whose next boundary exceeds id. With offsets[7]=40 and offsets[13]=90,
     * id 50 passes chunk 0 and stops at chunk 1.
     */
    private static int findChunk(int id) {
        int chunk = 0;
        while (id >= offsets[chunk * 6 + 1 + 6]) {
            chunk++;
        }
        return chunk;
    }

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
