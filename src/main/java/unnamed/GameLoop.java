package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import com.ses.j2em.Emulator;
import javax.graphics.Bitmap;
import javax.graphics.Display;
import javax.graphics.Painter;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.screen.Screen;

/**
 * Main game loop. Runs the current screen, maps the device keys and offers
 * sound, record store and resource helpers
 */
public final class GameLoop extends Screen implements Runnable {
    /**
     * The single instance of the game loop
     */
    public static GameLoop instance;

    /**
     * The application that owns the loop
     */
    private MIDlet platform;

    /**
     * The loop is being terminated
     */
    private boolean stopRequested;

    /**
     * Updates of the current screen are suspended
     */
    public boolean paused;

    /**
     * Notify the application when the loop ends
     */
    private boolean releaseOnExit;

    /**
     * Calculated delay between frames, in milliseconds
     */
    public long frameDelay;

    /**
     * Key codes of the device, indexed by their key bit
     */
    public byte[] keyMap;
    private boolean running;

    /**
     * The current screen. Depending on the mode the game can be running the
     * title screen, a level, a cutscene, etc.
     */
    private Scene screen;
    private boolean screenWasActive;

    /**
     * Private constructor to provide centralized access to the game instance
     */
    private GameLoop(MIDlet platform) {
        // Store the application of the game
        this.platform = platform;
        releaseOnExit = true;
        stopRequested = false;
        paused = false;
        running = true;
        keyState = 0;

        // Set the delay between frames
        frameDelay = 66;
        // Entries up to 18 are read, so the file needs at least 19 bytes. Key codes are compared
        // with these bytes, so a code outside -128..127 never matches.
        keyMap = readResource("/keymap.bin");
    }

    // MIDLET EVENTS

    /**
     * Create the game loop, register it and start its thread
     */
    public static GameLoop launch(MIDlet platform) {
        GameLoop loop = new GameLoop(platform);
        // instance is set before the thread starts, so run and the screens can reach it.
        instance = loop;

        Emulator.getInstance().setScreen(instance);


        // Start the loop thread
        new Thread(instance).start();

        return instance;
    }

    // OFFLINE SCREEN MANAGEMENT

    private Bitmap offscreenImage;
    private Painter offscreenGraphics;

    // Paint the current screen
    protected final void render() {
        Painter painter = surface.painter;

        // Do not draw anything unless the game loop is running and the screen is available

        if (!running || screen == null) {
            return;
        }

        // If double buffering is available, draw directly
        if (Screen.isDoubleBuffered()) {
            screen.paint(painter);
            return;
        }

        // Otherwise draw to an off-screen buffer

        if (offscreenImage == null) {
            // Created once on first use and reused for every later frame.
            offscreenImage = Bitmap.create(Display.getWidth(), Display.getHeight());
            offscreenGraphics = offscreenImage.getPainter();
        }

        screen.paint(offscreenGraphics);
        painter.drawImageAligned(offscreenImage, 0, 0, 0);
    }

    // MAIN GAME LOOP

