/*
 * Implements a bitmap font. The constructor reads a resource holding an embedded image followed by
 * glyph records, stringWidth measures text, and drawString copies each glyph by clipping the
 * shared image to that glyph's cell. A glyph is found from the low 8 bits of a char through a
 * 256-entry table of offsets into glyphData, with six bytes per glyph. Char U+00B4 is never drawn
 * in place; it is drawn over the next char that has a glyph.
 */
package unnamed;

import java.io.DataInputStream;
import javax.graphics.Bitmap;
import javax.graphics.Painter;

public final class Glyphs
{
    public Bitmap image;
    /**
     * Each glyph's six bytes are: [0] source x and [1] source y in the image, [2] drawn width, [3]
     * drawn height, [4] vertical offset from the pen y, and [5] advance. All are signed bytes.
     */
    private byte[] glyphData;
    private short[] glyphIndex;
    private int spaceGlyph;
    /**
     * Holds the largest drawn height (byte 3) of any glyph, which callers use as the line spacing.
     */
    public int maxAdvance;
    
    public Glyphs(final String path) {
        // Any exception while reading is swallowed, so a failed load leaves the fields as they
        // were when the failure happened.
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            // The first byte is skipped. It is followed by an int length and then that many bytes
            // of image data.
            dataInputStream.readByte();
            final byte[] array = new byte[dataInputStream.readInt()];
            GameLoop.readFully(dataInputStream, array, 0, array.length);
            this.image = Bitmap.decode(array, 0, array.length);
            // The stored byte is the glyph count minus one, so 0 means one glyph and 255 means 256
            // glyphs.
            final int count = (dataInputStream.readByte() & 0xFF) + 1;
            this.glyphData = new byte[count * 6];
            this.glyphIndex = new short[256];
            int i;
            for (i = 0; i < 256; ++i) {
                // -1 marks a code with no glyph.
                this.glyphIndex[i] = -1;
            }
            this.maxAdvance = 0;
            for (i = 0; i < count; ++i) {
                final int offset = i * 6;
                final int code = dataInputStream.readByte() & 0xFF;
                this.glyphData[offset] = dataInputStream.readByte();
                this.glyphData[offset + 1] = dataInputStream.readByte();
                this.glyphData[offset + 2] = dataInputStream.readByte();
                this.glyphData[offset + 3] = dataInputStream.readByte();
                if (this.glyphData[offset + 3] > this.maxAdvance) {
                    this.maxAdvance = this.glyphData[offset + 3];
                }
                this.glyphData[offset + 4] = dataInputStream.readByte();
                this.glyphData[offset + 5] = dataInputStream.readByte();
                // If a code appears twice, the later record's offset replaces the earlier one.
                this.glyphIndex[code] = (short)offset;
            }
            dataInputStream.close();
            // The glyph of char 180 is drawn over the following character and takes no width.
            this.spaceGlyph = this.glyphIndex[180];
        }
        catch (Exception ex) {}
    }
    
    public final int charWidth(final char c) {
        final short glyph;
        // Returns the advance (byte 5), or 0 when the char has no glyph. Only the low 8 bits
        // select the glyph, so U+0141 is measured like U+0041.
        if ((glyph = this.glyphIndex[c & '\u00ff']) != -1) {
            return this.glyphData[glyph + 5];
        }
        return 0;
    }
    
    public final int stringWidth(final String text) {
        int width = 0;
        // Adds up the advances but uses the drawn width (byte 2) for the last char, so trailing
        // spacing is not counted. The accent glyph and chars without a glyph add nothing. Example:
        // advances 6 and 7 with a second-glyph width of 5 give 6 + 5 = 11.
        for (int index = 0, length = text.length(); 0 != length; --length) {
            final short glyph;
            if ((glyph = this.glyphIndex[text.charAt(index) & 0xFF]) != -1 && glyph != this.spaceGlyph) {
                width += ((length > 1) ? this.glyphData[glyph + 5] : this.glyphData[glyph + 2]);
            }
            ++index;
        }
        return width;
    }
    
    public final void drawString(final Painter painter, final String text, int x, int y, final int anchor) {
        int accentPending = 0;
        // Each unit in the low nibble shifts x left by half the text width, so 1 centres and 2
        // right-aligns. The high nibble does the same vertically using half of maxAdvance.
        // Example: width 40 and anchor 0x21 move x by 20 and y by a full maxAdvance.
        if ((anchor & 0xF) != 0x0) {
            x -= (this.stringWidth(text) >> 1) * (anchor & 0xF);
        }
        if ((anchor & 0xF0) != 0x0) {
            y -= (this.maxAdvance >> 1) * (anchor >> 4 & 0xF);
        }
        // The caller's clip is saved here and set again before each glyph, because clipRect can
        // only narrow the current clip. It is restored once more at the end.
        final int clipX = painter.getClipX();
        final int clipY = painter.getClipY();
        final int clipWidth = painter.getClipWidth();
        final int clipHeight = painter.getClipHeight();
        for (int index = 0, length = text.length(); 0 != length; --length, ++index) {
            final char ch;
            if ((ch = text.charAt(index)) != '\u00b4') {
                final short glyph;
                if ((glyph = this.glyphIndex[ch & 0xFF]) != -1) {
                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                    painter.clipRect(x, y + this.glyphData[glyph + 4], this.glyphData[glyph + 2], this.glyphData[glyph + 3]);
                    painter.drawImageAligned(this.image, x - this.glyphData[glyph], y + this.glyphData[glyph + 4] - this.glyphData[glyph + 1], 0);
                    if (accentPending != 0) {
                        // The accent's right edge is aligned with the pen position after this
                        // glyph: its x is this glyph's advance minus the accent's own advance.
                        final int accentX = x + this.glyphData[glyph + 5] - this.glyphData[this.spaceGlyph + 5];
                        final int accentY = y + this.glyphData[this.spaceGlyph + 4];
                        painter.setClip(clipX, clipY, clipWidth, clipHeight);
                        painter.clipRect(accentX, accentY, this.glyphData[this.spaceGlyph + 2], this.glyphData[this.spaceGlyph + 3]);
                        painter.drawImageAligned(this.image, accentX - this.glyphData[this.spaceGlyph], accentY - this.glyphData[this.spaceGlyph + 1], 0);
                        accentPending = 0;
                    }
                    x += this.glyphData[glyph + 5];
                }
            }
            else {
                // Two accents in a row draw only once, and an accent with no following glyph is
                // never drawn.
                accentPending = 1;
            }
        }
        painter.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final void release() {
        this.image = null;
        this.glyphData = null;
        this.glyphIndex = null;
    }
}
