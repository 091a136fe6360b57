/*
 * Tests of a running match, driven through Game helpers that read and set the match's fields by
 * name. Positions and speeds are whole units shifted left by 8. Sides are numbered 1 for home and
 * 2 for away, and Settings.ownSide is 0-based. The tests cover the line-up and first frames, the
 * user's controls and the computer's answers, goals and restarts, the ball against the goal frame,
 * the pause and tactics menus, and how results and penalty shootouts are filed.
 */
package unnamed;

import app.App;
import org.junit.Test;
import static org.junit.Assert.*;

public class MatchTest {
    static Projectile ball() {
        // Read fresh on each call, so it follows whatever ball the current match holds.
        return (Projectile) Game.field(App.match, "ball");
    }

    /** The user's player: his side's nearest to the ball. */
    static Projectile user() {
        // Checks players 1 to 11 of the user's side. The strict comparison keeps the lower number
        // on a tie.
        Projectile best = null;
        for (int number = 1; number <= 11; number++) {
            Projectile player = Projectile.find(Settings.ownSide + 1, number);
            if (best == null || distance(player) < distance(best)) {
                best = player;
            }
        }
        return best;
    }

    /** Sets the ball loose at a point with a velocity and runs the match's updates. */
    static void loose(int x, int y, int z, int vx, int vy, int vz, int updates) {
        // Clearing the carrier leaves no player holding the ball, so the position and velocity set
        // next take effect.
        Game.setField(App.match, "carrier", null);
        ball().position.set(x, y, z);
        ball().velocity.set(vx, vy, vz);
        // Calls update directly, exactly the given number of times.
        for (int i = 0; i < updates; i++) {
            App.match.update();
        }
    }

    /** Starts the round's match from the round menu and blows the whistle on a score. */
    static void whistle(int home, int away) {
        Game.nextMatch();
        Game.steps(20);
        // The score, the zero duration and one update are done together inside Game.whileStopped,
        // so the match ends on exactly this score.
        Game.whileStopped(() -> {
            Match.homeGoals = home;
            Match.awayGoals = away;
            Match.duration = 0;
            App.match.update();
        });
    }

    /**
     * Returns the squared ground distance with z ignored. Long is used because squares of shifted
     * coordinates overflow int: 300 << 8 is 76800, and its square is about 5.9e9.
     */
    static long distance(Projectile player) {
        long dx = player.position.x - ball().position.x;
        long dy = player.position.y - ball().position.y;
        return dx * dx + dy * dy;
    }

    @Test
    public void aFreshMatchLaysOutBothSidesAndTheBallThenPlays() {
        Game.friendly();
        assertEquals(0, Settings.ownSide);
        // Side 2 stands at the top, which is why the away y values are negated.
        assertEquals(2, Match.topSide());
        assertEquals("ESP", Match.homeName);
        assertEquals("SCO", Match.awayName);
        assertEquals(0, Match.homeGoals + Match.awayGoals);
        assertEquals(22, Match.players.length);
        int onTarget = 0;
        for (Projectile player : Match.players) {
            short[] formation = player.side == 1 ? Match.homeFormation : Match.awayFormation;
            // Each player has four shorts in the formation. Subtraction binds before the shift, so
            // player 10 reads x at (9 << 2) + 1 = 37 and y at 38.
            int y = formation[(player.number - 1 << 2) + 2] << 8;
            assertEquals(formation[(player.number - 1 << 2) + 1] << 8, player.targetX);
            assertEquals(player.side == 2 ? -y : y, player.targetY);
            onTarget += player.position.x == player.targetX && player.position.y == player.targetY ? 1 : 0;
        }
        assertEquals("all but the kick-off taker stand in the line-up", 21, onTarget);
        assertEquals(0, ball().position.x);
        assertEquals(0, ball().position.y);
        Game.frames(3);
        assertEquals("the score bar", 0, Game.pixel(88, 1));
        int grass = Game.pixel(20, 120);
        // The grass is checked to be green: its green channel must exceed its red channel by more
        // than 40.
        assertTrue(Integer.toHexString(grass), (grass >> 8 & 0xff) > (grass >> 16 & 0xff) + 40);
        Game.waitFor(() -> (Integer) Game.field(App.match, "clock") > 10, 5000);
    }

