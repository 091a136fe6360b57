/*
 * Tests for the startup screens, main-menu controls, key input and window pausing. One test packs
 * the compiled classes into a jar and runs Driver in a child JVM. It reads the stage names Driver
 * prints, one per line, and checks their order, a resource size, and how long the child takes to
 * exit after the last menu item is fired. The other tests work on the in-process game that
 * startProgram starts once. They check the key bits the game loop keeps, menu movement and the
 * sound toggle, the help and about texts, and that rendering stops while the window is minimised.
 */
package unnamed;

import app.App;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.spi.ToolProvider;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

public class MainMenuTest {
    @BeforeClass
    public static void startProgram() {
        // Runs once before any test in this class; tests that need the menu back at its first item
        // call Game.start again.
        Game.start();
    }

    /** Runs the program in its own process: it ends itself after the copyright screen. */
    public static class Driver {
        /**
         * Each loop pass reads the menu's state byte and the top-left pixel and maps the pair to a
         * stage name. A stage is printed the first time it appears, so stdout lists the stages in
         * the order they were reached. The parent test reads that output by line index, so the
         * order of the println calls is part of its contract.
         */
        public static void main(String[] args) {
            List<String> seen = new ArrayList<>();
            App.main(args);
            // The 20-second deadline ends the loop even if the menu never appears. The remaining
            // lines still run, and the parent's assertion on the first five lines fails instead of
            // hanging.
            long end = System.currentTimeMillis() + 20000;
            while (!seen.contains("menu") && System.currentTimeMillis() < end) {
                // The screen's states: operator logo, splash, bouncing balls, loading message, menu.
                byte state = (Byte) Game.field(App.mainMenu, "state");
                int pixel = Game.pixel(0, 0);
                // The first matching condition wins. A pass that matches no stage yields null and
                // prints nothing.
                String stage = state == -1 && pixel == 0xffffff ? "logo" : state == 0 && pixel != 0xffffff ? "splash"
                        : state == -2 && pixel == 0xff6600 ? "balls" : state == 6 && App.frame.visible ? "loading"
                        : state == 1 && App.frame.flags == 1 ? "menu" : null;
                // Each stage is added at most once; the loop condition ends the polling as soon as
                // "menu" is added.
                if (stage != null && !seen.contains(stage)) {
                    seen.add(stage);
                    System.out.println(stage);
                }
                Game.frames(0);
            }
            Game.frames(5);
            // The parent expects "skills 64" for 32 teams, which comes to 2 bytes per team.
            System.out.println("skills " + GameLoop.instance.readResource("/hability.bin").length);
            // Up from the first item wraps to the last one.
            Game.press(Game.UP);
            // The parent strips the five characters "fire " and subtracts this time from the
            // moment the child's output closed.
            System.out.println("fire " + System.currentTimeMillis());
            Game.press(Game.FIRE);
            // Prints only when the top-left pixel is 0 and the menu holds an image; the parent
            // expects this at line index 7.
            if (Game.pixel(0, 0) == 0 && Game.field(App.mainMenu, "currentImage") != null) {
                System.out.println("copyright");
            }
        }
    }

