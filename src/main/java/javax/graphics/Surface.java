package javax.graphics;

/**
 * The screen-sized image a Screen renders into, with the one Painter that draws on it.
 */
public final class Surface extends Bitmap
{
    public final Painter painter;

    public Surface() {
        super(create(Display.getWidth(), Display.getHeight()).image);
        this.painter = this.getPainter();
    }

    public final java.awt.image.BufferedImage getImage() {
        return this.image;
    }
}
