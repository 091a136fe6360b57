package javax.screen;

import com.ses.j2em.Emulator;
import javax.graphics.Surface;

public abstract class Screen
{
    public Surface surface;
    
    public Screen() {
        this.surface = new Surface();
    }
    
    /**
     * Screens render into their own surface, which the Emulator shows, so drawing is always
     * double buffered.
     */
    public static boolean isDoubleBuffered() {
        return true;
    }
    
    public static void flushDisplay() {
        Emulator.getInstance().flushDisplay();
    }
    
    protected abstract void render();
    
    // Hooks the Emulator calls: keys by device code, and the window being hidden or shown.
    public void keyPressed(final int key) {
    }
    
    public void keyReleased(final int key) {
    }
    
    public void hideNotify() {
    }
    
    public void showNotify() {
    }
    
    /**
     * refresh adds nothing around render, so subclasses do all their drawing there.
     */
    public final void refresh() {
        this.render();
    }
}
