/**
 * Message popup queue shown under the header, with each line wiped in and out
 * from left to right.
 */
public final class Messages {

    /** The singleton. */
    public static Messages instance = new Messages();

    /** Entity kind of a message. */
    private static final int KIND_MESSAGE = 5;

    /** Attribute slots of a message entity. */
    private static final int B_WAIT     = 0;
    private static final int B_FADE_IN  = 1;
    private static final int B_EXPIRE   = 2;
    private static final int B_FADE_OUT = 3;
    /**
     * B_WIPE_IN and B_WIPE_OUT are absolute clock times when the wipe-in and wipe-out start, and
     * B_WIPE_OUT is -1 while no wipe-out is scheduled; B_PRIORITY stores the priority given to show.
     */
    private static final int B_WIPE_IN  = 4;
    private static final int B_WIPE_OUT = 5;
    private static final int B_PRIORITY = 6;

    /** Delay between successive lines, and the length of one line's wipe, in ms. */
    private static final float LINE_STAGGER  = 50.0F;
    /**
     * The clamped formula in render moves a band edge across the full width between 25% and 75% of
     * the wipe, so each line's wipe visibly takes 500 ms, starting 250 ms in.
     */
    private static final float WIPE_DURATION = 1000.0F;

    /** Timer pool list holding the messages. */
    private int listId;

    /** Millisecond counter advanced by tick. */
    private int clock;

    private Messages() {
        listId = 4;
    }

    /**
     * Queue a message. Ignored if an existing message has a higher priority; otherwise
     * existing messages are dismissed. An expire of 0 keeps the message until dismissed.
     */
    public final void show(int priority, String message, int wait, int expire) {
        // Check for any existing entries
        int maxPriority;
        // A priority below any queued message drops the new one, and an equal
        // or higher one dismisses the queue with delay 0 so it wipes out while the new message
        // waits.
        if ((maxPriority = getMaxPriority(-1)) > 0) {

            // Ignore a lower-priority message
            if (priority < maxPriority) return;

            // Close any existing entries
            dismiss(-1, 0);
        }

        // Lay out the message text
        int lineCount;
        TextLayout text;
        (text = new TextLayout()).setDefaultFont(4);
        TextEffect.drawMarkup(text, message, null, null);
        // Text wraps at 80% of the current target width, so on a 240-pixel screen lines are at
        // most 192 pixels wide.
        text.layout((Renderer.getWidth() * 80) / 100, true);

        // Add entry to message list
        lineCount = text.getLineCount();
        Entity p;
        p = TimerPool.allocate(KIND_MESSAGE, listId);
        p.startTime = clock;
        // Times are absolute on this object's clock; p.startTime records creation so render can
        // measure elapsed time.
        p.attributes[B_WIPE_IN] = clock + wait;
        if (expire == 0) {
            p.timer = 0;
            p.attributes[B_WIPE_OUT] = -1;
        } else {
            // The timer is the total lifetime in ms: wait, the 200 ms fade-in, expire, then the
            // last line's wipe-out. For example wait 0, expire 3000 and three lines give 0 + 200 +
            // 3000 + 2 * 50 + 1000 = 4300.
            p.timer = (int) (wait + 200 + expire + (lineCount - 1) * LINE_STAGGER + WIPE_DURATION);
            // Wipe-out begins once the wait, fade-in and expire have passed, which is clock + 3200
            // in that example.
            p.attributes[B_WIPE_OUT] = clock + wait + 200 + expire;
        }
        p.userData = text;

        // Write attributes
        p.attributes[B_WAIT] 	 = wait;
        p.attributes[B_FADE_IN]  = 200;
        p.attributes[B_EXPIRE] 	 = expire;
        p.attributes[B_FADE_OUT] = 200;
        p.attributes[B_PRIORITY] = priority;
    }

    /**
     * Dismiss messages after delay ms; a delay of -1 removes them at once.
     * An already earlier dismissal is kept.
     */
    public final void dismiss(int flag, int delay) {

        // Mark entries for dismissal
        Entity p = null;
        while ((p = TimerPool.nextEntry(p, listId)) != null) {

            // Set expire time for entries
            if (flag != -1 && flag != 0)
                continue;
            // Any flag other than -1 or 0 skips every entry; a delay of -1 sets timer -1, and the
            // expire call at the end reaps the entries.
            if (delay == -1) {
                p.timer = -1;
                continue;
            }
            // A wipe-out already set to start no later than clock + delay is left as it is.
            if (p.attributes[B_WIPE_OUT] != -1 &&
                    (clock + delay) >= p.attributes[B_WIPE_OUT])
                continue;
            p.attributes[B_WIPE_OUT] = clock + delay;
            // The new timer is measured from p.startTime and covers the time already shown, the delay
            // and the last line's wipe. For example an entry created at clock 1000 and dismissed
            // at clock 2000 with delay 0 and two lines gets 1000 + 0 + 50 + 1000 = 2050, so it
            // ends at clock 3050.
            p.timer = (clock - p.startTime) + (int) (delay + (((TextLayout) p.userData)
                    .getLineCount() - 1) * LINE_STAGGER + WIPE_DURATION);
        }

        // Reap expired entries
        TimerPool.expire(clock, listId);
    }

    /** Highest priority of the queued messages, 0 when none. */
    public final int getMaxPriority(int flag) {

        int max = 0;
        Entity p = null;
        while ((p = TimerPool.nextEntry(p, listId)) != null) {
            // Only flag values -1 and 0 count any entry; other flags make this return 0.
            if (flag != -1 && flag != 0)
                continue;
            max = MathUtil.max(p.attributes[B_PRIORITY], max);
        }
        return max;
    }