    @Test
    public void theArrowsRunTheUsersPlayerAndFireKicks() {
        Game.friendly();
        Game.steps(20);
        Projectile user = user();
        assertSame("the home side kicks off", user, Game.field(App.match, "carrier"));
        int x = user.position.x;
        // This is the bit that key code -3 sets in the keymap test; here it runs the user towards
        // negative x by more than 12 units in 6 steps.
        GameLoop.instance.keyState = 1 << 10;
        Game.steps(6);
        assertTrue(user.position.x < x - (12 << 8));
        assertSame(user, Game.field(App.match, "carrier"));
        App.match.keyPressed(Game.FIRE);
        Game.steps(3);
        GameLoop.instance.keyState = 0;
        assertNull(Game.field(App.match, "carrier"));
        assertTrue("the ball flies the way he runs", ball().velocity.x < 0 && ball().position.x < user.position.x - (10 << 8));
        // The computer's nearest player goes for it.
        Projectile chaser = Projectile.find(2, 2);
        // Player 1, the keeper, is left out. On a tie the earlier number stays.
        for (int number = 3; number <= 11; number++) {
            chaser = distance(Projectile.find(2, number)) < distance(chaser) ? Projectile.find(2, number) : chaser;
        }
        Vector2 toBall = new Vector2();
        toBall.copyFrom(ball().position);
        toBall.subtract(chaser.position);
        // With z zeroed, a positive dot product means the chaser is running towards the ball over
        // the ground.
        toBall.z = 0;
        assertTrue(chaser.velocity.dot(toBall) > 0);
        // With the ball, the computer's keeper clears it up the pitch.
        Projectile keeper = Projectile.find(2, 1);
        Game.whileStopped(() -> {
            ball().position.copyFrom(keeper.position);
            Game.setField(App.match, "carrier", keeper);
            App.match.update();
        });
        assertNull(Game.field(App.match, "carrier"));
        // The away keeper guards the top, so clearing up the pitch means a positive y velocity.
        assertTrue(ball().velocity.y > 0);
    }

    @Test
    public void goalsCountAndOutOfPlayBallsComeBackForTheOtherSide() {
        Game.friendly();
        Game.steps(20);
        Projectile ball = ball();
        // Starting at y -280 and moving 4 units per update for 4 updates, the ball reaches -296
        // and crosses the top goal line.
        Game.whileStopped(() -> loose(30 << 8, -280 << 8, 0, 0, -4 << 8, 0, 4));
        assertEquals("the user attacks the top goal", 1, Match.homeGoals);
        Game.steps(35);
        assertEquals(1, Match.homeGoals);
        Projectile taker = (Projectile) Game.field(App.match, "carrier");
        assertEquals("the side that conceded kicks off", 2, taker.side);
        // After the kick-off restart the ball lies within 8 units of the centre spot.
        assertTrue(Math.abs(ball.position.x) < 8 << 8 && Math.abs(ball.position.y) < 8 << 8);
        // Over the bar is no goal: the ball goes out and comes back for the other side.
        Game.whileStopped(() -> {
            // Marking the away taker as the last to touch the ball sets up a throw-in for the home
            // side.
            Game.setField(App.match, "lastTouch", taker);
            // At 40 units high the ball passes over the bottom bar, so the away side does not
            // score.
            loose(0, 280 << 8, 40 << 8, 0, 4 << 8, 0, 4);
        });
        assertEquals(0, Match.awayGoals);
        // Moving 4 units per update for 30 updates, the ball crosses the side line. It is put back
        // at (240 << 8) - 1024, which is 236 units, for the home side.
        Game.whileStopped(() -> loose(230 << 8, 100 << 8, 0, 4 << 8, 0, 0, 30));
        assertEquals((240 << 8) - 1024, ball.position.x);
        assertEquals(1, ((Projectile) Game.field(App.match, "carrier")).side);
    }

    @Test
    public void theBallBouncesOffThePostsTheBarAndTheNets() {
        Game.friendly();
        Game.steps(20);
        Projectile ball = ball();
        // At the crossbar of the top goal: it comes back down and out, no goal.
        Game.whileStopped(() -> loose(0, -282 << 8, 27 << 8, 0, -3 << 8, 0, 1));
        assertTrue(ball.velocity.y > 0);
        Game.steps(40);
        // Into the net: a goal that stays in, off the back of the net.
        Game.whileStopped(() -> loose(20 << 8, -280 << 8, 2 << 8, 0, -6 << 8, 128, 6));
        assertEquals(1, Match.homeGoals);
        assertTrue(ball.position.y > -299 << 8);
        assertTrue(ball.velocity.y >= 0);
    }

