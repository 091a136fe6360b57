package unnamed;

import app.App;
import java.io.IOException;
import javax.graphics.Display;
import javax.graphics.Painter;

/**
 * The match scene: the competition screen prepares it (state 10) and files its result (state 11).
 * The user runs the player of his side nearest the ball and attacks the top goal; the computer
 * plays the other side.
 */
public final class Match extends Scene
{
    /** The pitch, loaded with the first match and kept. */
    public static WorldMap pitch;
    public static Projectile[] players;
    public static boolean knockout;
    public static boolean secondLeg;
    /** In a second leg, the first leg's goals of this match's home side [0] and away side [1]. */
    public static byte[] firstLegScore = new byte[2];
    public static String homeName;
    public static String awayName;
    /** Line-ups: four shorts per player, as GameScreen.layoutFormation fills them. */
    public static short[] homeFormation = new short[44];
    public static short[] awayFormation = new short[44];
    /** Minutes of play. */
    public static int duration;
    /** Cleared to ask for a fresh match; set once one is laid out. */
    public static boolean finished;
    public static int homeGoals;
    public static int awayGoals;
    public static int homePenalties;
    public static int awayPenalties;
    /** Updates since anything last hit a hazard. */
    public static int idleFrames;

    /**
     * The side that defends the top goal: the one the user does not play.
     */
    public static int topSide() {
        return 2 - Settings.ownSide;
    }

    /**
     * The home side's lead: over both legs in a second leg, away goals counted double.
     */
    public static int lead() {
        if (!secondLeg) {
            return homeGoals - awayGoals;
        }
        return homeGoals + (firstLegScore[0] << 1) - (awayGoals << 1) - firstLegScore[1];
    }

