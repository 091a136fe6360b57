/*
 * Plain mutable record of a sprite's position, size, baseline, velocity, images, kind, visibility
 * and mask, with no behaviour of its own.
 */
package unnamed;

import javax.graphics.Bitmap;

public final class Sprite
{
    public short posX;
    public short height;
    public short baseline;
    public short posY;
    public short width;
    public Bitmap image;
    public byte kind;
    public Bitmap icon;
    public boolean visible;
    public short velocityX;
    public short velocityY;
    public short[][] mask;
}
