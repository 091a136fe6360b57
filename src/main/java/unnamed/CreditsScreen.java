/*
 * Runs a credits scene that scrolls wrapped text lines upward beside a logo inside the frame's
 * content area, then swaps in a closing line that blinks until a key returns to the main menu.
 * start loads the logo and the lines and lays out the text column, paint draws and advances the
 * scroll once per frame, and stop drops the resources. The finished flag links paint and
 * keyPressed: keys are ignored until the last credit line has scrolled off the top.
 */
package unnamed;

import app.App;
import javax.graphics.Bitmap;
import javax.graphics.Display;
import javax.graphics.Painter;

public final class CreditsScreen extends Scene
{
    private String[] lines;
    private int textX;
    private int scrollY;
    private Bitmap logo;
    private boolean finished;
    /**
     * Counts from 0 up to pauseFrames and wraps. Once finished, text is drawn only while
     * frameCount exceeds half of pauseFrames.
     */
    private byte frameCount;
    private byte pauseFrames;
    private byte scrollSpeed;
    private int textWidth;
    
    public CreditsScreen() {
        this.pauseFrames = 24;
        this.scrollSpeed = 2;
    }
    
    public final void paint(final Painter painter) {
        int lineY = this.scrollY;
        int line = 0;
        App.frame.paint(painter);
        final int headerHeight = App.frame.headerHeight;
        // barY is passed as the clip height, not as a bottom edge.
        painter.setClip(0, headerHeight, Display.getWidth(), App.frame.barY);
        // Draws the logo at x 3, centred vertically. Because >> binds more loosely than -, the
        // expression halves (display height - logo height).
        painter.drawImageAligned(this.logo, 3, Display.getHeight() - this.logo.getHeight() >> 1, 0);
        // Once finished, the closing line blinks.
        if (!this.finished || this.frameCount > this.pauseFrames >> 1) {
            while (true) {
                // Stops at the bottom of the display or at the end of the text. Lines above the
                // top are still drawn and simply clipped.
                if (lineY >= Display.getHeight() || line >= this.lines.length) {
                    break;
                }
                App.font.drawString(painter, this.lines[line], this.textX, lineY, 1);
                lineY += App.font.maxAdvance;
                ++line;
            }
            // This holds only when every line was drawn and the pen has moved above y 0, that is,
            // when the whole text has left the top.
            if (line == this.lines.length && lineY < 0) {
                this.finished = true;
                for (int i = 0; i < line; ++i) {
                    this.lines[i] = null;
                }
                // Replaces the credits with the wrapped closing text, placed half a line above
                // frame.textY. Because finished is now set, scrollY stays fixed from here on.
                this.lines = App.loadLines(null, App.font, this.textWidth, "www.studio.example");
                this.scrollY = App.frame.textY - (App.font.maxAdvance >> 1);
            }
            if (!this.finished) {
                this.scrollY -= this.scrollSpeed;
            }
        }
        // With pauseFrames at 24, frameCount takes the values 0 to 24 and then resets, giving a
        // 25-frame blink cycle.
        if (++this.frameCount > this.pauseFrames) {
            this.frameCount = 0;
        }
    }
    
    public final boolean enter() {
        App.frame.flags = 1;
        this.finished = false;
        return true;
    }
    
    public final void pause() {
    }
    
    public final void update() {
    }
    
    public final void start() {
        super.start();
        this.logo = GameLoop.loadImage("/copa.png");
        this.textWidth = Display.getWidth() - this.logo.getWidth();
        // textX equals logo width + textWidth / 2, the centre of the column to the right of the
        // logo. drawString with anchor 1 centres each line on that x.
        this.textX = Display.getWidth() - (this.textWidth >> 1);
        this.lines = App.loadLines("/end.txt", App.font, this.textWidth, null);
        // The text starts just below the display and rises scrollSpeed pixels per painted frame.
        this.scrollY = Display.getHeight();
    }
    
    public final void stop() {
        super.stop();
        this.logo = null;
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
        }
        System.gc();
    }
    
    public final void keyPressed(final int key) {
        if (this.finished) {
            GameLoop.instance.setScreen(App.mainMenu);
            App.frame.visible = false;
        }
    }
}
