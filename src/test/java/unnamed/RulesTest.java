/*
 * Unit checks that call the game's classes directly. Text is wrapped by width and a string is
 * drawn with a char beyond 255. Records are written to and read back from a named store. The ball
 * is stepped against goal hazards, and the fixed-point vector operations are checked, where one
 * unit is 256.
 */
package unnamed;

import app.App;
import java.io.File;
import javax.graphics.Bitmap;
import javax.graphics.Painter;
import org.junit.Test;
import static org.junit.Assert.*;

public class RulesTest {
    @Test
    public void linesWrapToTheWidthWithTheirWordsAndAnyCharDraws() {
        Glyphs font = new Glyphs("/font_body.fnt");
        String text = "the quick brown fox jumps over the lazy dog\n\nextraordinarily";
        // With no path, the given text is wrapped to 50 pixels.
        String[] lines = App.loadLines(null, font, 50, text);
        for (String line : lines) {
            // A line may be wider than 50 only if it is one word with no space, like
            // "extraordinarily".
            assertTrue(line, font.stringWidth(line) <= 50 || line.indexOf(' ') < 0);
        }
        // Joining with spaces gives back the text with its newline as a space.
        // "dog\n\nextraordinarily" became the lines "dog", "" and "extraordinarily", which join to
        // "dog  extraordinarily". So no word is split or lost.
        assertEquals(text.replace("\n", " "), String.join(" ", lines));
        assertEquals("", lines[lines.length - 2]);
        assertEquals("extraordinarily", lines[lines.length - 1]);
        // A char past 255 takes the glyph of its low byte, as its width does.
        Painter painter = Bitmap.create(50, 20).getPainter();
        painter.setClip(0, 0, 50, 20);
        // This passes as long as drawing the euro sign does not throw.
        font.drawString(painter, "5 \u20ac", 0, 0, 0);
        // With a path, a null font and width 0, the file's lines come back unwrapped.
        assertEquals(11, App.loadLines("/menu.txt", null, 0, null).length);
        assertEquals("Sound", App.loadLines("/menu.txt", null, 0, null)[1]);
    }

    @Test
    public void recordsRoundTripThroughTheStore() {
        // Deleting the store's file makes the first read return null.
        new File(System.getProperty("records.dir"), "roundtrip.rs").delete();
        assertNull(GameLoop.readRecords("roundtrip"));
        GameLoop.writeRecords("roundtrip", new byte[][] { { 1, 2, 3 }, { 4 } });
        // The second write replaces the first: only its three records are read back.
        GameLoop.writeRecords("roundtrip", new byte[][] { { 9 }, { 4, 5 }, { 6, 7, 8 } });
        byte[][] read = GameLoop.readRecords("roundtrip");
        assertArrayEquals(new byte[][] { { 9 }, { 4, 5 }, { 6, 7, 8 } }, read);
    }

    @Test
    public void theBallBouncesOffAPostAndTheNetsRoofAndMissesWhenPassingBy() {
        Hazard post = WorldMap.hazardTable[4];
        Projectile ball = new Projectile();
        ball.type = Projectile.BALL;
        // x is -12032 + 3000 = -9032 and y is -73728, which is -288 << 8.
        ball.position.set(-12032 + 3000, -73728, 500);
        ball.velocity.set(-2000, 0, 0);
        Match.idleFrames = 9;
        // A return of 0 means a hit. The hit resets idleFrames, reverses the x speed and lowers it
        // below 2000.
        assertEquals(0, post.step(ball));
        assertEquals(0, Match.idleFrames);
        assertTrue(ball.velocity.x > 0 && ball.velocity.x < 2000);
        assertEquals(0, ball.velocity.y);
        ball.position.set(-12032 + 3000, -73728 + 3000, 500);
        ball.velocity.set(-2000, 0, 0);
        // 3000 further along y the ball misses: the step returns -1 and leaves the velocity alone.
        assertEquals(-1, post.step(ball));
        assertEquals(-2000, ball.velocity.x);
        // Dropping onto the top of the net, it springs back up, slowed.
        ball.position.set(0, -75000, 7168);
        ball.velocity.set(0, 0, -1024);
        assertEquals(0, WorldMap.hazardTable[3].step(ball));
        // The fall of -1024 comes back up at 25/256 of its speed: 25600 >> 8 = 100.
        assertEquals(1024 * 25 >> 8, ball.velocity.z);
    }

    @Test
    public void vectorLengthsUseTheFixedPointUnit() {
        Vector2 v = new Vector2(300 << 8, 400 << 8, 0);
        assertEquals(500 << 8, v.length());
        assertEquals(500 << 8, new Vector2().distanceTo(v));
        // The squared length keeps one shift of 8: (76800² + 102400²) >> 8 = 64000000, which is
        // 250000 << 8.
        assertEquals(250000 << 8, v.lengthSquared());
        v.setLength(256);
        // After setLength(256), x is 0.6 of a unit, so the dot with the x axis is 76800 / 500 =
        // 153 after integer division.
        assertEquals(256 * 300 / 500, v.dot(new Vector2(256, 0, 0)));
        v.scale(512);
        // Doubling should give 512; a tolerance of 2 allows for rounding.
        assertEquals(512, v.length(), 2);
        // The square root rounds down: 46340² = 2147395600 fits within Integer.MAX_VALUE, but
        // 46341² = 2147488281 does not.
        assertEquals(46340, Vector2.sqrt(Integer.MAX_VALUE));
    }
}