    @Test
    public void startShowsTheIntroAndTheLastItemEndsTheProgram() throws Exception {
        // The program runs packaged, as it starts, with its resources read from the jar.
        String classes = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The jar sits next to the classes directory, and any jar from an earlier run is removed
        // first.
        File jar = new File(new File(classes).getParent(), "packaged.jar");
        jar.delete();
        // With -C and ".", the whole class tree goes in at the jar's root, so absolute resource
        // paths such as "/hability.bin" resolve from inside the jar.
        ToolProvider.findFirst("jar").get().run(System.out, System.err, "--create", "--file", jar.getPath(), "-C", classes, ".");
        // The child uses the same Java home and this test's classpath with the classes directory
        // swapped for the jar, so libraries and test classes are still found. Merging stderr into
        // stdout puts any stack trace into the failure message.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path").replace(classes, jar.getPath()), "-Drecords.dir=" + System.getProperty("records.dir"),
                Driver.class.getName()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        List<String> lines = new ArrayList<>();
        // readLine returns null only when the child closes its output, which normally happens when
        // it exits.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            lines.add(line);
        }
        long ended = System.currentTimeMillis();
        assertTrue(process.waitFor(5, TimeUnit.SECONDS));
        assertEquals(lines.toString(), 0, process.exitValue());
        assertEquals(Arrays.asList("logo", "splash", "balls", "loading", "menu"), lines.subList(0, 5));
        assertEquals("all 32 teams' skills", "skills 64", lines.get(5));
        assertEquals("copyright", lines.get(7));
        long fired = Long.parseLong(lines.get(6).substring(5));
        // The program must end itself between 2 and 6 seconds after FIRE; for example, a 3500 ms
        // gap passes.
        assertTrue("ended after " + (ended - fired), ended - fired >= 2000 && ended - fired < 6000);
    }

    @Test
    public void keymapEntriesSetKeyBits() {
        // Each pair is a key code and the keyState it must produce. Codes -1 to -7 set bits 8 to
        // 14. '1' gives 5, the bits of '2' and '4' together, and '9' gives 10, the bits of '8' and
        // '6'. '0' sets nothing.
        int[][] cases = { { -1, 1 << 8 }, { -2, 1 << 9 }, { -3, 1 << 10 }, { -4, 1 << 11 }, { -5, 1 << 12 },
                { -6, 1 << 13 }, { -7, 1 << 14 }, { '2', 1 }, { '8', 2 }, { '4', 4 }, { '6', 8 }, { '5', 16 },
                { '1', 5 }, { '3', 9 }, { '7', 6 }, { '9', 10 }, { '0', 0 } };
        GameLoop loop = GameLoop.instance;
        // No screen takes the keys meanwhile.
        loop.setScreen(null);
        for (int[] c : cases) {
            // Resetting before each case stops a bit left over from an earlier key from hiding a
            // wrong result.
            loop.keyState = 0;
            loop.keyPressed(c[0]);
            assertEquals("key " + c[0], c[1], loop.keyState);
            // Releasing must clear exactly the bits the press set, which brings keyState back to
            // 0.
            loop.keyReleased(c[0]);
            assertEquals(0, loop.keyState);
        }
    }

    @Test
    public void upAndDownMoveThroughTheItemsAndSoundFlips() throws Exception {
        Game.start();
        Game.press(Game.DOWN);
        assertEquals((byte) 1, Game.field(App.mainMenu, "selected"));
        // From item 1, the first UP reaches 0 and the second wraps to the last index, 4.
        Game.press(Game.UP, Game.UP);
        assertEquals((byte) 4, Game.field(App.mainMenu, "selected"));
        // DOWN from 4 wraps to 0 and the next DOWN reaches 1, so FIRE lands on the sound item.
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        String[] items = (String[]) Game.field(App.mainMenu, "menuItems");
        // Sound starts off and no music player exists yet; each FIRE flips the flag and rewrites
        // the label in the same array.
        assertFalse(App.soundOn);
        assertEquals("Sound: off", items[1]);
        assertNull(Game.field(App.class, "music"));
        Game.press(Game.FIRE);
        assertTrue(App.soundOn);
        assertEquals("Sound: on", items[1]);
        assertEquals(Player.STARTED, ((Player) Game.field(App.class, "music")).getState());
    }

    @Test
    public void helpAndAboutOpenTheirTextsWhichScrollAndGoBack() {
        Game.start();
        Game.press(Game.DOWN);
        String[] items = (String[]) Game.field(App.mainMenu, "menuItems");
        // BACK keeps the selection, so each pass moves one item further: item 2, then item 3.
        for (int item = 2; item <= 3; item++) {
            Game.press(Game.DOWN, Game.FIRE);
            String[] lines = (String[]) Game.field(App.mainMenu, "helpLines");
            // During the run, flags is 2 while a text is shown and 1 when the menu is back.
            assertEquals(2, App.frame.flags);
            assertEquals(items[item], Game.field(App.frame, "message"));
            assertTrue(lines.length > 5);
            for (String line : lines) {
                // Each wrapped line must fit 160 pixels, the screen's 176 minus 16.
                assertTrue(line, App.font.stringWidth(line) <= 176 - 16);
            }
            // Holding DOWN scrolls the text up, which drives scrollY below 0.
            Game.hold(Game.DOWN, 10);
            assertTrue((Integer) Game.field(App.mainMenu, "scrollY") < 0);
            Game.press(Game.BACK);
            assertEquals(1, App.frame.flags);
        }
    }

    @Test
    public void minimisingPausesTheLoopAndRestoringResumes() {
        Game.start();
        // Assumes the game's window is the first AWT frame.
        Frame window = Frame.getFrames()[0];
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ICONIFIED));
        // The first frames after iconifying are skipped so the snapshot is taken once the pause
        // has taken effect.
        Game.frames(3);
        int[] before = GameLoop.instance.surface.getImage().getRGB(0, 0, 176, 208, null, 0, 176);
        Game.frames(5);
        assertArrayEquals(before, GameLoop.instance.surface.getImage().getRGB(0, 0, 176, 208, null, 0, 176));
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_DEICONIFIED));
        Game.frames(5);
        // A difference after restoring shows that frames are drawn again; this relies on the
        // screen changing between frames.
        assertFalse(Arrays.equals(before, GameLoop.instance.surface.getImage().getRGB(0, 0, 176, 208, null, 0, 176)));
    }
}
