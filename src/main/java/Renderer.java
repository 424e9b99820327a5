/*
 * Routes the program's 2D drawing through static state. initialize captures the screen Graphics,
 * and setTarget then swaps graphics, directGraphics, the target size, color and clip between the
 * screen and offscreen images. Every draw call uses whichever target was set last. Images are
 * addressed by int handles, and sprite sheet entries in spriteTable shift or crop where an image
 * is drawn. Translucent sprite draws read each image's RGB pixels once into pixelCache and rebuild
 * their alpha in a shared scratch buffer, while text calls branch on whether the font entry is a
 * MIDP Font.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing facade. Wraps the screen Graphics and offscreen Images behind
 * int handles: 0 is the screen, 0-233 are loaded images, 234-253 are offscreen images.
 */
public final class Renderer {

    /** Screen Graphics, captured at initialize. */
    private static Graphics baseGraphics;

    /** Graphics of the current target. */
    public static Graphics  graphics;

    /** DirectGraphics of the current target, used for translucent colors. */
    private static DirectGraphics directGraphics;

    /** Screen dimensions, captured at initialize. */
    private static int canvasWidth;
    private static int canvasHeight;

    /** Current RGB color. */
    private static int color;
    /** Current alpha; 255 is opaque. */
    private static int alpha;

    /** Clip rectangle x, y, w, h. */
    private static int[] clipRect = new int[4];

    /* -- Images & targets -------------------------------------------- */

    /** Current target Image; null on the screen. */
    private static Image        targetImage;
    /** Width/height of the current target. */
    private static int          targetWidth;
    private static int          targetHeight;

    /** Loaded images, handles 0-233. */
    private static Image[]      images         = new Image[234];
    /** Offscreen images, handles 234-253. */
    private static Image[]      offscreenImages = new Image[20];
    /** Graphics per offscreen slot; paired with offscreenImages. */
    private static Graphics[]   offscreenGraphics = new Graphics[20];

    /* -- Pixel cache ------------------------------------------------- */

    /** RGB pixels per image, filled on the first translucent draw. */
    private static int[][] pixelCache = new int[254][];
    /** Per-image flags; bit 0 is set when the image has non-opaque pixels. */
    private static int[]   pixelFlags = new int[254];

    /* -- Fonts ------------------------------------------------------- */

    /** System fonts or bitmap font renderers. */
    private static Object[] fonts      = new Object[6];

    /** Set when the screen needs to be presented. */
    private static boolean dirty;

    /** Maps image id -> [x, y, w, h] of its sprite sheet entry. */
    private static IntHashTable spriteTable;
    /** Four-element scratch [x, y, w, h] for sprite lookup. */
    private static int[] spriteRect;

    /** Scratch pixel buffer for translucent draws; grown on demand. */
    private static int[] tempPixels = new int[1];

    /**
     * Only sets the flag; isDirty and clearDirty are the matching reader and reset, so presenting
     * the screen is left to whoever polls them.
     */
    public static void markDirty() {
        dirty = true;
    }

    /**
     * Switch drawing to a target handle (0 = screen), reset color to opaque white
     * and the clip to the full target.
     */
    public static void setTarget(int id) {
        // Handle 0 always means the screen here, so the image loaded into slot 0 never becomes a
        // target; any other id must name a live offscreen slot, since getWidth is called on it.
        if (id == 0) {
            targetImage = null;
            graphics     = baseGraphics;
            targetWidth   = canvasWidth;
            targetHeight  = canvasHeight;
        } else {
            targetImage = offscreenImages[id - 234];
            graphics     = offscreenGraphics[id - 234];
            targetWidth   = targetImage.getWidth();
            targetHeight  = targetImage.getHeight();
        }
        // DirectGraphics belongs to one Graphics, so it is fetched again on every switch;
        // otherwise applyColor would set translucent colors on the previous target.
        directGraphics = DirectUtils.getDirectGraphics(graphics);

        /* -- Reset color and clip to defaults -------------------------- */
        color = 0x00FFFFFF;
        alpha = 255;
        applyColor();

        clipRect[0] = 0;
        clipRect[1] = 0;
        clipRect[2] = targetWidth;
        clipRect[3] = targetHeight;
        applyClip();
    }

