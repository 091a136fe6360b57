package unnamed;

import app.App;
import com.ses.j2em.Emulator;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
        whileStopped(() -> {
            App.mainMenu.showMenu();
            GameLoop.instance.setScreen(App.mainMenu);
        });
        waitFor(() -> App.frame.flags == 1, 15000);
        frames(3);
    }

    /** Presses a key for two frames, then waits for what it starts to settle. */
    static void press(int... keys) {
        for (int key : keys) {
            hold(key, 2);
            frames(8);
        }
    }

    static void hold(int key, int frames) {
        Emulator.getInstance().keyEvent(key, true);
        frames(frames);
        Emulator.getInstance().keyEvent(key, false);
    }

    /** Taps keys the competition screen takes at once, each when its menu has slid in. */
    static void tap(int... keys) {
        for (int key : keys) {
            // Painting clears the flag, then sets it again while an entry is still opening.
            waitFor(() -> !(Boolean) field(App.game, "disabled") && frames(1) && !(Boolean) field(App.game, "disabled"), 5000);
            hold(key, 1);
            frames(2);
        }
    }

    /**
     * Runs what the game's own thread would, while the loop stands still: minimised, as the
     * window does it.
     */
    static void whileStopped(Runnable action) {
        GameLoop.instance.hideNotify();
        frames(2);
        action.run();
        GameLoop.instance.showNotify();
        frames(2);
    }

    static Object screen() {
        return field(GameLoop.instance, "screen");
    }

    /**
     * Starts a new competition as the game item's New game does, with its options (each a
     * number of right presses), and picks teams down the board.
     */
    static void newGame(int mode, int teams, int minutes, int legs, int picks) {
        start();
        whileStopped(() -> {
            App.frame.toggleBackground();
            App.setScene((byte) 1);
            App.game.setState((byte) 0);
        });
        // Down visits the options the mode leaves open, then comes back to the mode.
        int[] choices = { mode, teams, minutes, legs };
        int option = 0;
        do {
            for (int i = 0; i < choices[option]; i++) {
                tap(RIGHT);
            }
            tap(DOWN);
            option = (Byte) field(App.game, "cursorIndex");
        } while (option != 0);
        tap(FIRE);
        for (int i = 0; i < picks; i++) {
            if (i > 0) {
                tap(RIGHT);
            }
            tap(FIRE);
        }
    }

    /** Moves the menu's cursor down to an option. */
    static void select(int option) {
        for (int i = 0; (Byte) field(App.game, "cursorIndex") != option; i++) {
            assertTrue("option " + option + " in state " + Settings.phase, i < 8);
            tap(DOWN);
        }
    }

    /** Starts the round's match from the round menu, up to its kick-off. */
    static void nextMatch() {
        select(5);
        tap(FIRE, FIRE);
        waitFor(() -> screen() == App.match, 5000);
    }

    /** Plays the round's match from the round menu, with the result given, up to its result screen. */
    static void play(int home, int away, int homePenalties, int awayPenalties) {
        nextMatch();
        assertTrue(Settings.phase == 10);
        endMatch(home, away, homePenalties, awayPenalties);
    }

    /** Plays the round's match, won 5-0 by the user's side. */
    static void win() {
        nextMatch();
        endMatch(Settings.ownSide == 0 ? 5 : 0, Settings.ownSide == 0 ? 0 : 5, 0, 0);
    }

    /** Starts a friendly of the board's first team against the second side's, up to its kick-off. */
    static void friendly() {
        newGame(1, 0, 0, 0, 1);
        tap(FIRE, FIRE);
        waitFor(() -> screen() == App.match, 5000);
    }

    /** Runs the match's updates while the loop stands still. */
    static void steps(int n) {
        whileStopped(() -> {
            for (int i = 0; i < n; i++) {
                App.match.update();
            }
        });
    }

    /** Ends the match as the match scene does. */
    static void endMatch(int home, int away, int homePenalties, int awayPenalties) {
        whileStopped(() -> {
            Match.homeGoals = home;
            Match.awayGoals = away;
            Match.homePenalties = homePenalties;
            Match.awayPenalties = awayPenalties;
            App.setScene((byte) 1);
            App.game.setState((byte) 11);
        });
    }

    static boolean frames(int n) {
        try {
            Thread.sleep(n * 70L);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
        return true;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frames(1);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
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

    /** Calls a private method of the competition screen. */
    static Object call(String name, Object... args) {
        for (Method method : GameScreen.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(App.game, args);
                } catch (ReflectiveOperationException ex) {
                    throw new AssertionError(ex);
                }
            }
        }
        throw new AssertionError(name);
    }

    static int pixel(int x, int y) {
        return GameLoop.instance.surface.getImage().getRGB(x, y) & 0xffffff;
    }
}