    // The pitch in 1/256 px: touchlines, goal lines, posts and crossbar.
    private static final int TOUCHLINE = 240 << 8;
    private static final int GOAL_LINE = 288 << 8;
    private static final int LEFT_POST = -47 << 8;
    private static final int RIGHT_POST = 46 << 8;
    private static final int CROSSBAR = 27 << 8;
    private static final int GRAVITY = 64;
    private static final int RUN = 512;
    /** How near the ball a player takes it. */
    private static final int REACH = 8 << 8;
    /** Updates the play rests after a goal or before a throw. */
    private static final int PAUSE = 15;
    /** Down, up, right, left: the way a player faces, as his animation records go. */
    private static final int[][] DIRECTIONS = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } };
    private final Projectile ball;
    private final Projectile[] bodies;
    private final SpriteSheet[] kits;
    private final Vector2 step;
    private RecordTable moves;
    private int clock;
    private int restart;
    /** The side that restarts once the rest is over, with a kick-off or a throw; 0 for none. */
    private int restartSide;
    private boolean kickOffNext;
    private Projectile carrier;
    private Projectile lastTouch;
    private Projectile kicker;
    private int kickTimer;
    private boolean kick;
    /** The shoot-out's kicks, o scored and x missed; null before one. */
    private String homeKicks;
    private String awayKicks;
    private int shootoutTimer;

    public Match() {
        this.ball = new Projectile();
        this.ball.type = Projectile.BALL;
        this.bodies = new Projectile[23];
        this.kits = new SpriteSheet[2];
        this.step = new Vector2();
    }

    /**
     * Lays out a fresh match while finished is clear; otherwise the match goes on.
     */
    public final boolean enter() {
        if (!finished) {
            if (pitch == null) {
                pitch = new WorldMap();
                pitch.load("/campo.map", "/campo.png");
                pitch.resize(Display.getWidth(), Display.getHeight());
                players = new Projectile[22];
                for (int i = 0; i < 22; i++) {
                    players[i] = new Projectile();
                    players[i].type = Projectile.PLAYER;
                    players[i].side = 1 + i / 11;
                    players[i].number = 1 + i % 11;
                }
            }
            try {
                for (int side = 0; side < 2; side++) {
                    this.kits[side] = new SpriteSheet().loadWithPalette("/jugadores.spr", "/sel" + Settings.lastPair[side] + ".pal", -1, -1);
                }
                this.moves = new RecordTable().load("/jugadores.rec", this.kits[0]);
            }
            catch (IOException ex) {
            }
            for (int i = 0; i < 22; i++) {
                final Projectile player = players[i];
                final short[] formation = player.side == 1 ? homeFormation : awayFormation;
                player.targetX = formation[(i % 11 << 2) + 1] << 8;
                player.targetY = formation[(i % 11 << 2) + 2] << 8;
                if (player.side == topSide()) {
                    player.targetY = -player.targetY;
                }
            }
            homeGoals = awayGoals = homePenalties = awayPenalties = 0;
            this.clock = 0;
            this.homeKicks = this.awayKicks = null;
            this.kickOff(1);
            finished = true;
        }
        GameLoop.instance.keyState = 0;
        return true;
    }

    public final void setActive(final boolean value) {
        if (value) {
            GameLoop.instance.keyState = 0;
            GameLoop.instance.paused = false;
        }
    }

    public final void keyPressed(final int key) {
        final byte[] keyMap = GameLoop.instance.keyMap;
        if (key == keyMap[14]) {
            App.setScene((byte) 1);
            App.game.setState((byte) 12);
        }
        else if (key == keyMap[12] || key == keyMap[13] || key == keyMap[4]) {
            this.kick = true;
        }
    }

    public final void update() {
        idleFrames++;
        if (this.homeKicks != null) {
            this.shootout();
            return;
        }
        if (this.restart > 0) {
            this.moveBall();
            if (--this.restart == 0 && this.restartSide != 0) {
                final int side = this.restartSide;
                this.restartSide = 0;
                if (this.kickOffNext) {
                    this.kickOff(side);
                }
                else {
                    this.throwIn(side);
                }
            }
            return;
        }
        if (++this.clock >= duration * 60000 / GameLoop.instance.frameDelay) {
            this.fullTime();
            return;
        }
        final int own = Settings.ownSide + 1;
        final Projectile user = this.nearest(own, true);
        final Projectile chaser = this.carrier != null && this.carrier.side == topSide() ? this.carrier : this.nearest(topSide(), false);
        for (int i = 0; i < 22; i++) {
            final Projectile player = players[i];
            if (player == user) {
                this.control(player);
            }
            else if (player == chaser) {
                this.chase(player);
            }
            else if (player.number == 1) {
                // The keeper keeps to his line, between the ball and the middle of his goal.
                this.runTo(player, App.clamp(this.ball.position.x / 6, LEFT_POST + 512, RIGHT_POST - 512), player.side == topSide() ? 6 * 256 - GOAL_LINE : GOAL_LINE - 6 * 256, RUN);
            }
            else {
                // The others keep their line-up place, shifted with the ball.
                this.runTo(player, App.clamp(player.targetX + this.ball.position.x / 3, -TOUCHLINE, TOUCHLINE), App.clamp(player.targetY + this.ball.position.y / 2, -GOAL_LINE, GOAL_LINE), RUN);
            }
        }
        this.kick = false;
        for (int i = 0; i < 22; i++) {
            final Projectile player = players[i];
            for (int h = 0; h < WorldMap.hazardTable.length; h++) {
                WorldMap.hazardTable[h].step(player);
            }
            player.position.add(player.velocity);
            player.position.x = App.clamp(player.position.x, -260 << 8, 260 << 8);
            player.position.y = App.clamp(player.position.y, -312 << 8, 312 << 8);
            this.animate(player);
        }
        if (this.kickTimer > 0) {
            this.kickTimer--;
        }
        this.takeBall();
        this.moveBall();
    }

    /**
     * The user's player runs with the arrows and kicks with fire.
     */
    private void control(final Projectile player) {
        final GameLoop loop = GameLoop.instance;
        final int dx = (loop.isKeyDown(11) || loop.isKeyDown(3) ? 1 : 0) - (loop.isKeyDown(10) || loop.isKeyDown(2) ? 1 : 0);
        final int dy = (loop.isKeyDown(9) || loop.isKeyDown(1) ? 1 : 0) - (loop.isKeyDown(8) || loop.isKeyDown(0) ? 1 : 0);
        player.velocity.set(dx << 9, dy << 9, 0);
        player.velocity.setLength(576);
        if (this.kick && this.carrier == player) {
            this.aim(player);
            this.step.setLength(6 << 8);
            this.kickBall(player, 256);
        }
    }

    /**
     * The computer's player with the ball, else its outfield player nearest the ball, goes for it;
     * with it, he runs at the goal he attacks and shoots when near, or clears it when he is the
     * keeper.
     */
    private void chase(final Projectile player) {
        final int goalY = player.side == topSide() ? GOAL_LINE : -GOAL_LINE;
        if (this.carrier != player) {
            this.runTo(player, this.ball.position.x, this.ball.position.y, RUN - 64);
        }
        else if (Math.abs(goalY - player.position.y) < 96 << 8 || player.number == 1) {
            this.step.set(LEFT_POST + 1024 + (App.random(80) << 8) - player.position.x, goalY - player.position.y, 0);
            this.step.setLength(8 << 8);
            this.kickBall(player, 128 + (App.random(6) << 7));
        }
        else {
            this.runTo(player, player.position.x / 2, goalY, RUN);
        }
    }

    private void runTo(final Projectile player, final int x, final int y, final int speed) {
        player.velocity.set(x - player.position.x, y - player.position.y, 0);
        if (Math.abs(player.velocity.x) < 512 && Math.abs(player.velocity.y) < 512) {
            player.velocity.set(0, 0, 0);
        }
        player.velocity.setLength(speed);
    }

    /**
     * Sets step to the way a player kicks: the way he runs, else the way he faces.
     */
    private void aim(final Projectile player) {
        final int[] facing = DIRECTIONS[player.record >> 1];
        this.step.copyFrom(player.velocity);
        if (this.step.x == 0 && this.step.y == 0) {
            this.step.set(facing[0] << 8, facing[1] << 8, 0);
        }
    }

    private void kickBall(final Projectile player, final int lift) {
        this.ball.velocity.set(this.step.x, this.step.y, lift);
        this.carrier = null;
        this.kicker = player;
        this.kickTimer = 8;
    }

    /**
     * Faces a player the way he runs and moves his animation on.
     */
    private void animate(final Projectile player) {
        final Vector2 v = player.velocity;
        int direction = player.record >> 1;
        if (v.x != 0 || v.y != 0) {
            direction = Math.abs(v.y) >= Math.abs(v.x) ? (v.y > 0 ? 0 : 1) : (v.x > 0 ? 2 : 3);
        }
        player.record = direction << 1 | (v.x != 0 || v.y != 0 ? 1 : 0);
        player.time++;
    }

    /**
     * The player of a side nearest the ball, keepers included or not.
     */
    private Projectile nearest(final int side, final boolean keepers) {
        Projectile best = null;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < 22; i++) {
            final Projectile player = players[i];
            final long dx = player.position.x - this.ball.position.x;
            final long dy = player.position.y - this.ball.position.y;
            if ((side == 0 || player.side == side) && (keepers || player.number != 1) && dx * dx + dy * dy < bestDistance) {
                best = player;
                bestDistance = dx * dx + dy * dy;
            }
        }
        return best;
    }

    /**
     * A free ball near the ground goes to the player nearest it within reach; a carried one may be
     * taken by an opponent at it.
     */
    private void takeBall() {
        final Projectile near = this.nearest(0, true);
        final long dx = near.position.x - this.ball.position.x;
        final long dy = near.position.y - this.ball.position.y;
        if (this.ball.position.z < REACH && dx * dx + dy * dy < (long) REACH * REACH && near != this.carrier
                && (near != this.kicker || this.kickTimer == 0) && (this.carrier == null || near.side != this.carrier.side && App.random(3) == 0)) {
            this.carrier = near;
            this.lastTouch = near;
        }
    }

    /**
     * The ball runs at the carrier's feet, or flies with gravity, bounces and rolls to a stop, off
     * every hazard; then a goal or a ball out of play is called.
     */
    private void moveBall() {
        final Vector2 position = this.ball.position;
        final Vector2 velocity = this.ball.velocity;
        final int fromY = position.y;
        if (this.carrier != null) {
            this.aim(this.carrier);
            this.step.setLength(5 << 8);
            position.copyFrom(this.carrier.position);
            position.add(this.step);
            velocity.copyFrom(this.carrier.velocity);
        }
        else {
            for (int h = 0; h < WorldMap.hazardTable.length; h++) {
                WorldMap.hazardTable[h].step(this.ball);
            }
            position.add(velocity);
            velocity.z -= GRAVITY;
            if (position.z <= 0) {
                position.z = 0;
                velocity.z = velocity.z < -256 ? -velocity.z >> 1 : 0;
                velocity.x = velocity.x * 243 >> 8;
                velocity.y = velocity.y * 243 >> 8;
            }
        }
        if (this.restart > 0) {
            return;
        }
        final boolean inGoal = position.x > LEFT_POST && position.x < RIGHT_POST && position.z < CROSSBAR;
        if (fromY > -GOAL_LINE && position.y <= -GOAL_LINE && inGoal) {
            this.goal(Settings.ownSide + 1);
        }
        else if (fromY < GOAL_LINE && position.y >= GOAL_LINE && inGoal) {
            this.goal(topSide());
        }
        else if (Math.abs(position.x) > TOUCHLINE || Math.abs(position.y) > GOAL_LINE) {
            // Out of play: the other side brings it back in at the nearest point.
            this.restartSide = this.lastTouch.side == 1 ? 2 : 1;
            this.kickOffNext = false;
            this.carrier = null;
            this.restart = PAUSE;
        }
    }

    private void goal(final int side) {
        if (side == 1) {
            homeGoals++;
        }
        else {
            awayGoals++;
        }
        this.restartSide = side == 1 ? 2 : 1;
        this.kickOffNext = true;
        this.carrier = null;
        this.restart = PAUSE << 1;
    }

    /**
     * Everybody back to the line-up, the ball on the spot and a player of the side at it.
     */
    private void kickOff(final int side) {
        for (int i = 0; i < 22; i++) {
            players[i].position.set(players[i].targetX, players[i].targetY, 0);
            players[i].velocity.set(0, 0, 0);
            players[i].record = players[i].side == topSide() ? 0 : 2;
        }
        this.ball.position.set(0, 0, 0);
        this.ball.velocity.set(0, 0, 0);
        this.throwIn(side);
        this.restart = PAUSE;
    }

    /**
     * The ball comes back at the nearest point in play, with the side's nearest player behind it.
     */
    private void throwIn(final int side) {
        final Vector2 position = this.ball.position;
        position.set(App.clamp(position.x, 1024 - TOUCHLINE, TOUCHLINE - 1024), App.clamp(position.y, 1024 - GOAL_LINE, GOAL_LINE - 1024), 0);
        this.ball.velocity.set(0, 0, 0);
        this.carrier = this.nearest(side, false);
        this.lastTouch = this.carrier;
        this.carrier.position.set(position.x, position.y + (side == topSide() ? -5 << 8 : 5 << 8), 0);
        this.carrier.velocity.set(0, 0, 0);
        this.carrier.record = side == topSide() ? 0 : 2;
        this.restart = 5;
    }

    /**
     * A level knockout tie goes to penalties, but not after the first of two legs; the result is
     * filed.
     */
    private void fullTime() {
        if (knockout && (secondLeg || Settings.layout != 2) && lead() == 0) {
            this.homeKicks = "";
            this.awayKicks = "";
            this.shootoutTimer = 0;
        }
        else {
            this.end();
        }
    }

    /**
     * A kick every 20 updates, home first, each scored or missed at random: five each, then one
     * each until one side leads.
     */
    private void shootout() {
        if (++this.shootoutTimer < 20) {
            return;
        }
        this.shootoutTimer = 0;
        final int kicks = this.homeKicks.length() + this.awayKicks.length();
        if (kicks >= 10 && (kicks & 1) == 0 && homePenalties != awayPenalties) {
            this.end();
            return;
        }
        final boolean scored = App.random(3) > 0;
        if ((kicks & 1) == 0) {
            this.homeKicks += scored ? "o" : "x";
            homePenalties += scored ? 1 : 0;
        }
        else {
            this.awayKicks += scored ? "o" : "x";
            awayPenalties += scored ? 1 : 0;
        }
    }

    private void end() {
        App.setScene((byte) 1);
        App.game.setState((byte) 11);
    }

    public final void paint(final Painter painter) {
        final int width = Display.getWidth();
        painter.setClip(0, 0, width, Display.getHeight());
        pitch.scroll(this.ball.position.x >> 8, this.ball.position.y >> 8);
        pitch.paint(painter, 0, 0);
        painter.setClip(0, 0, width, Display.getHeight());
        // Bodies further up the pitch first, so nearer ones stand in front.
        System.arraycopy(players, 0, this.bodies, 0, 22);
        this.bodies[22] = this.ball;
        for (int i = 1; i < 23; i++) {
            final Projectile body = this.bodies[i];
            int j = i;
            for (; j > 0 && this.bodies[j - 1].position.y > body.position.y; j--) {
                this.bodies[j] = this.bodies[j - 1];
            }
            this.bodies[j] = body;
        }
        final Projectile user = this.nearest(Settings.ownSide + 1, true);
        for (int i = 0; i < 23; i++) {
            final Projectile body = this.bodies[i];
            final int x = pitch.drawX + (body.position.x >> 8);
            final int y = pitch.drawY + (body.position.y >> 8);
            if (body == this.ball) {
                painter.setColor(0x104010);
                painter.fillRect(x - 2, y - 1, 4, 2);
                painter.setColor(0);
                painter.fillRect(x - 2, y - 4 - (body.position.z >> 8), 4, 4);
                painter.setColor(0xffffff);
                painter.fillRect(x - 1, y - 3 - (body.position.z >> 8), 2, 2);
            }
            else {
                this.drawPlayer(painter, body, x, y);
                if (body == user) {
                    painter.setColor(0xffff00);
                    painter.fillRect(x - 1, y - 20, 3, 3);
                }
            }
        }
        painter.setColor(0);
        painter.fillRect(0, 0, width, App.font.maxAdvance + 2);
        final int seconds = (int) (this.clock * GameLoop.instance.frameDelay / 1000);
        App.font.drawString(painter, homeName + " " + homeGoals + "-" + awayGoals + " " + awayName, (width >> 1) + 12, 1, 1);
        App.font.drawString(painter, seconds / 60 + ":" + seconds % 60 / 10 + seconds % 10, 2, 1, 0);
        if (this.homeKicks != null) {
            painter.fillRect(0, 40, width, (App.font.maxAdvance << 1) + 4);
            App.font.drawString(painter, homeName + " " + this.homeKicks + " " + homePenalties, 8, 42, 0);
            App.font.drawString(painter, awayName + " " + this.awayKicks + " " + awayPenalties, 8, 42 + App.font.maxAdvance, 0);
        }
    }

    /**
     * Draws the frame of a player's animation record that his time has come to.
     */
    private void drawPlayer(final Painter painter, final Projectile player, final int x, final int y) {
        final byte[] data = this.moves.records[player.record].data;
        int total = 0;
        for (int i = 3; i < data.length; i += 5) {
            total += data[i];
        }
        int time = player.time % total;
        int dx = 0;
        int dy = 0;
        int frame = 0;
        for (; ; frame += 5) {
            dx += data[frame + 1];
            dy += data[frame + 2];
            time -= data[frame + 3];
            if (time < 0) {
                break;
            }
        }
        this.kits[player.side - 1].draw(painter, data[frame], x + dx, y + dy, data[frame + 4]);
    }
}
