package unnamed;

/**
 * Superclass for any screen run by the game loop
 */
public abstract class Scene {

    // FLAGS

    /**
     * Set while the screen has been started and not stopped
     */
    public boolean active;

    public Scene() {
        active = false;
    }

    /**
     * Called each time the screen becomes the current one
     */
    public abstract boolean enter();

    /**
     * Called when the screen stops being the current one
     */
    public void pause() {
    }

    /**
     * Called when the screen becomes current and was not active
     */
    public void start() {
        // GameLoop.setScreen calls this only when active is false. Overrides must call super so
        // the flag gets set.
        active = true;
    }

    /**
     * Called when the screen stops being current, unless it was already
     * active when it became current
     */
    public void stop() {
        // Clearing the flag makes the next setScreen call start again.
        active = false;
    }

    /**
     * Change the active state of the screen
     */
    public void setActive(boolean value) {
    }

    /**
     * Keyboard management
     */
    public void keyPressed(int key) {
    }

    /**
     * Keyboard management
     */
    public void keyReleased(int key) {
    }

    /**
     * Update the game logic of the inherited items
     */
    public abstract void update();

    /**
     * No game logic should be done here. Only drawing operations using the
     * painter
     */
    public abstract void paint(javax.graphics.Painter painter);
}
