package javax.a.c;

/**
 * Base class of the application the phone runs.
 */
public abstract class a_2
{
    /**
     * Ends the program.
     */
    public static void e() {
        System.exit(0);
    }
}