    @Test
    public void pausingKeepsTheMatchAndTacticsMoveThePlayers() {
        Game.friendly();
        Game.steps(30);
        Match.awayGoals = 2;
        int clock = (Integer) Game.field(App.match, "clock");
        Game.hold(Game.BACK, 1);
        Game.waitFor(() -> Settings.phase == 12, 5000);
        Game.tap(Game.DOWN, Game.FIRE);
        assertEquals(15, Settings.phase);
        // The first preset, 4-4-2: entry 9 stands at x -2 and y 8.
        for (int i = 0; i < 8; i++) {
            Game.tap(Game.UP);
        }
        Game.tap(Game.FIRE, Game.BACK);
        Projectile forward = Projectile.find(1, 10);
        // Subtraction and multiplication bind before the shift. The x target is (-64) << 8 =
        // -16384, and the y target is (288 - 256) << 8 = 8192, so preset steps are 32 units and y
        // counts down from 288.
        assertEquals(-2 * 32 << 8, forward.targetX);
        assertEquals(288 - 8 * 32 << 8, forward.targetY);
        assertEquals(12, Settings.phase);
        Game.tap(Game.FIRE);
        Game.waitFor(() -> Game.screen() == App.match, 5000);
        assertEquals("the same match goes on", 2, Match.awayGoals);
        // The clock is not reset by pausing.
        assertTrue((Integer) Game.field(App.match, "clock") >= clock);
        // In a competition, main menu leaves it for the game item's continue, which comes back
        // to the pause menu.
        Game.newGame(2, 0, 0, 0, 4);
        Game.nextMatch();
        Match.awayGoals = 2;
        Game.hold(Game.BACK, 1);
        Game.waitFor(() -> Settings.phase == 12, 5000);
        Game.tap(Game.DOWN, Game.DOWN, Game.FIRE);
        assertSame(App.mainMenu, Game.screen());
        // After one FIRE the selection stands at 7; the next FIRE leads back to the pause phase
        // 12.
        Game.press(Game.FIRE);
        assertEquals(7, ((Byte) Game.field(App.mainMenu, "selected")).intValue());
        Game.press(Game.FIRE);
        Game.waitFor(() -> Settings.phase == 12, 5000);
        Game.tap(Game.FIRE);
        Game.waitFor(() -> Game.screen() == App.match, 5000);
        assertEquals(2, Match.awayGoals);
        // Quit goes to the main menu; the next match is a fresh one.
        Game.hold(Game.BACK, 1);
        Game.waitFor(() -> Settings.phase == 12, 5000);
        Game.tap(Game.UP, Game.FIRE);
        assertSame(App.mainMenu, Game.screen());
        Game.friendly();
        assertEquals(0, Match.awayGoals);
        // A clock below the saved value shows that the new friendly started from zero.
        assertTrue((Integer) Game.field(App.match, "clock") < clock);
    }

    @Test
    public void theWhistleFilesTheResultAndALevelKnockoutGoesToPenalties() {
        Game.friendly();
        Match.homeGoals = 3;
        Match.duration = 0;
        Game.waitFor(() -> Settings.phase == 11, 5000);
        // A 3-0 result is filed as 3 << 8, which is 768, in the low 16 bits.
        assertEquals(3 << 8, Settings.outcomes[0][0] & 0xffff);
        assertEquals(0, Match.homePenalties + Match.awayPenalties);
        // Two legs: a level first leg is filed at the whistle, a level tie after the second goes
        // to penalties.
        Game.newGame(2, 0, 0, 1, 4);
        whistle(1, 1);
        assertEquals(11, Settings.phase);
        // A null string means no shootout started after the level first leg; an empty string means
        // one began after the second.
        assertNull(Game.field(App.match, "homeKicks"));
        Game.tap(Game.FIRE);
        whistle(1, 1);
        assertEquals("", Game.field(App.match, "homeKicks"));
        Game.newGame(2, 0, 0, 0, 4);
        whistle(1, 1);
        assertTrue(Match.knockout);
        assertEquals("", Game.field(App.match, "homeKicks"));
        // 180 steps leave 5 home kicks and 4 away kicks, so the home side kicks first and the two
        // sides take turns.
        Game.steps(20 * 9);
        assertEquals(5, ((String) Game.field(App.match, "homeKicks")).length());
        assertEquals(4, ((String) Game.field(App.match, "awayKicks")).length());
        Game.waitFor(() -> Settings.phase == 11, 60000);
        String home = (String) Game.field(App.match, "homeKicks");
        String away = (String) Game.field(App.match, "awayKicks");
        assertEquals(home.length(), away.length());
        assertTrue(home.length() >= 5);
        // Each "x" in a kick string is a miss, so the kicks without an x equal the goals scored.
        assertEquals(home.replace("x", "").length(), Match.homePenalties);
        assertEquals(away.replace("x", "").length(), Match.awayPenalties);
        assertNotEquals(Match.homePenalties, Match.awayPenalties);
        // The low two bits of the bonus record the shootout winner: 1 for home, 2 for away.
        assertEquals(Match.homePenalties > Match.awayPenalties ? 1 : 2, Settings.bonusBits[0] & 3);
    }
}
