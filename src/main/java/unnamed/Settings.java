package unnamed;

/**
 * The state of the competition under way, shared by the menus, the competition screen and the
 * match. An outcome packs home team, away team, home goals and away goals, a byte each.
 */
public final class Settings
{
    /** Competition: 0 tournament, 1 friendly, 2 cup, 3 league. */
    public static byte mode;
    /** Match length in minutes. */
    public static byte rounds;
    /** 1 for single legs, 2 for home and away. */
    public static byte layout;
    public static byte playerCount;
    public static byte roundCount;
    /** Rounds of the first half of a round robin, or of knockout rounds. */
    public static byte splitIndex;
    public static byte[] teams;
    /** The draw: team numbers in group order. */
    public static byte[] order;
    public static byte myTeam;
    public static byte group;
    public static byte selectedTeam;
    public static byte roundIndex;
    public static byte unlockedRound;
    public static boolean roundDone;
    public static boolean matchWon;
    /** A competition is under way. */
    public static boolean competitionUnderWay;
    /** The competition screen's state. */
    public static byte phase;
    /** Outcomes by round, and the tournament's group and knockout tables. */
    public static int[][] outcomes;
    public static int[][][] pairTables;
    /** Two bits per match: the side that won on penalties, 1 home, 2 away. */
    public static int[] bonusBits;
    public static byte[] pairBuf = new byte[4];
    public static byte[] points;
    public static byte[] wins;
    public static byte[] draws;
    public static byte[] losses;
    public static short[] goalDiff;
    /** Two bytes per team: four skill nibbles. */
    public static byte[] skillTable;
    /** The user's side in the match: 0 home, 1 away. */
    public static byte ownSide;
    /** Home and away team of the match; 32 and up is the alternate kit. */
    public static byte[] lastPair = new byte[2];
}
