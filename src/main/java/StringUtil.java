/**
 * Offers static string helpers: a run of '0' characters, a strict decimal parser that yields 0 on
 * bad input, in-place replacement of every occurrence of a target in a StringBuffer, and splitting
 * on a multi-character separator. Each one works by a hand-written scan and keeps no state.
 */
public final class StringUtil {
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    static {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    }

    /**
     * Fills from the end, e.g. count 3 gives "000" and count 0 gives an empty string.
     */
    public static String zeroString(int count) {
        char[] chars = new char[count];

        while (count-- > 0)
            chars[count] = hexDigits[0];

        return new String(chars);
    }

    public static int parseInt(String s) {
        int sign = 1;
        int value = 0;

        // A '-' is accepted only at index 0, e.g. "-12" gives -12 but "1-2" gives 0; an empty
        // string or a lone "-" also gives 0.
        for (int index = 0; index < s.length(); index++) {
            char c;
            if ((c = s.charAt(index)) == '-') {
                if (index != 0) return 0;

                sign = -1;
            } else {
                if (c < '0' || c > '9') {
                    return 0;
                }

                value *= 10;
                value += c - '0';
            }
        }

        if (sign < 0) return -value;

        return value;
    }

    public static void replaceWithInt(StringBuffer buffer, String target, int value) {
        replaceAllOccurrences(buffer, target, Integer.toString(value));
    }

    public static void replaceAllOccurrences(StringBuffer buffer, String target, String replacement) {
        // each search starts after the last replacement, which may itself hold the target
        int from = 0;
        while (true) {
            String find = target;
            StringBuffer work = buffer;
            int len = find.length();
            // max is one past the last start where the target still fits; a target longer than the
            // buffer makes the search fail at once.
            int max = work.length() - len + 1;
            int start = from;
            int found;
            l1:
            while (true) {
                if (start >= max) {
                    found = -1;
                    break;
                }
                // This is a naive comparison: on a mismatch the start moves on by one and the
                // labeled continue restarts the comparison.
                for (int k = 0; k < len; k++) {
                    if (work.charAt(start + k) != find.charAt(k)) {
                        start++;
                        continue l1;
                    }
                }
                found = start;
                break;
            }
            int pos = found;
            if (found < 0) {
                return;
            }
            // The match is deleted and the replacement inserted at the same index.
            buffer.delete(pos, pos + target.length());
            buffer.insert(pos, replacement);
            // e.g. "aXb" with X replaced by XX becomes "aXXb", and the next search begins at 3,
            // past the inserted text.
            from = pos + replacement.length();
        }
    }

    public static String[] splitOn(String text, String separator) {
        // The first pass counts separators to size the array, e.g. "a,,b" split on "," gives three
        // parts: "a", "" and "b".
        int count = 1;
        int from = 0;
        int sepLen = separator.length();
        int idx;
        while ((idx = text.indexOf(separator, from)) >= 0) {
            // The search resumes after the whole separator, so matches never overlap.
            from = idx + sepLen;
            count++;
        }

        String[] parts = new String[count];
        int part = 0;
        int start;
        int end;
        for (start = 0; (end = text.indexOf(separator, start)) >= 0; start = end + sepLen) {
            parts[part++] = text.substring(start, end);
        }
        // The text after the last separator, or all of it if none was found, is the final part, so
        // a trailing separator yields an empty last part.
        parts[part] = text.substring(start);
        return parts;
    }
}
