/**
 * Lays out a sequence of text fragments and inline items into lines of a given width,
 * and draws the result.
 * <p>
 * Items are stored as {@code String}s and {@code int[]} descriptors whose first element is
 * the item type.
 */
public final class TextLayout {

    //========================================================================================
    // Static Variables
    //========================================================================================

    /** Scratch array passed to the line wrapper: start offset in, break offset out. */
    private static int[] lineBounds = new int[2];

    //========================================================================================
    // Instance Variables
    //========================================================================================

    /** Sequence of {@code String}s and {@code int[]} descriptors making up this layout. */
    private final ObjectStack  items   = new ObjectStack();
    /** Lines of this layout, one element per line. */
    private final ObjectStack  lines   = new ObjectStack();
    /**
     * Two values per visual row: the index of its first entry in {@code lines}, and the
     * logical character offset at which the row starts.
     */
    private final IntList     markers = new IntList();
    /** Logical length of all laid out text, in characters; inline items count as one. */
    private int                textLength;

    /** Cached width of this layout. */
    private int                layoutWidth;
    /** Cached height of this layout. */
    private int                layoutHeight;
    /** Font used for text fragments before any font item is met. */
    private int                defaultFont;
    /** Default vertical alignment of fragments within a line, in 16.16 fixed point. */
    private int                defaultVAlign;

    /** State buffer used while walking the laid out segments. */
    private int[]              cursor = new int[0x11];

    // Temporary storage for the two ranges compared when merging lines.
    private static final int[] rangeA = new int[2];
    private static final int[] rangeB = new int[2];

    //========================================================================================
    // Function: TextLayout () Constructor
    //========================================================================================

    /**
     * Constructs a new text layout.
     */
    public TextLayout() {
        this.reset();
    }

    //========================================================================================
    // Function: reset
    //========================================================================================

    /**
     * Removes all text and objects from this layout.
     */
    public final void reset() {
        this.items.clear();
        this.lines.clear();
        this.markers.clear();
        this.textLength = 0;
        this.defaultFont  = 1;
        this.defaultVAlign     = 65536;
    }

    //========================================================================================
    // Function: getLayoutWidth
    //========================================================================================

    public final int getLayoutWidth() { return this.layoutWidth ; }
    public final int getLayoutHeight() { return this.layoutHeight; }

    //========================================================================================
    // Function: setDefaultFont
    //========================================================================================

    /**
     * Sets the default font for this layout.
     *
     * @param font  The font to render text with before any font item.
     */
    public final void setDefaultFont(int font) {
        this.defaultFont = font;
    }

    //========================================================================================
    // Function: appendText
    //========================================================================================

    public final void appendText(String text, int base, int srcEnd) {
        this.items.push(text.substring(base, srcEnd));
    }

    public final void appendSpace() {
        final String space = "" + ' ';
        this.items.push(space);
    }

    public final void appendImage(int imageId) {
        this.items.push(new int[] { 1, imageId });
    }

    public final void appendFont(int font) {
        this.items.push(new int[] { 4, font });
    }
    
    public final void appendAlign(int align) {
        this.items.push(new int[] { 5, align, align });
    }
    
    public final void appendAlign(int alignX, int anchorX) {
        this.items.push(new int[] { 5, alignX, anchorX });
    }
    
    public final void appendVAlign(int vAlign) {
        this.items.push(new int[] { 6, vAlign });
    }

    public final void appendNewline() {
    	appendLineBreak(0);
    }
    
    public final void appendLineBreak(int height) {
        this.items.push(new int[] { 7, height });
    }

    public final void appendPadding(int width) {
        this.items.push(new int[] { 8, width });
    }

    //========================================================================================
    // Function: layout
    //========================================================================================

