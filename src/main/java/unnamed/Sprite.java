package unnamed;

import javax.graphics.Bitmap;

/**
 * Data holder only; all fields are public and start at Java defaults.
 */
public final class Sprite
{
    public short x;
    public short y;
    public short width;
    public short height;
    public short frame;
    public Bitmap image;
    public byte state;
    public Bitmap overlay;
    public boolean visible;
    public short animationStep;
    public short animationTimer;
    public short[][] frames;
}
