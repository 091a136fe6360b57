package javax.graphics;

/**
 * The size of the phone's screen.
 */
public final class Display
{
    public static int getWidth() {
        return 176;
    }

    public static int getHeight() {
        return 208;
    }
}
