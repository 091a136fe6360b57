package app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.graphics.Bitmap;
import javax.microedition.midlet.MIDlet;
import unnamed.CreditsScreen;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.Glyphs;
import unnamed.MainMenu;
import unnamed.Match;
import unnamed.MessagePanel;
import unnamed.SpriteSheet;

/**
 * The program's start: the application the game loop runs, the pieces the scenes share and the
 * helpers they call.
 */
public final class App extends MIDlet
{
    public static MessagePanel frame;
    /** The body font. */
    public static Glyphs font;
    /** Builds images from palette and image data. */
    public static SpriteSheet loader;
    public static GameScreen game;
    public static MainMenu mainMenu;
    public static Match match;
    public static CreditsScreen credits;
    public static boolean soundOn = true;
    public static boolean soundAvailable;
    private static Object music;
    private static final Random RANDOM = new Random();

    public static void main(final String[] args) {
        GameLoop.launch(new App());
        frame = new MessagePanel();
        frame.load();
        font = new Glyphs("/font_body.fnt");
        loader = new SpriteSheet();
        final Object player = GameLoop.instance.loadPlayer("/menu.mid", "audio/midi");
        soundAvailable = player != null;
        GameLoop.releasePlayer(player);
        game = new GameScreen();
        mainMenu = new MainMenu();
        match = new Match();
        credits = new CreditsScreen();
        setScene((byte) 0);
    }

    /**
     * Shows a scene: 0 main menu, 1 competition, 2 match, 3 credits.
     */
    public static void setScene(final byte scene) {
        GameLoop.instance.setScreen(scene == 0 ? mainMenu : scene == 1 ? game : scene == 2 ? match : credits);
    }

    /**
     * A random number from 0 to n, both included.
     */
    public static int random(final int n) {
        return RANDOM.nextInt(n + 1);
    }

    public static int clamp(final int value, final int min, final int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * The lines of a Latin-1 resource, or of text when path is null, each word-wrapped to width
     * when a font is given.
     */
    public static String[] loadLines(final String path, final Glyphs font, final int width, final String text) {
        final Vector<String> lines = new Vector<String>();
        try {
            final InputStream stream = path == null ? null : App.class.getResourceAsStream(path);
            final BufferedReader reader = new BufferedReader(stream != null ? new InputStreamReader(stream, "ISO-8859-1") : new java.io.StringReader(text == null ? "" : text));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (font == null) {
                    lines.addElement(line);
                    continue;
                }
                // Words go on the current line while it fits; a word wider than the line stands alone.
                String current = "";
                final String[] words = line.split(" ");
                for (int i = 0; i < words.length; i++) {
                    final String joined = current.length() == 0 ? words[i] : current + " " + words[i];
                    if (current.length() > 0 && font.stringWidth(joined) > width) {
                        lines.addElement(current);
                        current = words[i];
                    }
                    else {
                        current = joined;
                    }
                }
                lines.addElement(current);
            }
            reader.close();
        }
        catch (IOException ex) {
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Cuts an image resource into tiles of width by height, row by row.
     */
    public static Bitmap[] loadTiles(final String path, final int width, final int height) {
        final Bitmap sheet = GameLoop.loadImage(path);
        final int columns = sheet.getWidth() / width;
        final Bitmap[] tiles = new Bitmap[columns * (sheet.getHeight() / height)];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Bitmap.create(width, height);
            tiles[i].getPainter().drawImageAligned(sheet, -(i % columns) * width, -(i / columns) * height, 0);
        }
        return tiles;
    }

    /**
     * Plays /name.mid, loops times (-1 forever), while sound is on.
     */
    public static void playMusic(final String name, final int loops) {
        if (soundOn) {
            stopMusic();
            music = GameLoop.instance.loadPlayer("/" + name + ".mid", "audio/midi");
            GameLoop.startPlayer(music, loops);
        }
    }

    public static void stopMusic() {
        GameLoop.deallocatePlayer(music);
        GameLoop.releasePlayer(music);
        music = null;
    }

    /**
     * Drops the shared pieces that only the competition and the match use.
     */
    public static void releaseResources() {
        game = null;
        match = null;
        credits = null;
        loader = null;
        Match.pitch = null;
        System.gc();
    }
}