    /** Width of the current target. */
    public static int getWidth() {
        return targetWidth;
    }

    /** Height of the current target. */
    public static int getHeight() {
        return targetHeight;
    }

    /** Fill the whole target with an opaque color. */
    public static void clearWithColor(int rgb) {
        // The given color stays current afterwards, and the fill still respects the current clip.
        setColor(rgb);
        fillRect(0, 0, targetWidth, targetHeight);
    }

    /** Set an opaque RGB color. */
    public static void setColor(int rgb) {
        // Masking drops any alpha byte in rgb, so 0x80FF0000 still draws opaque red.
        color = rgb & 0x00FFFFFF;
        alpha = 255;
        applyColor();
    }

    public static void setArgbColor(int argb) {
        color = argb & 0x00FFFFFF;
        // The unsigned shift keeps alpha in 0..255; for example 0x80FF0000 gives color 0xFF0000
        // and alpha 128, which applyColor routes through DirectGraphics.
        alpha = argb >>> 24;
        applyColor();
    }

    public static void setAlpha(int value) {
        // Only the low byte counts, so 256 becomes 0; the RGB part is kept.
        alpha = value & 0xFF;
        applyColor();
    }

    private static void applyColor() {
        // Plain setColor has no alpha, so any alpha below 255 goes through DirectGraphics with the
        // ARGB value recombined; the same alpha also switches drawSprite to its per-pixel path.
        if (alpha < 255) {
            directGraphics.setARGBColor((alpha << 24) | color);
        } else {
            graphics.setColor(color);
        }
    }

