package javax.graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * An image that a Painter draws into or draws with.
 */
public class Bitmap
{
    BufferedImage image;

    protected Bitmap(final BufferedImage image) {
        this.image = image;
    }

    public static Bitmap create(final int width, final int height) {
        return new Bitmap(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
    }

    /**
     * Reads an image resource; throws IOException when it is missing or unreadable.
     */
    public static Bitmap load(final String path) throws IOException {
        final InputStream stream = Bitmap.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IOException(path);
        }
        return read(stream);
    }

    /**
     * Decodes image file data (PNG) held in length bytes of data from offset.
     */
    public static Bitmap decode(final byte[] data, final int offset, final int length) {
        try {
            return read(new ByteArrayInputStream(data, offset, length));
        }
        catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static Bitmap read(final InputStream stream) throws IOException {
        try (InputStream in = stream) {
            final BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("not an image");
            }
            return new Bitmap(image);
        }
    }

    /**
     * A new Painter on this image, clipped to the whole image.
     */
    public final Painter getPainter() {
        final Painter painter = new Painter(this);
        painter.setClip(0, 0, this.getWidth(), this.getHeight());
        return painter;
    }

    public final int getHeight() {
        return this.image.getHeight();
    }

    public final int getWidth() {
        return this.image.getWidth();
    }
}
