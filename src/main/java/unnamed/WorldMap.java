/*
 * Manages a map of 32-pixel tiles drawn through two view-sized buffers, together with an animated
 * strip image and a static table of collision hazards. load reads the column and row counts and
 * one byte per tile, and resize allocates the buffers for a view size. scroll clamps the camera,
 * draws the visible tiles into the back buffer and swaps it to the front, and paint copies the
 * front buffer and overlays the strip. resize must run before scroll, and scroll before paint,
 * because the buffers and offsets are created there. World coordinates are offset by 272 and 352,
 * so map pixel (0, 0) is world (-272, -352).
 */
package unnamed;

import app.App;
import java.io.InputStream;
import javax.graphics.Bitmap;
import javax.graphics.Painter;

public final class WorldMap
{
    public Bitmap[] tiles;
    private int mapCols;
    private int mapRows;
    private int pixelWidth;
    private int pixelHeight;
    private byte[] tileIndexes;
    public int viewWidth;
    private int viewHeight;
    private int halfViewWidth;
    private int halfViewHeight;
    private int cameraX;
    private int cameraY;
    public int scrollX;
    public int scrollY;
    public int leftDelta;
    public int topDelta;
    public int maxX;
    public int maxY;
    private int offsetX;
    private int offsetY;
    public int drawX;
    public int drawY;
    private Bitmap bufferA;
    private Bitmap bufferB;
    private Painter prevBuffer;
    private Painter nextBuffer;
    private static Bitmap bounceImage;
    private static byte bounceTimer;
    private static byte bounceFrame;
    private static byte bounceLimit;
    /**
     * Shared by every map and listed as Hazard(kind, x, y, z, width, height, depth, power). The
     * first seven entries are mirrored across y = 0 by the next seven, and the fifteenth is a
     * large kind-2 face.
     */
    public static final Hazard[] hazardTable;
    
    static {
        hazardTable = new Hazard[] { new Hazard(2, -12032, -76544, 0, 23808, 0, 6912, 25), new Hazard(3, -12032, -76544, 0, 0, 2816, 6912, 25), new Hazard(3, 11776, -76544, 0, 0, 2816, 6912, 25), new Hazard(1, -12032, -76544, 6912, 23808, 2816, 0, 25), new Hazard(6, -12032, -73728, 0, 512, 512, 6912, 153), new Hazard(6, 11776, -73728, 0, 512, 512, 6912, 153), new Hazard(4, -12032, -73728, 6912, 23808, 512, 512, 153), new Hazard(2, -12032, 76544, 0, 23808, 0, 6912, 25), new Hazard(3, -12032, 73728, 0, 0, 2816, 6912, 25), new Hazard(3, 11776, 73728, 0, 0, 2816, 6912, 25), new Hazard(1, -12032, 73728, 6912, 23808, 2816, 0, 25), new Hazard(6, -12032, 73728, 0, 512, 512, 6912, 153), new Hazard(6, 11776, 73728, 0, 512, 512, 6912, 153), new Hazard(4, -12032, 73728, 6912, 23808, 512, 512, 153), new Hazard(2, -128000, -80640, 0, 256000, 0, 256000, 51) };
    }
    
    public WorldMap() {
        // mapCols × mapRows must not exceed 374, because load reads that many tile bytes into this
        // array.
        this.tileIndexes = new byte[374];
    }
    
    public final boolean load(final String mapPath, final String tilesPath) {
        try {
            final InputStream resourceAsStream;
            // Returns false only when the map resource is missing. Read errors are swallowed and
            // still return true.
            if ((resourceAsStream = this.getClass().getResourceAsStream(mapPath)) == null) {
                return false;
            }
            // Each dimension is one unsigned byte, and read gives -1 at the end of the stream. The
            // pixel size is that count times 32.
            this.mapCols = resourceAsStream.read();
            this.pixelWidth = mapCols << 5;
            this.mapRows = resourceAsStream.read();
            this.pixelHeight = mapRows << 5;
            GameLoop.readFully(resourceAsStream, this.tileIndexes, 0, this.mapCols * this.mapRows);
            resourceAsStream.close();
            this.tiles = App.loadTiles(tilesPath, 32, 32);
            bounceLimit = 0;
            bounceFrame = 0;
            bounceTimer = 0;
            // Resets the strip animation so that each load starts from the first band.
            bounceImage = Bitmap.load("/publi.png");
        }
        catch (Exception ex) {}
        return true;
    }
    
    public final void resize(final int width, final int height) {
        // The buffers are rebuilt only when the size changes. The old references are cleared and
        // System.gc is requested first, so the previous pair can be collected before the new pair
        // is allocated.
        if (width != this.viewWidth || height != this.viewHeight) {
            this.viewWidth = width;
            this.halfViewWidth = width >> 1;
            this.viewHeight = height;
            this.halfViewHeight = height >> 1;
            this.nextBuffer = null;
            this.prevBuffer = null;
            this.bufferB = null;
            this.bufferA = null;
            System.gc();
            this.prevBuffer = (this.bufferA = Bitmap.create(width, height)).getPainter();
            this.nextBuffer = (this.bufferB = Bitmap.create(width, height)).getPainter();
        }
    }
    
