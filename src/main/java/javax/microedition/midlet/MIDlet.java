package javax.microedition.midlet;

/**
 * Base class of the application the phone runs.
 */
public abstract class MIDlet
{
    /**
     * Ends the program.
     */
    public final void notifyDestroyed() {
        System.exit(0);
    }
}