    /** Advance the clock by 20 ms and reap expired entries. */
    public final void tick() {
        // The clock moves a fixed 20 ms per call regardless of real elapsed time, and all message
        // timing is measured on it.
        clock += 20;
        TimerPool.expire(clock, listId);
    }

    public final boolean hasEntries() {
        if (TimerPool.countEntries(listId) > 0)
            return true;
        return false;
    }

    /** Draw every queued message under the header. */
    public final void render() {
        Entity p = null;
        while ((p = TimerPool.nextEntry(p, listId)) != null) {

            int time = clock - p.startTime;
            switch (p.kind) {

                case KIND_MESSAGE:
                    // Nothing is drawn during the entry's wait.
                    if (time <= p.attributes[B_WAIT])
                        continue;

                    // Get alpha and height
                    int packed = alphaAndHeight(time, p);
                    // alphaAndHeight packs alpha in the high 16 bits and popup height in the low
                    // 16.
                    int alpha = packed >> 16;
                    int height = (packed & 0xFFFF);

                    // Draw background
                    Renderer.setArgbColor((alpha << 24) | 0x00000000);
                    Renderer.setArgbColor((alpha << 24) | 0x00FFFFFF);
                    Renderer.fillRect(0,
                            MainScreens.headerHeight + 1, Renderer.getWidth(), height);

                    // Bottom edge
                    Renderer.setArgbColor(((alpha + 255) >> 1) << 24);
                    // The bottom edge uses an alpha halfway between the background's and 255, with
                    // RGB 0; at the full 64 that gives 159.
                    Renderer.drawHLine(0,
                            MainScreens.headerHeight + height + 1, Renderer.getWidth());

                    // Centered text position
                    TextLayout text = (TextLayout) p.userData;
                    int x = ((Renderer.getWidth() - text.getLayoutWidth()) >> 1);
                    int y = MainScreens.headerHeight + (Renderer.getFontHeight(4) >> 1);

                    int lines = text.getLineCount();
                    for (int line = 0; line < lines; line++) {

                        // Left edge of the visible band: moves right while dismissing
                        int bandLeft;
                        // bandLeft is the left edge of the visible band; it stays 0 until a wipe-out
                        // is scheduled.
                        if (p.attributes[B_WIPE_OUT] == -1) {
                            bandLeft = 0;
                        } else {
                            float wipeOut = (clock - p.attributes[B_WIPE_OUT] - line * LINE_STAGGER) / WIPE_DURATION;
                            bandLeft = MathUtil.clamp((int) (Renderer.getWidth() * (wipeOut * 2.0F - 0.5F)), 0, Renderer.getWidth());
                        }

                        // Right edge of the visible band: moves right while appearing
                        float wipeIn = (clock - p.attributes[B_WIPE_IN] - line * LINE_STAGGER) / WIPE_DURATION;
                        int bandRight = MathUtil.clamp((int) (Renderer.getWidth() * (wipeIn * 2.0F - 0.5F)), 0, Renderer.getWidth());

                        // Character range of the line
                        int firstChar = text.getLineOffset(line);
                        // Line offsets are character positions, so lastChar is the last character before
                        // the next line starts.
                        int lastChar = (text.getLineOffset(line + 1) - 1);

                        // Draw the line clipped to the band
                        ClipStack.pushClip();
                        Renderer.setClip(bandLeft, 0, bandRight - bandLeft, Renderer.getHeight());
                        text.drawLayout(x, y, firstChar, lastChar);
                        ClipStack.popClip();
                    }
                    break;
            }
        }
    }

    /** Largest current popup height over all messages. */
    public final int getMaxHeight() {

        int maxHeight = 0;
        Entity p = null;
        while ((p = TimerPool.nextEntry(p, listId)) != null) {
            // The mask keeps only the height half of alphaAndHeight's packed result.
            maxHeight = MathUtil.max(
                    alphaAndHeight(clock - p.startTime, p) & 0xFFFF, maxHeight);
        }
        return maxHeight;
    }

    /**
     * Alpha (high 16 bits) and popup height (low 16 bits) at the given time:
     * grows over 250 ms, holds, and shrinks over the last 250 ms.
     */
    private static final int alphaAndHeight(int time, Entity p) {
        int wait = p.attributes[B_WAIT];
        // elapsed stays 0 during the wait, so nothing has grown yet
        int elapsed 	 = MathUtil.max(time - wait, 0);
        // shown is the time from the end of the wait to the end of the timer, so closing covers
        // its last 250 ms; a timer of 0 keeps the message until it is dismissed, so it never closes.
        int shown 	 = p.timer - wait;
        int fullHeight 	 = ((TextLayout) p.userData).getLayoutHeight()
                + (Renderer.getFontHeight(4) >> 1);

        int height;
        int alpha;
        if (elapsed < 250) {
            // Alpha goes from 0 to 64 and height from 0 to fullHeight linearly over 250 ms; for example
            // fullHeight 30 at elapsed 125 gives alpha 32 and height 15.
            alpha = (elapsed * 64) / 250;
            height = (elapsed * fullHeight) / 250;
        }

        // Closing
        else if (p.timer != 0 && elapsed >= shown - 250) {
            // This counts down from 250 to 0 over the final 250 ms and is clamped so it never
            // leaves that range.
            shown = MathUtil.clamp(250 - (elapsed - (shown - 250)), 0, 250);
            alpha = (shown * 64) / 250;
            height = (shown * fullHeight) / 250;
        }

        // Fully shown
        else {
            alpha = 64;
            height = fullHeight;
        }

        // The height must stay between 0 and 65535 to survive the packing.
        return (alpha << 16) + height;
    }
}
