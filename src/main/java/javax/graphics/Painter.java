/*
 * Wraps the Graphics2D of a Bitmap's image so callers can draw with plain ints: packed 0xRRGGBB
 * colours, anchored image placement, clip queries and an index into a fixed stroke table. The
 * constructor turns on text antialiasing and applies the default font, so a Painter is ready to
 * draw as soon as it is built. Every method forwards to that one Graphics2D, so a clip, colour,
 * font or stroke set by one call stays in force for later calls.
 */
package javax.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class Painter
{
    /**
     * Indexed by setStroke: entry 0 is a solid 1-pixel line, and entry 1 is a 1-pixel butt-capped
     * line dashed with equal 1-unit dashes and gaps.
     */
    private static final BasicStroke[] STROKES;
    private Graphics2D graphics;
    
    protected Painter(final Bitmap bitmap) {
        this.graphics = (Graphics2D)bitmap.image.getGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.setFont(Font.getDefault());
    }
    
    public final void clipRect(final int x, final int y, final int width, final int height) {
        this.graphics.clipRect(x, y, width, height);
    }
    
    // Anchor bits: 1 centres horizontally, 8 aligns right, 2 centres vertically, 0x20 aligns bottom.
    public final void drawImageAligned(final Bitmap bitmap, final int x, final int y, final int anchor) {
        // The horizontal and vertical offsets are chosen independently, and centring wins when
        // both bits for one axis are set. Example: a 20x10 image at (100, 50) with anchor 0x1|0x20
        // gets its top-left corner at (90, 40).
        final int width = bitmap.image.getWidth();
        int left = x;
        if ((anchor & 0x1) != 0x0) {
            left -= width >> 1;
        }
        else if ((anchor & 0x8) != 0x0) {
            left -= width;
        }
        final int height = bitmap.image.getHeight();
        int top = y;
        if ((anchor & 0x2) != 0x0) {
            top -= height >> 1;
        }
        else if ((anchor & 0x20) != 0x0) {
            top -= height;
        }
        // A null BufferedImageOp draws the image unfiltered.
        this.graphics.drawImage(bitmap.image, null, left, top);
    }
    
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
    
    public final void drawRect(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(x, y, width, height);
    }
    
    public final void fillRect(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(x, y, width, height);
    }
    
    /**
     * Each getter calls getClipBounds again, so a clip must already be set, because getClipBounds
     * returns null when there is none. The four values describe one rectangle only while the clip
     * does not change between the calls.
     */
    public final int getClipHeight() {
        return this.graphics.getClipBounds().height;
    }
    
    public final int getClipWidth() {
        return this.graphics.getClipBounds().width;
    }
    
    public final int getClipX() {
        return this.graphics.getClipBounds().x;
    }
    
    public final int getClipY() {
        return this.graphics.getClipBounds().y;
    }
    
    public final void setClip(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(x, y, width, height);
    }
    
    public final void setColor(final int rgb) {
        // Only the low 24 bits are used, so any alpha byte is dropped and the colour is always
        // opaque. For example, 0xFF336699 gives red 0x33, green 0x66 and blue 0x99.
        final int red = rgb >> 16 & 0xFF;
        final int green = rgb >> 8 & 0xFF;
        final int blue = rgb & 0xFF;
        final Color color = new Color(red, green, blue);
        this.graphics.setColor(color);
    }
    
    public final void setFont(final Font font) {
        this.graphics.setFont(font.awtFont);
    }
    
    public final void setStroke(final int style) {
        // style must be 0 or 1, and any other index throws ArrayIndexOutOfBoundsException.
        this.graphics.setStroke(Painter.STROKES[style]);
    }
    
    static {
        STROKES = new BasicStroke[] { new BasicStroke(1.0f), new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 1.0f }, 0.0f) };
    }
}