    public static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h) {
        // MIDP drawRect outlines w + 1 by h + 1 pixels, so one is subtracted to make the outline
        // exactly w by h.
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawHLine(int x, int y, int w) {
        graphics.fillRect(x, y, w, 1);
    }

    public static void drawVLine(int x, int y, int h) {
        graphics.fillRect(x, y, 1, h);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillOval(int x, int y, int w, int h) {
        // A full 360-degree arc fills the ellipse inscribed in the w by h box.
        graphics.fillArc(x, y, w, h, 0, 360);
    }

    public static void drawOval(int x, int y, int w, int h) {
        graphics.drawArc(x, y, w, h, 0, 360);
    }

    /** Sprite width: sprite sheet entry or native image width. */
    public static int getSpriteWidth(int id) {
        // Only handles below 234 can have sprite sheet entries; lookup fills spriteRect, whose
        // indexes 2 and 3 hold width and height.
        if (id < 234 && spriteTable.lookup(id, spriteRect))
            return spriteRect[2];
        return getImage(id).getWidth();
    }

    /** Sprite height: sprite sheet entry or native image height. */
    public static int getSpriteHeight(int id) {
        if (id < 234 && spriteTable.lookup(id, spriteRect))
            return spriteRect[3];
        return getImage(id).getHeight();
    }

    /**
     * Draw an image at x, y. Below full alpha the pixels are copied with the
     * current alpha applied and drawn with drawRGB.
     */
    public static void drawSprite(int id, int x, int y) {
        /* Apply sprite sheet offset */
        if (id < 234 && spriteTable.lookup(id, spriteRect)) {
            // Indexes 0 and 1 of the entry shift the draw point; for example an entry at (3, 5)
            // drawn at (10, 10) puts the image at (13, 15).
            x += spriteRect[0];
            y += spriteRect[1];
        }

        Image image = getImage(id);

        /* -- Translucent path; opaque draws go straight to drawImage ---- */
        if (alpha < 255) {
            int w       = image.getWidth();
            int h       = image.getHeight();

            /* Prepare pixels/flags */
            int[] pixels;
            // The cache is filled once per handle and reused by later translucent draws;
            // unloadImage and releaseOffscreen drop it so a replaced image is read again.
            if ((pixels = pixelCache[id]) == null) {
                Image source;
                int pw = (source = getImage(id)).getWidth();
                int ph = source.getHeight();
                pixelCache[id] = pixels = new int[pw * ph];
                source.getRGB(pixels, 0, pw, 0, 0, pw, ph);

                boolean hasAlpha = false;
                // Scanning stops at the first pixel whose alpha byte is not 0xFF; bit 0 of
                // pixelFlags records that the image's own alpha must be kept.
                for (int i = pixels.length; --i >= 0; ) {
                    if ((pixels[i] & 0xFF000000) != 0xFF000000) {
                        hasAlpha = true;
                        break;
                    }
                }
                if (hasAlpha)
                    pixelFlags[id] |= 0x01;
            }

            /* Grow the temporary buffer */
            int[] temp;
            int count = w * h;
            // tempPixels only ever grows, to the largest image drawn translucently so far, and is
            // shared by all calls.
            if ((temp = tempPixels).length < count)
                tempPixels = temp = new int[count];

            /* -- Apply alpha --------------------------------------------- */
            if ((pixelFlags[id] & 0x01) != 0) {
                int  i;
                int  step;

                /* Scale each pixel's own alpha */
                step = (alpha + 1) << 8;
                for (i = w * h; --i >= 0; ) {
                    int pixel;
                    temp[i] = (pixel = pixels[i])
                            & 0x00FFFFFF | (((pixel & 0xFF000000) >>> 16) * step) & 0xFF000000;
                }
            } else {
                int  i;

                /* Replace alpha */
                int merge = alpha << 24;
                for (i = w * h; --i >= 0; ) {
                    temp[i] = merge | (pixels[i] & 0x00FFFFFF);
                }
            }

            /* Draw with alpha */
            graphics.drawRGB(tempPixels, 0, w, x, y, w, h, true);

        } else {
            // Anchor 0 is TOP|LEFT, so x, y is the image's top-left corner.
            graphics.drawImage(image, x, y, 0);
        }
    }

    /**
     * Draw a transformed region of an image. For sprite sheet entries the region
     * is cropped to the stored image and the destination shifted accordingly.
     */
    public static void drawSpriteRegion(int id, int srcX, int srcY, int w, int h, int transform, int destX, int destY) {
        /* Look up sprite sheet entry */
        boolean sprite = id < 234 && spriteTable.lookup(id, spriteRect);

        Image image = getImage(id);

        /* -- Sprite sheet crop path ---------------------------------- */
        if (sprite) {
            int imgW      = image.getWidth();
            int imgH      = image.getHeight();
            // Cropping works per axis: the requested w by h region starts at srcX, srcY less the entry's
            // offset in image space, and its overlap with the imgW by imgH image gives the margins
            // in spriteX1/X2 and spriteY1/Y2. For example entry y 4, srcY 0, h 20 and imgH 12 give
            // spriteY -4, spriteY1 4 and spriteY2 16, so 12 rows are read from y 0 and drawn 4
            // rows lower.
            int spriteX   = srcX - spriteRect[0];
            int spriteY   = srcY - spriteRect[1];
            int spriteX1  = MathUtil.max(0, -spriteX);
            int spriteY1  = MathUtil.max(0, -spriteY);
            int spriteX2  = MathUtil.min(w, imgW - spriteX);
            int spriteY2  = MathUtil.min(h, imgH - spriteY);
            srcX = spriteX + spriteX1;
            srcY = spriteY + spriteY1;
            int cropW = spriteX2 - spriteX1;
            int cropH = spriteY2 - spriteY1;
            // Flip bits follow the MIDP Sprite transform constants: 0x02 mirrors horizontally and
            // 0x01 vertically, so the leading margin is taken from the opposite side of the
            // region.
            if ((transform & 0x02) != 0) {
                int swap = spriteX1;
                spriteX1 = w - spriteX2;
                spriteX2 = w - swap;
            }
            if ((transform & 0x01) != 0) {
                int swap = spriteY1;
                spriteY1 = h - spriteY2;
                spriteY2 = h - swap;
            }
            // Bit 0x04 is set in the transforms that swap axes, so the x and y margins trade
            // places before they offset the destination.
            if ((transform & 0x04) != 0) {
                int swap = spriteX1;
                spriteX1 = spriteY1;
                spriteY1 = swap;
                swap = spriteX2;
                spriteX2 = spriteY2;
                spriteY2 = swap;
            }
            destX += spriteX1;
            destY += spriteY1;
            w = cropW;
            h = cropH;

            /* -- Sprite bounds check -------------------------------------- */
            if (srcX < 0 || srcY < 0 || srcX + w > imgW || srcY + h > imgH) {
                /* Out-of-range region: draw a red placeholder */
                graphics.setColor(0x00FF0000);
                // The placeholder covers the margins' span; applyColor then restores the current
                // color, because setColor here bypassed the color and alpha state.
                graphics.fillRect(destX, destY, spriteX2 - spriteX1, spriteY2 - spriteY1);
                applyColor();
                return;
            }
        }

        // Images without a sheet entry use srcX, srcY, w and h as given; anchor 0 puts the
        // transformed region's top-left at destX, destY.
        graphics.drawRegion(image, srcX, srcY, w, h, transform, destX, destY, 0);
    }

    /** Image for a handle; 234 and up resolve to offscreen images. */
    protected static Image getImage(int id) {
        // No range check is made: ids 0 to 233 index images and 234 to 253 index offscreenImages,
        // and an empty slot returns null.
        return (id >= 234) ? offscreenImages[id - 234] : images[id];
    }

    /** Create an offscreen image in the first free slot and return its handle. */
    public static int createOffscreenImage(int w, int h) {
        // The first null slot is taken, so the lowest released handle is reused first; slot i maps
        // to handle i + 234.
        int i = 0;

        /* Find empty slot */
        for (i = 0; offscreenImages[i] != null; i++) {}

        /* Create image */
        Image newInstance = Image.createImage(w, h);
        offscreenImages[i] = newInstance;
        // Each slot keeps its own Graphics so setTarget can switch to it without calling
        // getGraphics again.
        offscreenGraphics[i] = newInstance.getGraphics();

        return i + 234;
    }

    public static void releaseOffscreen(int id) {
        // Ids below 234 are ignored here; the pixel cache is dropped because a new image may take
        // the slot.
        if (id >= 234) {
            offscreenImages[id - 234] = null;
            offscreenGraphics[id - 234] = null;
            pixelCache[id] = null;
        }
    }

    /* -- Clipping --------------------------------------------- */

    public static int getClipX() {
        return clipRect[0];
    }

    public static int getClipY() {
        return clipRect[1];
    }

    public static int getClipWidth() {
        return clipRect[2];
    }

    public static int getClipHeight() {
        return clipRect[3];
    }

    /** Copy the clip rectangle into output. */
    public static void getClip(int[] output) {
        // output must have room for four ints, filled as x, y, w, h.
        System.arraycopy(clipRect, 0, output, 0, 4);
    }

    public static void setClip(int x, int y, int w, int h) {
        // Replaces the clip rather than intersecting it; intersectClip is the narrowing variant.
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = w;
        clipRect[3] = h;
        applyClip();
    }

    /** Pass the clip rectangle to the current Graphics. */
    private static void applyClip() {
        graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
    }

    /** Intersect the clip rectangle with the given rectangle. */
    public static void intersectClip(int x, int y, int w, int h) {
        int i;

        /* Intersect clip area, x axis then y axis */
        for (i = 0; i < 2; i++) {
            // Each pass handles one axis, with index i for position and i + 2 for size: the far
            // edge is pulled in first, then the near edge pushed out. For example clip (0, 0, 100,
            // 80) intersected with (10, 20, 50, 200) gives (10, 20, 50, 60); without overlap the
            // size comes out zero or negative.
            int x1  = (i == 0 ? x : y);
            int x2  = (i == 0 ? w : h);
            int ext;
            if ((ext = (clipRect[i] + clipRect[i + 2]) - (x1 + x2)) > 0) {
                clipRect[i + 2] -= ext;
            }
            if ((ext = x1 - clipRect[i]) > 0) {
                clipRect[i] += ext;
                clipRect[i + 2] -= ext;
            }
        }
        applyClip();
    }

    /** Load the sprite sheet table: records of id, x, y, w, h. */
    public static void loadSpriteTable() {
        // spriteRect is created here, so every sprite lookup in this class depends on this method
        // having run.
        spriteRect = new int[4];

        /* Read sprite table */
        int[] data = ResourceLoader.readIntTable(0);

        /* Allocate sprite table */
        spriteTable = new IntHashTable(4, (data.length / 5) << 2);

        /* Load values into table */
        for (int j = 0; j < data.length; ) {

            /* Get id and bounds */
            int id;
            int bound;

            /* Push id/bounds to table */
            id = data[j++];
            for (int k = 0; k < 4; k++) {
                // Each record is five ints, the id then x, y, w and h; the bounds are cast to
                // short, so only the low 16 bits count and values above 0x7FFF read as negative.
                bound = (short) data[j++];
                spriteRect[k] = bound;
            }
            // The same spriteRect array is filled for every record before insert.
            spriteTable.insert(id, spriteRect);
        }
    }

    protected static void loadFont(int id) {
        // resource[0] picks the kind: 1 for a system font, 5 for a bitmap font.
        int[] resource 	= ResourceLoader.readIntArray(ResourceLoader.buildPath(4, id));
        int type        = resource[0];

        /* System font, plain or outlined */
        if (type == 1) {
            int flags   = resource[1];
            int textColor   = resource[2];
            int shadowColor = resource[3];

            // Both colors at -1 select a plain MIDP font; the masks pick the face (0x60), style
            // (0x07) and size (0x18) bits, which match the MIDP Font constants.
            if (textColor == -1 && shadowColor == -1) {
                /* Face, style and size bits */
                fonts[id] = Font.getFont(flags & 0x60,
                        flags & 0x07, flags & 0x18);
            } else {
                fonts[id] = new OutlinedFont(flags, textColor, shadowColor);
            }

            /* -- Bitmap font drawn from a sprite image ------------------ */
        } else if (type == 5) {
            // resource[1] names the glyph data and resource[2] the sheet image, which is loaded
            // first so getSpriteWidth below can measure it.
            int glyphData = resource[1];
            int imageId = resource[2];

            /* Prepare font */
            ResourceLoader.load(2, imageId);
            byte[] data = ResourceLoader.readBytes(glyphData);

            BitmapFont font = new BitmapFont();
            // imageId is the glyph sheet image.
            font.imageId = imageId;

            ByteStream input = new ByteStream(data);

            short x, y;
            short glyphCount, glyphWidth;
            /* Big-endian glyph count */
            glyphCount = (short) (((input.buffer[input.position++] & 255) << 8) | (input.buffer[input.position++] & 255));

            /* Read metrics header */
            font.cellHeight 	= input.readInt();
            input.readInt();
            font.charSpacing 	= input.readInt();
            font.offsetX	 	= input.readInt();
            font.rightPad 		= input.readInt();
            font.tabWidth 		= input.readInt();
            font.offsetY		= input.readInt();
            font.bottomPad 	= input.readInt();
            // Each of the three derived metrics subtracts other header values from a raw value
            // read above.
            font.fontHeight 	= font.cellHeight - font.offsetY - font.bottomPad;
            font.charSpacing  -= font.offsetX + font.rightPad;
            font.tabWidth     -= font.offsetY + font.bottomPad;

            /* Skip two fields */
            input.readChar();
            input.readChar();

            /* Create character hash table */
            font.glyphs = new IntHashTable(3, glyphCount);

            /* Read character table, wrapping rows at the image width */
            x = 0;
            y = 0;
            // Glyphs are laid left to right in rows as wide as the sheet image, each row
            // cellHeight tall. For example with sheet width 100 and glyph widths 40, 40 and 30
            // they land at (0, 0), (40, 0) and, since 80 + 30 exceeds 100, (0, cellHeight).
            int sheetWidth = getSpriteWidth(imageId);
            // Reading continues while remaining stays positive.
            while (input.remaining() > 0) {

                /* Read character and width */
                char ch = input.readChar();
                glyphWidth = (short) input.readInt();
                font.glyphMetrics[0] = glyphWidth;

                /* Wrap to the next row */
                if (x + glyphWidth > sheetWidth) {
                    x = 0;
                    y += font.cellHeight;
                }

                /* Write character */
                font.glyphMetrics[1] = x;
                font.glyphMetrics[2] = y;
                // Keys are the character code plus one, and glyphMetrics holds width, x and y for
                // each insert.
                font.glyphs.insert(ch + 1, font.glyphMetrics);

                x += glyphWidth;
            }

            fonts[id] = font;
        } else {
            new StringBuffer().append("Unknown font type: ").append(resource[0]).toString();
        }
    }

    protected static void unloadFont(int id) {
        fonts[id] = null;
    }

    protected static boolean isFontLoaded(int id) {
        if (fonts[id] != null)
            return true;
        return false;
    }

    /** Load an image into a slot; unreadable streams leave the slot unchanged. */
    public static void loadImage(int id, InputStream input) {
        try {
            images[id] = Image.createImage(input);
        } catch (IOException ex) {
            /* Ignore unreadable images */
        }
    }

    /** Free an image slot and its pixel cache. */
    public static void unloadImage(int id) {
        // Clearing the flags as well makes the next image in this slot be scanned again for alpha.
        images[id] = null;
        pixelCache[id] = null;
        pixelFlags[id] = 0;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void clearDirty() {
        dirty = false;
    }

    /** Capture the screen Graphics and dimensions and make the screen the target. */
    public static void initialize(Graphics g, int w, int h) {
        baseGraphics = g;
        canvasWidth = w;
        canvasHeight = h;
        // setTarget(0) also resets color and clip to their defaults.
        setTarget(0);
    }

    public static int getFontHeight(int font) {
        // Only MIDP Font entries are measured directly; any other entry goes through the GameFont
        // methods, so loadFont must have run for the id.
        if (fonts[font] instanceof Font) return ((Font) fonts[font]).getHeight();
        return ((GameFont) fonts[font]).getHeight();
    }

    public static int textWidth(int font, String s) {
        if (fonts[font] instanceof Font) return ((Font) fonts[font]).stringWidth(s);
        return ((GameFont) fonts[font]).stringWidth(s);
    }

    public static int measureText(int font, String s, int offset, int length) {
        if (fonts[font] instanceof Font)
            return ((Font) fonts[font]).substringWidth(s, offset, length);
        return ((GameFont) fonts[font]).substringWidth(s, offset, length);
    }

    public static void drawText(int font, String s, int x, int y) {
        if (fonts[font] instanceof Font) {
            Font f = ((Font) fonts[font]);

            // The Font is set on the current Graphics every call because setTarget can change
            // which Graphics that is; anchor 0 is TOP|LEFT.
            graphics.setFont(f);
            graphics.drawString(s, x, y, 0);
        } else {
            ((GameFont) fonts[font]).drawString(s, x, y);
        }
    }

    public static void drawText(int font, String s, int offset, int length, int x, int y) {
        if (fonts[font] instanceof Font) {
            Font f = ((Font) fonts[font]);

            graphics.setFont(f);
            graphics.drawSubstring(s, offset, length, x, y, 0);
        } else {
            ((GameFont) fonts[font]).drawSubstring(s, offset, length, x, y);
        }
    }
}
