import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: a glyph sheet image and its metrics (after two skipped bytes: line height,
 * space width, a glyph count, then per glyph its char, x, y, width and height in the sheet).
 */
public final class BitmapFont {

    private final Image sheet;
    private final int height;
    private final int spaceWidth;
    private final Hashtable glyphs = new Hashtable();

    /** The glyph image id is the high half of ids, the metrics id the low half. */
    public BitmapFont(long ids) {
        // The casts keep the high and low 32 bits of ids, so neither id needs a mask.
        byte[] png = GameEngine.loadResource((int) (ids >>> 32));
        sheet = Image.createImage(png, 0, png.length);
        byte[] data = GameEngine.loadResource((int) ids);
        // Parsing uses LevelMap's shared reader, so its position is reset for this buffer.
        LevelMap.resetReader();
        height = LevelMap.readByte(data);
        spaceWidth = LevelMap.readByte(data);
        int count = LevelMap.readShort(data);
        for (int i = 0; i < count; i++) {
            char c = (char) LevelMap.readShort(data);
            short[] box = { LevelMap.readShort(data), LevelMap.readShort(data), LevelMap.readByte(data), LevelMap.readByte(data) };
            glyphs.put(new Character(c), box);
        }
    }

    public int lineHeight() {
        return height;
    }

    private int charWidth(char c) {
        short[] box = (short[]) glyphs.get(new Character(c));
        // A char without a glyph advances by spaceWidth; a glyph advances by its width plus one
        // pixel.
        return box == null ? spaceWidth : box[2] + 1;
    }

    private int measure(char[] text, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += charWidth(text[i]);
        }
        return width;
    }

    public int measure(char[] text) {
        return measure(text, 0, text.length);
    }

    public int measure(String text) {
        return measure(text.toCharArray());
    }

    /**
     * Breaks text at spaces and newlines into lines no wider than maxWidth (a longer word gets a
     * line of its own). Returns {chars, line starts, line lengths}.
     */
    public char[][] wrap(String text, int maxWidth) {
        char[] chars = text.toCharArray();
        // Every outer pass moves start forward by at least one char, so lines never outnumber
        // chars.
        char[] starts = new char[chars.length + 1];
        char[] lengths = new char[chars.length + 1];
        int lines = 0;
        int start = 0;
        while (start < chars.length) {
            int end = start;
            int lastBreak = -1;
            while (end < chars.length && chars[end] != '\n') {
                if (chars[end] == ' ') {
                    lastBreak = end;
                }
                // The end > start test keeps at least one glyph per line, even a glyph wider than
                // maxWidth.
                if (measure(chars, start, end - start + 1) > maxWidth && end > start) {
                    // A space at the line's first char is no break point, so the word is cut where
                    // it overflowed.
                    if (lastBreak > start) {
                        end = lastBreak;
                    }
                    break;
                }
                end++;
            }
            starts[lines] = (char) start;
            lengths[lines++] = (char) (end - start);
            // Skips one space or newline. With room for four glyphs, "ab cd" gives lines (0, 2)
            // and (3, 2).
            start = end < chars.length && (chars[end] == ' ' || chars[end] == '\n') ? end + 1 : end;
        }
        char[] lineStarts = new char[lines];
        char[] lineLengths = new char[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        System.arraycopy(lengths, 0, lineLengths, 0, lines);
        return new char[][] { chars, lineStarts, lineLengths };
    }

    /** Draws text[offset .. offset + length) at (x, y) by the anchor, clipped to the box. */
    public void drawGlyphs(Graphics g, char[] text, int offset, int length, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measure(text, offset, length) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measure(text, offset, length);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // clipRect intersects with the current clip, so the box only narrows drawing until the old
        // clip is restored.
        g.clipRect(clipX, clipY, clipW, clipH);
        for (int i = offset; i < offset + length; i++) {
            short[] box = (short[]) glyphs.get(new Character(text[i]));
            if (box != null) {
                g.drawRegion(sheet, box[0], box[1], box[2], box[3], 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Missing glyphs advance too, so drawn positions match measure.
            x += charWidth(text[i]);
        }
        g.setClip(oldX, oldY, oldW, oldH);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawGlyphs(g, s.toCharArray(), 0, s.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }
}
