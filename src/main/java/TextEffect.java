/**
 * Pairs a timed effect record with a static parser for brace-tagged markup. An effect stores
 * position, color and phase, records ParticleSystem.time when it starts, and counts as alive until
 * that tick plus its lifetime. drawMarkup splits a string into tokens: plain runs up to the next
 * unescaped '{' go to a TextLayout as text, and each {...} tag is dispatched on its first letter
 * to font, image, alignment, newline or spacing calls, with arguments read by parseNumber and
 * parseFraction.
 */
public final class TextEffect {
  float x;
  float y;
  int lifetime;
  int startTick;
  int color;
  float damping;
  int phase;
  float velocityX;
  float velocityY;

  /**
   * With startTick and lifetime both -1, isAlive compares the time against -2, so a fresh effect
   * does not count as alive while time is zero or above.
   */
  TextEffect(byte marker) {
    this.x = 0f;
    this.y = 0f;
    this.lifetime = -1;
    this.startTick = -1;
    this.color = 0;
    this.damping = 1f;
  }

  public final void start(float x, float y, int life, int phase, int color) {
    this.x = x;
    this.y = y;
    this.lifetime = life;
    this.startTick = ParticleSystem.time;
    this.color = color;
    this.phase = phase;
  }

  public final boolean isAlive() {
    // The bound is inclusive, e.g. a start at tick 10 with lifetime 5 stays alive through tick 15.
    return ParticleSystem.time <= (startTick + lifetime);
  }
  
  public TextEffect() {
  }
  public static void drawMarkup(TextLayout layout, String s, int[] fonts) {
    // With no image table, image tags pass their raw index to the layout.
    drawMarkup(layout, s, fonts, null);
  }
  /**
   * If fonts or images is null, tag numbers are used as layout indices directly; otherwise they
   * are looked up in that array.
   */
  public static void drawMarkup(TextLayout layout, String s, int[] fonts, int[] images) {
    int textLength;
    int pos;
    int comma;
    int tokenEnd;
    textLength = s.length();
    pos = 0;
    while (pos < textLength) {
        int idx = pos;
        // A tag token runs to just past its closing '}', or to the end of the string if it is
        // never closed.
        if (s.charAt(idx) == '{') {
            idx = s.indexOf('}', idx + 1);
            if (idx < 0) {
                tokenEnd = s.length();
            } else {
                tokenEnd = idx + 1;
            }
        } else {
            idx = pos;
            // a '{' preceded by a backslash is literal text
            while (true) {
                // e.g. in "a\{b{f1}" the escaped brace is skipped and the text token is "a\{b",
                // backslash included, ending at index 4.
                idx = s.indexOf("{", idx);
                if (idx < 0) {
                    tokenEnd = s.length();
                    break;
                } else if (idx <= 0 || s.charAt(idx - 1) != '\\') {
                    tokenEnd = idx;
                    break;
                } else {
                    idx++;
                }
            }
        }
        if (s.charAt(pos) == '{') {
            // pos now points at the tag letter.
            pos++;
            // a lone '{' at the end names no tag
            switch (pos < textLength ? s.charAt(pos) : '}') {
            case 'c':
                // the number is parsed but not applied
                pos++;
                parseNumber(s, pos);
                break;
            case 'f':
                pos++;
                // The number after the letter is read up to the first non-digit, e.g. "{f2}" gives
                // 2.
                int index = parseNumber(s, pos);
                if (fonts == null) {
                    layout.appendFont(index);
                } else {
                    layout.appendFont(fonts[index]);
                }
                break;
            case 'i':
                pos++;
                index = parseNumber(s, pos);
                if (images == null) {
                  layout.appendImage(index);
                } else {
                  layout.appendImage(images[index]);
                }
                break;
            case 'y':
                int argStart = pos + 1;
                int vAlign = parseFraction(s, argStart);
                layout.appendVAlign(vAlign);
                break;
            case 'n':
                argStart = pos + 1;
                // "{n}" adds only a newline, while "{n12}" adds a newline followed by a line break
                // of 12.
                if (s.charAt(argStart) == '}') {
                  layout.appendNewline();
                  break;
                }
                layout.appendNewline();
                layout.appendLineBreak(parseNumber(s, argStart));
                break;
            case 'a':
                // A comma counts only if it falls inside this tag, e.g. "{a50,c}" gives horizontal
                // (50 << 16) / 100 = 32768 and vertical 'c' = 32768.
                comma = s.indexOf(',', pos);
                pos++;
                if (comma < pos || comma >= tokenEnd) {
                  layout.appendAlign(parseFraction(s, pos));
                  break;
                }
                layout.appendAlign(parseFraction(s, pos), parseFraction(s, comma + 1));
                break;
            case 's':
                pos++;
                // "{s}" adds a space, while "{s4}" adds 4 as padding.
                if (s.charAt(pos) == '}') {
                  layout.appendSpace();
                  break;
                }
                layout.appendPadding(parseNumber(s, pos));
                break;
            }
        } else {
            layout.appendText(s, pos, tokenEnd);
        }
        // Each token holds at least one character, so the loop always moves forward; a tag with an
        // unknown letter is dropped.
        pos = tokenEnd;
    }
}

// percentages and l/t/c/r/b keywords map to 16.16 fixed-point fractions
private static int parseFraction(String text, int offset) {
    // e.g. 25 gives (25 << 16) / 100 = 16384 and 100 gives 65536, which is 1.0.
    char prefix = text.charAt(offset);
    if (prefix >= '0' && prefix <= '9') {
        return (parseNumber(text, offset) << 16) / 100;
    }
    if (prefix == 'l' || prefix == 't') {
        return 0;
    }
    if (prefix == 'r' || prefix == 'b') {
        return 65536;
    }
    if (prefix == 'c') {
        return 32768;
    }
    // Any other leading character maps to 0.
    return 0;
}

    private static int parseNumber(String text, int offset) {
        int result = 0;
        
        
        int index = offset;

        // Stops at the first non-digit or at the end of the string, so "{f}" yields 0.
        while (index < text.length()) {
            int c = text.charAt(index++);
            if (c < '0' || c > '9') {
                break;
            }

            result = result * 10 + c - '0';
        }

        return result;
    }
}