    /**
     * Performs a layout of the text bounded by the width parameter, recording line starts
     * in {@link #markers}.
     *
     * @param maxWidth       The maximum width allowed for this layout.
     * @param shrinkToFit    Whether the layout is shrunk to its content, shifting lines left by the
     *                       free space they all share on the left.
     */
    public final void layout(int maxWidth, boolean shrinkToFit) {
        final int itemCount = this.items.size();
        int pos, width, lineHeight;
        boolean lineMergable;
        this.lines.clear();

        this.layoutWidth  = 0;
        this.layoutHeight = 0;
        width      = 0;
        lineHeight = 0;
        pos        = 0;

        // Measuring state: [0] type, [1] offset, [2] width, [3] height, [4] font,
        // [6]/[7] horizontal alignment, [8] vertical alignment.
        int[] state = new int[9];
        state[6] = 0;
        state[7] = 0;
        state[8] = this.defaultVAlign;
        state[4] = this.defaultFont;
        state[5] = 0;
        lineMergable = false;

        // Process this layout by fragment, incrementally.
        while (pos < itemCount) {
            int alignX = state[6];
            int anchorX = state[7];
            int offset = state[1];
            int spaceLeft = maxWidth - width;
            Platform.resetItemState(state);
            int breakKind;
            measure: {
                Object item;
                if ((item = this.items.get(pos)) instanceof int[]) {
                    final int[] descriptor;
                    final int   type, value;

                    type = (descriptor = (int[])item)[0];
                    value = descriptor[1];
                    state[0] = type;
                    state[1] = 0;

                    if (type == 0) {
                        item = ResourceLoader.getString(value);
                    } else if (type == 1) {
                        state[2] = Renderer.getSpriteWidth(value);
                        state[3] = Renderer.getSpriteHeight(value);
                    } else if (type == 4) {
                        state[4] = value;
                    } else if (type == 2) {
                        state[2] = descriptor[2];
                        state[3] = descriptor[3];
                    } else if (type == 8) {
                        state[2] = value;
                    } else {
                        if (type == 7) {
                            state[3] = value;
                            breakKind = 1;
                            break measure;
                        }
                        if (type == 5) {
                            state[6] = value;
                            state[7] = descriptor[2];
                            breakKind = 2;
                            break measure;
                        }
                        if (type == 6) {
                            state[8] = value;
                        }
                    }
                }

                // Examine the next fragment iff it is text.
                if (item instanceof String) {
                    final String buffer = (String) item;

                    state[3] = Renderer.getFontHeight(state[4]);
                    int length = buffer.length();
                    state[2] = Renderer.measureText(state[4], buffer, offset, length - offset);

                    if (state[2] > spaceLeft) {
                        // Perform a wordwrap operation to locate the terminator for this line.
                        lineBounds[0] = offset;
                        ClipStack.wrapLine(lineBounds, state[4], buffer, spaceLeft);
                        int breakAt;
                        if ((breakAt = lineBounds[1]) <= length) {
                            state[2] = Renderer.measureText(state[4], buffer, offset, breakAt - offset);

                            // Walk forward, skipping spaces
                            while (breakAt < length && buffer.charAt(breakAt) == ' ') {
                                breakAt++;
                            }
                            state[1] = breakAt;
                            // Wrapping before its first character moves the item to the next line.
                            breakKind = breakAt == 0 && width > 0 ? 3 : 1;
                        } else {
                            breakKind = state[2] > spaceLeft ? 1 : 0;
                        }
                    } else {
                        breakKind = state[2] > spaceLeft ? 1 : 0;
                    }
                } else {
                    // An inline item too wide for the rest of a started line moves to the next one.
                    breakKind = state[2] > spaceLeft && width > 0 ? 3 : 0;
                }
            }

            // An item moved to the next line adds nothing to the line it closes.
            if (breakKind != 3) {
                width += state[2];
                lineHeight = MathUtil.max(lineHeight, state[3]);
            }
            // If we encountered a fragment terminator, close the current line.
            if (breakKind == 1 || breakKind == 3 || breakKind == 2 && width > 0) {
                this.addLine(maxWidth, alignX, anchorX, width, lineHeight, pos, state[1], lineMergable);
                lineHeight = 0;
                width = 0;
                lineMergable = breakKind == 2;
            }

            // Stay on the same item while it has text left to wrap or was moved to the next line.
            if (state[1] == 0 && breakKind != 3) {
                pos++;
            }
        }

        if (width > 0) {
            this.addLine(maxWidth, state[6], state[7], width, lineHeight, itemCount, 0, lineMergable);
        }

        // Collapse the lines together, if necessary.
        if (this.lines.size() > 0) {
            this.layoutWidth = maxWidth;
            if (shrinkToFit) {
                int leftFree = 0, rightFree = 0;

                // Compute the smallest empty space on each side over all lines, then shift them.
                for (int phase = 0; phase < 2; phase++) {
                    for (int i = 0; i < this.lines.size(); i++) {
                        int[] line = (int[])this.lines.get(i);
                        if (phase == 0) {
                            int left, right;
                            left = right = maxWidth >> 1;
                            if (line[2] > 0) {
                                left  = line[0];
                                right = maxWidth - line[0] - line[2];
                            }
                            if (i == 0) {
                                leftFree  = left;
                                rightFree = right;
                            } else {
                                leftFree  = MathUtil.min(leftFree, left);
                                rightFree = MathUtil.min(rightFree, right);
                            }
                        } else {
                            line[0] -= leftFree;
                        }
                    }
                }
                this.layoutWidth = maxWidth - leftFree - rightFree;
            }
            // Set the layout height.
            int[] last = (int[])this.lines.get(this.lines.size() - 1);
            this.layoutHeight = last[1] + last[3];
        }
    }

