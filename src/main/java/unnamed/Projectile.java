package unnamed;

/**
 * A body on the pitch: the ball (type 10) or one of the 22 players. Positions and velocities are
 * in 1/256 px.
 */
public final class Projectile
{
    public static final int BALL = 10;
    public static final int PLAYER = 1;
    public final Vector2 position = new Vector2();
    public final Vector2 velocity = new Vector2();
    public int type;
    /** 1 home, 2 away. */
    public int side;
    /** Shirt number: line-up entry + 1. */
    public int number;
    /** Line-up position, written by GameScreen.layoutFormation. */
    public int targetX;
    public int targetY;
    public int flags;
    /** The player's animation record: the way he faces times 2, plus 1 while he runs. */
    public int record;
    /** Updates into the animation. */
    public int time;

    /**
     * The player of that side with that shirt number, or null.
     */
    public static Projectile find(final int side, final int number) {
        if (Match.players != null) {
            for (int i = 0; i < Match.players.length; i++) {
                if (Match.players[i].side == side && Match.players[i].number == number) {
                    return Match.players[i];
                }
            }
        }
        return null;
    }
}
