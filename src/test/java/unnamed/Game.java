package unnamed;

import app.App;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import static org.junit.Assert.assertTrue;

/**
 * Starts the program once for the tests of this JVM and drives it with device key codes, as the
 * Emulator does.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    static synchronized void start() {
        if (App.mainMenu == null) {
            App.main(new String[0]);
        }
        // Back to the main options, as the pause menu's quit does.
        App.mainMenu.showMenu();
        GameLoop.instance.setScreen(App.mainMenu);
        waitFor(() -> App.frame.flags == 1, 15000);
        frames(3);
    }

    /** Presses a key for two frames, then waits for what it starts to settle. */
    static void press(int... keys) {
        for (int key : keys) {
            GameLoop.instance.keyPressed(key);
            frames(2);
            GameLoop.instance.keyReleased(key);
            frames(8);
        }
    }

    static void hold(int key, int frames) {
        GameLoop.instance.keyPressed(key);
        frames(frames);
        GameLoop.instance.keyReleased(key);
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * 70L);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frames(1);
        }
    }

    /** A private field, for what the screens keep to themselves. */
    static Object field(Object owner, String name) {
        try {
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int pixel(int x, int y) {
        return GameLoop.instance.surface.getImage().getRGB(x, y) & 0xffffff;
    }
}
