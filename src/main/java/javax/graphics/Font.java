package javax.graphics;

/**
 * A font for the Painter's own text drawing.
 */
public final class Font
{
    private static final Font DEFAULT = new Font(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 10));
    final java.awt.Font awtFont;

    private Font(final java.awt.Font awtFont) {
        this.awtFont = awtFont;
    }

    public static Font getDefault() {
        return DEFAULT;
    }
}