    //========================================================================================
    // Function: addLine
    //========================================================================================

    /**
     * Appends a line to this text layout.
     *
     * @param width        The width available to the layout.
     * @param alignX       Horizontal alignment within the layout, 16.16 fixed point.
     * @param anchorX      Horizontal anchor within the line, 16.16 fixed point.
     * @param lineWidth    The width of the line.
     * @param lineHeight   The height of the line.
     * @param itemIndex    Index in {@code items} at which the line ends.
     * @param itemOffset   Offset within that item at which the line ends.
     * @param mergeable    Whether the line may share a row with the previous one.
     */
    private void addLine(int width, int alignX, int anchorX, int lineWidth, int lineHeight, int itemIndex, int itemOffset, boolean mergeable) {
        boolean newRow = true;
        int lineLeft = FixedPoint.round(alignX * width - anchorX * lineWidth);
        int lineTop = 0;

        if (this.lines.size() > 0) {
            final int[] line;

            lineTop = (line = (int[])this.lines.get(this.lines.size() - 1))[1] + line[3];
            if (mergeable) {
                // Compute all of the positions.
                computeOffsets(rangeA, lineWidth, width, alignX, anchorX);
                computeOffsets(rangeB, line[2], width, line[6], line[7]);

                // Without overlap the line shares the previous row.
                if (!((rangeA[0] < rangeB[1]) && (rangeA[1] > rangeB[0]))) {
                    lineTop = line[1];
                    lineHeight = line[3] = MathUtil.max(lineHeight, line[3]);
                    newRow = false;
                }
            }
        }
        if (newRow) {
            this.markers.push(this.lines.size( ));
            this.markers.push(this.textLength);
        }
        lines.push(new int[] {
            lineLeft, lineTop, lineWidth, lineHeight, itemIndex, itemOffset, alignX, anchorX
        });
    
        // Update the text length.
        int length = 0;
                
        this.initLineState(cursor);
        while (this.nextSegment(cursor)) {
            length += this.segmentWidth(cursor);
        }
        this.textLength = length;
    }

    //========================================================================================
    // Function: computeOffsets
    //========================================================================================

    /**
     * Computes the left and right edges of a line of the given width placed by alignX and anchorX.
     */
    private static void computeOffsets(int[] range, int lineWidth, int width, int alignX, int anchorX) {
        range[0] = (alignX * width - lineWidth * anchorX) >> 16;
        range[1] = range[0] + lineWidth;
    }

    // ---------------------------------------------------------------------------------------
    // Operations
    // ---------------------------------------------------------------------------------------

    //========================================================================================
    // Function: initLineState
    //========================================================================================

