package unnamed;

import javax.graphics.Painter;

/**
 * The match scene: the competition screen prepares it (state 10) and files its result (state 11).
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
    /** Line-ups: four shorts per player, as GameScreen.layoutBars fills them. */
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

    public final boolean enter() {
        return true;
    }

    public final void update() {
    }

    public final void paint(final Painter painter) {
    }
}
