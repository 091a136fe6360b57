package javax.screen;

import com.ses.j2em.Emulator;
import javax.graphics.Surface;

public abstract class Screen
{
    public Surface surface;
    
    public Screen() {
        this.surface = new Surface();
    }
    
    public static void flushDisplay() {
        Emulator.getInstance().flushDisplay();
    }
    
    protected abstract void render();
    
    /**
     * refresh adds nothing around render, so subclasses do all their drawing there.
     */
    public final void refresh() {
        this.render();
    }
}