    /**
     * Initializes the state of a line.
     *
     * @param cursor  A valid state buffer.
     */
    private void initLineState(int[] cursor) {
        ArrayUtils.fill(cursor, 0);
        cursor[0x5] = -1;
        // Set the default font and vertical alignment for the line.
        cursor[0x6] = this.defaultFont;
        cursor[0x7] = this.defaultVAlign;
    }

    //========================================================================================
    // Function: nextSegment
    //========================================================================================

    /**
     * Advances to the next segment of the layout.
     *
     * @param   cursor  A valid state buffer.
     * @return  {@code true} if there are more segments in the layout; {@code false} if we have reached the end of the layout.
     */
    private boolean nextSegment(int[] cursor) {
        for (;;) {
            final int lineCount = this.lines.size();
            int lineIndex;
            // Are we past the last line?
            if ((lineIndex = cursor[5]) >= lineCount) {
                return false;
            }
            int baseIndex = cursor[8];
            int maxIndex = cursor[9];
            int baseOffset = cursor[0xA];
            int maxOffset = cursor[11];
            if (baseIndex < maxIndex || maxOffset > 0 && baseOffset < maxOffset) {
                Object obj = this.items.get(baseIndex);

                // Indicate the index and offset for this subrange.
                cursor[0xF] = baseIndex;
                cursor[0x10] = baseOffset;

                int frWidth = 0, frHeight = 0;
                if (obj instanceof int[]) {
                    final int[] descriptor;
                    final int   type, value;

                    type = (descriptor = (int[])this.items.get(baseIndex))[0];
                    value = descriptor[1];
                    cursor[4] = type;

                    if (type == 0) {
                        obj = ResourceLoader.getString(value);
                    } else if (type == 1) {
                        frWidth = Renderer.getSpriteWidth(value);
                        frHeight = Renderer.getSpriteHeight(value);
                    } else if (type != 3) {
                        if (type == 4) {
                            cursor[6] = value;
                        } else if (type == 2) {
                            frWidth = descriptor[2];
                            frHeight = descriptor[3];
                        } else if (type == 8) {
                            frWidth = value;
                        } else if (type == 7) {
                            frHeight = value;
                        } else if (type == 6) {
                            cursor[7] = value;
                        }
                    }
                }
                // Is this a string?
                if (obj instanceof String) {
                    cursor[4] = 0;
                    final String buffer = (String) obj;
                    final int subSrcLength = buffer.length( );
                    final int runLength = (baseIndex == maxIndex) ? maxOffset : subSrcLength;
                    frWidth = Renderer.measureText(cursor[6], buffer, baseOffset, runLength - baseOffset);
                    frHeight = Renderer.getFontHeight(cursor[6]);
                }

                // Position the segment on its line.
                int x = cursor[13];
                int y = cursor[14] + FixedPoint.round(cursor[7] * (cursor[0xC] - frHeight));
                cursor[0] = x;
                cursor[1] = y;
                cursor[2] = frWidth;
                cursor[3] = frHeight;

                cursor[13] += frWidth;

                // Advance the index to the next fragment.
                if (baseIndex < maxIndex) {
                    baseIndex++;
                    baseOffset = 0;
                } else {
                    baseOffset = maxOffset;
                }
                cursor[8] = baseIndex;
                cursor[0xA] = baseOffset;

                return true;
            }
            // Proceed to the next line.
            if (lineIndex + 1 >= lineCount) {
                break;
            }
            lineIndex++;
            cursor[5] = lineIndex;
            int[] line = (int[]) lines.get(lineIndex);
            cursor[13] = line[0];
            cursor[14] = line[1];
            cursor[12] = line[3];
            cursor[9] = line[4];
            cursor[11] = line[5];
        }
        return false;
    }

    //========================================================================================
    // Function: segmentWidth
    //========================================================================================