    public final void run() {
        long processingTime;
        while (!stopRequested) {
            if (running) {
                // Get time at the beginning of the loop
                processingTime = System.currentTimeMillis();

                // Do the state update for the current state, but only if the game is not paused
                if (!paused) {
                    // Perform state-dependent logic
                    if (screen != null) {
                        screen.update();
                    }
                }

                // Repaint the screen
                refresh();
                Screen.flushDisplay();

                // Give others time to execute
                processingTime = System.currentTimeMillis() - processingTime;
                // Sleeps for the rest of the frame: 20 ms of work leaves 46 ms. Work longer than
                // frameDelay starts the next frame at once.
                if (processingTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - processingTime);
                    } catch (InterruptedException ie) {
                    }
                }
            } else {
                try {
                    // While not running, the loop polls every 1 ms until it runs again or is
                    // stopped.
                    Thread.sleep(1);

                } catch (InterruptedException ie) {
                }
            }
        }
        // The last screen is paused, and stopped if needed, through setScreen(null) before
        // instance is cleared.
        paused = false;
        stopRequested = false;

        // Release memory associated with the screen, if any
        setScreen(null);

        instance = null;

        if (releaseOnExit) {
            platform.notifyDestroyed();
        }
    }

    /**
     * Ask the game loop to stop running. Note that the loop will only quit at
     * the end of an iteration
     */
    public final synchronized void quit(boolean hard) {
        releaseOnExit = true;
        // stopRequested is read only at the top of the loop in run, so the current iteration
        // always finishes.
        stopRequested = true;
    }

    /**
     * Set the current screen of the game
     */
    public final synchronized void setScreen(Scene newScreen) {
        // Hide the current screen

        if (screen != null) {
            screen.pause();
            // stop runs only if the screen was not already active when it came in, pairing with
            // the start call below.
            if (!screenWasActive) {
                screen.stop();
            }
            screen = null;
        }

        // Show the new screen
        if (newScreen != null) {
            screenWasActive = newScreen.active;
            if (!screenWasActive) {
                newScreen.start();
            }
            // enter runs on every switch, even for a screen that was already active.
            newScreen.enter();
            // If the application is stopped, the new screen is deactivated at once.
            if (!running) {
                newScreen.setActive(false);
            }
            screen = newScreen;
        }
    }

    // KEY PROCESSING

    public short keyState;

    // Set the state bits of a pressed key
    public final void keyPressed(int key) {
        boolean directMatched = false;

        // Look for the key among the single keys
        for (int i = 14; i >= 0; i--) {
            if (key == keyMap[i]) {
                directMatched = true;
                keyState |= (1 << i);
                break;
            }
        }
        if (!directMatched) {
            // Keys that set two state bits at once
            if (key == keyMap[15]) {
                // 5 sets bits 0 and 2, 9 sets bits 0 and 3, 6 sets bits 1 and 2, and 0xa sets bits
                // 1 and 3.
                keyState |= 5;
            } else if (key == keyMap[16]) {
                keyState |= 9;
            } else if (key == keyMap[17]) {
                keyState |= 6;
            } else if (key == keyMap[18]) {
                keyState |= 0xa;
            }
        }
        // The bits are updated first, so keyPressed already sees the new state.
        if (running && screen != null) {
            screen.keyPressed(key);
        }
    }

    // Clear the state bits of a released key
    public final void keyReleased(int key) {
        boolean directMatched = false;

        // Look for the key among the single keys
        for (int i = 14; i >= 0; i--) {
            if (key == keyMap[i]) {
                directMatched = true;
                // Mirrors the pressed case, with the same search order and masks.
                keyState &= ~(1 << i);
                break;
            }
        }
        if (!directMatched) {
            // Keys that clear two state bits at once
            if (key == keyMap[15]) {
                keyState &= ~5;
            } else if (key == keyMap[16]) {
                keyState &= ~9;
            } else if (key == keyMap[17]) {
                keyState &= ~6;
            } else if (key == keyMap[18]) {
                keyState &= ~0xa;
            }
        }
        if (running && screen != null) {
            screen.keyReleased(key);
        }
    }

    // Check whether the state bit of a key is set
    public final boolean isKeyDown(int key) {

        // The argument is a bit index 0..14, not a device key code.
        if ((keyState & (1 << key)) != 0) {
            return true;
        }
        return false;
    }

    // REMOVE AND RE-ADD OF APPLICATION

    // Stop running the game
    public final void hideNotify() {
        running = false;

        // paused stays true until showNotify. There, a current screen decides it through setActive.
        paused = true;

        // Disable the current screen
        if (screen != null) {
            screen.setActive(false);
        }
    }

    // Notify the game that it can start running again
    public final void showNotify() {
        running = true;

        // Reactivate the current screen
        if (screen != null) {
            screen.setActive(true);
        } else // Reactivate the generic management of the game
        {
            paused = false;
        }
    }

    // MID SOUND ROUTINES

    // Create a player from a resource file and a content type

    public final Object loadPlayer(String file, String name) {
        Player player = null;
        try {
            // Create the player
            InputStream stream = getClass().getResourceAsStream(file);
            if (stream != null) {
                player = Manager.createPlayer(stream, name);
            }
        } catch (Exception e) {
        }
        // Null when the resource is missing or creating the player throws.
        return player;
    }


    public static void closePlayer(Object obj) {
        if (obj != null) {
            ((Player) obj).close();
        }
    }

    // Start a player with the given loop count, unless it is already started
    public static void startPlayer(Object obj, int loopCount) {
        Player player = (Player) obj;
        if (player == null) {
            return;
        }
        if (player.getState() == Player.STARTED) {
            return;
        }
        try {
            // Prepare the player
            player.setLoopCount(loopCount);
            player.prefetch();
            player.start();
        } catch (Exception e) {
        }
    }


    public static void releasePlayer(Object obj) {
        closePlayer(obj);
    }

    // Start a player, looping it when the lowest bit of the state is set
    public final void playRepeating(Object obj, int state) {
        // Passes -1 when bit 0 is set, otherwise 1.
        startPlayer(obj, ((state & 0x01) != 0) ? -1 : 1);
    }

    public static void deallocatePlayer(Object obj) {
        Player player = (Player) obj;
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception e) {
            }
        }
    }

    // METODOS UTILITARIOS

    // Write or read a 32-bit integer to/from a given array
    public static void writeInt(int value, byte[] dest, int offset) {
        // Big-endian: 0x01020304 is stored as 1, 2, 3, 4.
        dest[offset] = (byte) (value >>> 24);
        dest[offset + 1] = (byte) (value >>> 16);
        dest[offset + 2] = (byte) (value >>> 8);
        dest[offset + 3] = (byte) value;
    }

    public static int readInt(byte[] source, int offset) {
        // Masking with 0xff stops sign extension. Without it, byte 0xFF would become -1 and fill
        // the upper bits.
        return ((source[offset] & 0xff) << 24) |
                ((source[offset + 1] & 0xff) << 16) |
                ((source[offset + 2] & 0xff) << 8) |
                (source[offset + 3] & 0xff);
    }

    // RECORD STORE HANDLING ROUTINES

    public static byte[][] readRecords(String name) {
        byte[][] records = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            int ids = rs.getNumRecords();
            // Record IDs are taken as 1..n with no gaps. The result is null if opening fails, and
            // a failure partway leaves the later entries null.
            records = new byte[ids][];
            int i = 0;
            while (i < ids) {
                records[i] = rs.getRecord(i + 1);
                i++;
            }
        } catch (Exception e) {
        }
        return records;
    }

    public static void writeRecords(String name, byte[][] records) {
        try {
            // The store is made anew, so records of a longer earlier write do not stay behind.
            RecordStore.deleteRecordStore(name);
            RecordStore rs = RecordStore.openRecordStore(name, true);
            int i = 0;
            while (i < records.length) {
                // Record i + 1 is overwritten when it exists and appended otherwise, which assumes
                // IDs run from 1 without gaps. Any exception silently ends the write.
                if (rs.getNumRecords() < i + 1) {
                    rs.addRecord(records[i], 0, records[i].length);
                } else {
                    rs.setRecord(i + 1, records[i], 0, records[i].length);
                }
                i++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the given number of bytes from the given input stream into the
     * given buffer. Throws an exception if the end of the stream is reached
     * before all the bytes are read
     */
    public static final void readFully(InputStream is, byte[] b, int offset, int len) throws IOException {
        int r;
        // read may return fewer bytes than asked, so the loop repeats until len reaches 0.
        while (len > 0) {
            r = is.read(b, offset, len);
            if (r < 0) {
                throw new EOFException();
            }
            offset += r;
            len -= r;
        }
    }

    /**
     * Reads a resource file into a new array, or returns null if it is missing
     */
    public final byte[] readResource(String name) {
        byte[] output = null;
        // Obtain an input stream for a resource, given its name
        InputStream stream = getClass().getResourceAsStream(name);
        if (stream != null) {
            int r;
            try {
                byte[] buffer = new byte[1024];
                // Keep reading a data block until there is no more data
                while ((r = stream.read(buffer)) != -1) {
                    // Store the data read in a local array
                    byte[] tmp = new byte[(output != null ? output.length : 0) + r];
                    if (output != null) {
                        System.arraycopy(output, 0, tmp, 0, output.length);
                    }
                    System.arraycopy(buffer, 0, tmp, (output != null ? output.length : 0), r);
                    output = tmp;
                }
                stream.close();
                return output;
            } catch (IOException ex) {
            }
        }

        return output;
    }

    public static Bitmap loadImage(String fileName) {
        Bitmap image = null;
        try {
            // Protect the call with a try/catch to see if loading the image was successful or not
            image = Bitmap.load(fileName);
        } catch (IOException ioexception) {
        }
        return image;
    }
}