    public final void scroll(final int x, final int y) {
        final int centerX;
        // Clamping keeps the view inside the map. For example, a view 176 pixels wide on a
        // 640-pixel map limits cameraX to 88 through 551.
        this.cameraX = centerX = App.clamp(x + 272, this.halfViewWidth, this.pixelWidth - this.halfViewWidth - 1);
        final int centerY;
        this.cameraY = centerY = App.clamp(y + 352, this.halfViewHeight, this.pixelHeight - this.halfViewHeight - 1);
        // leftDelta, topDelta, maxX and maxY give the visible bounds in world coordinates. Adding
        // drawX or drawY to a world coordinate gives its screen position.
        this.leftDelta = centerX - this.halfViewWidth - 272;
        this.maxX = this.leftDelta + this.viewWidth - 1;
        this.topDelta = centerY - this.halfViewHeight - 352;
        this.maxY = this.topDelta + this.viewHeight - 1;
        this.drawX = 272 + (this.offsetX = this.halfViewWidth - centerX);
        this.drawY = 352 + (this.offsetY = this.halfViewHeight - centerY);
        // Render the visible tiles into the back buffer, then swap the buffers.
        final Painter painter = this.nextBuffer;
        final int width = this.viewWidth;
        final int height = this.viewHeight;
        if (width != 0 && height != 0) {
            painter.setClip(0, 0, width, height);
            // firstCol to lastCol are the tile columns the view touches, and >> 5 divides by 32.
            // Example: a left edge at 40 with width 176 covers columns 1 through (40 + 175) >> 5 =
            // 6.
            final int firstCol = this.cameraX - this.halfViewWidth >> 5;
            final int firstRow = this.cameraY - this.halfViewHeight >> 5;
            final int lastCol = this.cameraX - this.halfViewWidth + width - 1 >> 5;
            final int lastRow = this.cameraY - this.halfViewHeight + height - 1 >> 5;
            final int cols = lastCol - firstCol + 1;
            final int rows = lastRow - firstRow + 1;
            // rowSkip moves index from the end of one visible row to the start of the next.
            final int rowSkip = this.mapCols - cols;
            final int startX = this.offsetX + (firstCol << 5);
            final int startY = this.offsetY + (firstRow << 5);
            int index = firstRow * this.mapCols + firstCol;
            int tileY = startY;
            for (int row = rows; row != 0; row--) {
                int tileX = startX;
                for (int col = cols; col != 0; col--) {
                    painter.drawImageAligned(this.tiles[this.tileIndexes[index++]], tileX, tileY, 0);
                    tileX += 32;
                }
                index += rowSkip;
                tileY += 32;
            }
        }
        // After the swap, bufferA holds the frame just drawn, which paint shows, and the older
        // frame becomes the next back buffer.
        final Bitmap bufferA = this.bufferA;
        this.bufferA = this.bufferB;
        this.bufferB = bufferA;
        final Painter prevBuffer = this.prevBuffer;
        this.prevBuffer = this.nextBuffer;
        this.nextBuffer = prevBuffer;
        // Stores the clamped camera centre in world coordinates.
        this.scrollX = centerX - 272;
        this.scrollY = centerY - 352;
    }
    
    public final void paint(final Painter painter, final int x, final int y) {
        painter.drawImageAligned(this.bufferA, 0, 0, 0);
        // Draws the strip only when the view's top lies above world y -314. The strip is an
        // 11-pixel band at world y -325.
        if (this.topDelta < -314) {
            // Rounds leftDelta down to a multiple of 48 so that the copies cover the strip's left
            // edge. For example, -10 gives column -1 and a start of -48.
            int column = this.leftDelta / 48;
            if (this.leftDelta < 0) {
                --column;
            }
            final int startX = column * 48;
            final int stripY = this.drawY - 325;
            painter.setClip(0, stripY, this.viewWidth, 11);
            for (int offset = startX; offset <= this.maxX; offset += 48) {
                // Each copy is raised by bounceFrame. While the last band is sliding into view, a
                // second copy one image height lower fills the window from below.
                painter.drawImageAligned(WorldMap.bounceImage, this.drawX + offset, stripY - WorldMap.bounceFrame, 0);
                if (WorldMap.bounceLimit == WorldMap.bounceImage.getHeight()) {
                    painter.drawImageAligned(WorldMap.bounceImage, this.drawX + offset, stripY + (WorldMap.bounceImage.getHeight() - WorldMap.bounceFrame), 0);
                }
            }
        }
        // Advances on every paint, whether or not the strip was drawn. Every 80 frames at rest,
        // bounceLimit grows by 11 and bounceFrame then climbs one step per paint to meet it. When
        // bounceFrame reaches the image height, both reset to 0.
        if (WorldMap.bounceFrame != WorldMap.bounceLimit) {
            if (++WorldMap.bounceFrame >= WorldMap.bounceImage.getHeight()) {
                WorldMap.bounceLimit = 0;
                WorldMap.bounceFrame = 0;
            }
        }
        else if (++WorldMap.bounceTimer == 80) {
            WorldMap.bounceLimit += 11;
            WorldMap.bounceTimer = 0;
        }
    }
}