    /**
     * Computes the logical width of the current segment: its character count for text,
     * one for an inline item and zero otherwise.
     *
     * @param cursor  A valid state buffer.
     * @return        The segment width.
     */
    private int segmentWidth(int[] cursor) {
        final int type      = cursor [4];
        final int sourceItem      = cursor[0xF];
        Object obj = this.items.get(sourceItem);
        switch (type) {
            case 0: {
                int sourceLength = ((String)obj).length( );
                int startIndex    = cursor[0x10];
                int maxIndex = cursor[9];
                int maxOffset = cursor[11];
                return ((sourceItem == maxIndex) ? maxOffset : sourceLength) - startIndex;
            }
            case 1:
            case 2: return 1;
            default: return 0;
        }
    }
    
    //========================================================================================
    // Function: getLineCount
    //========================================================================================

    public final int getLineCount() {
    	return this.markers.size() / 2;
    }
    
    //========================================================================================
    // Function: getLineOffset
    //========================================================================================

    public final int getLineOffset(int line) {
    	int index;
        if ((index = line << 1) < this.markers.size()) {
            return markers.get(index + 1);
        }
        // Return an offset beyond the end-of-stream.
        return this.textLength;
    }
    
    public final void draw(int xPos, int yPos) {
		drawLayout(xPos, yPos, -1, -1);
	}

    //========================================================================================
    // Function: drawLayout
    //========================================================================================

    /**
     * Draws the layout, optionally limited to the logical characters from
     * {@code firstChar} to {@code lastChar}.
     */
    public final void drawLayout(int xPos, int yPos, int firstChar, int lastChar) {
        int color = 0;
        int font = this.defaultFont;
        this.initLineState(this.cursor);

        int charsLeft = -1;
        if (lastChar > 0) {
            charsLeft = lastChar - firstChar + 1;
        }
        // Skip the segments before the first character to draw.
        if (firstChar > 0) {
            for (; firstChar > 0; firstChar -= this.segmentWidth(this.cursor)) {
                this.nextSegment(this.cursor);
            }
            // keep the font that a skipped font item set
            font = this.cursor[6];
        }

        // Compute the bounds of the view, and clip everything out of it.
        int clipTop;
        int clipBottom = (clipTop = Renderer.getClipY()) + Renderer.getClipHeight();

        while (this.nextSegment(cursor) && charsLeft != 0) {
            boolean renderable = false;
            int itemIndex = cursor[0xF];
            int type = cursor[4];

            int textOffsetX = xPos + cursor[0];
            int textOffsetY = yPos + cursor[1];

            if (textOffsetY + cursor[3] >= clipTop && textOffsetY < clipBottom) {
                renderable = true;
            }

            // Is this an item descriptor, or a string fragment?
            Object obj;
            if ((obj = this.items.get(itemIndex)) instanceof int[]) {
                int value = ((int[])this.items.get(itemIndex))[1];
                if (type == 0) {
                    obj = ResourceLoader.getString(value);
                } else if (type == 1) {
                    if (renderable) {
                        Renderer.drawSprite(value, textOffsetX, textOffsetY);
                    }
                    if (charsLeft > 0) {
                        charsLeft--;
                    }
                } else if (type == 3) {
                    color = value;
                    Renderer.setColor(value);
                } else if (type == 4) {
                    font = value;
                } else if (type == 2 && charsLeft > 0) {
                    charsLeft--;
                }
            }

            // Render the string; text out of view still uses up its characters.
            if (obj instanceof String) {
                String buffer = (String) obj;
                int subLength = buffer.length( );
                int baseIndex = cursor[0x10];
                int maxIndex = cursor[9];
                int maxOffset = cursor[0xB];
                int endIndex = itemIndex == maxIndex ? maxOffset : subLength;

                Renderer.setColor(color);
                int runLength = endIndex - baseIndex;
                if (charsLeft > 0 && charsLeft < runLength) {
                    runLength = charsLeft;
                }
                if (renderable) {
                    Renderer.drawText(font, buffer, baseIndex, runLength, textOffsetX, textOffsetY);
                }
                if (charsLeft > 0) {
                    charsLeft -= runLength;
                }
            }
        }
	}

    //========================================================================================
    // Convenience Methods
    //========================================================================================

    /**
     * Returns a {@code String} representation of this {@code TextLayout}.
     *
     * @return A {@code String} representation of this {@code TextLayout}.
     */
    public final String toString() { return super.toString(); }

}
