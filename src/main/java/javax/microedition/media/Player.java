package javax.microedition.media;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * Plays one MIDI sequence.
 * Stand-in for the sound device: when no synthesizer opens (as on machines without sound), the
 * sequencer runs unconnected, so the music runs its course silently.
 */
public final class Player
{
    public static final int CLOSED = 0;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private final Sequence sequence;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int loopCount;
    private int state;

    Player(final Sequence sequence) {
        this.sequence = sequence;
        this.loopCount = 1;
        this.state = REALIZED;
    }

    public final void close() {
        this.deallocate();
        this.state = CLOSED;
    }

    /** How many times to play, -1 forever. */
    public final void setLoopCount(final int count) {
        this.loopCount = count;
    }

    /** Gives the sequencer and synthesizer back. */
    public final void deallocate() {
        if (this.sequencer != null) {
            this.sequencer.close();
            this.sequencer = null;
        }
        if (this.synthesizer != null) {
            this.synthesizer.close();
            this.synthesizer = null;
        }
        if (this.state > REALIZED) {
            this.state = REALIZED;
        }
    }

    /** A sequence that has played to its end is prefetched again. */
    public final int getState() {
        if (this.state == STARTED && !this.sequencer.isRunning()) {
            this.state = PREFETCHED;
        }
        return this.state;
    }

    /** Opens the sequencer and connects it to a synthesizer when one opens. */
    public final void prefetch() throws MidiUnavailableException {
        if (this.sequencer != null) {
            return;
        }
        this.sequencer = MidiSystem.getSequencer(false);
        this.sequencer.open();
        try {
            this.synthesizer = MidiSystem.getSynthesizer();
            this.synthesizer.open();
            this.sequencer.getTransmitter().setReceiver(this.synthesizer.getReceiver());
        }
        catch (MidiUnavailableException ex) {
            this.synthesizer = null;
        }
        try {
            this.sequencer.setSequence(this.sequence);
        }
        catch (javax.sound.midi.InvalidMidiDataException ex) {
            throw new MidiUnavailableException(ex.getMessage());
        }
        this.state = PREFETCHED;
    }

    public final void start() throws MidiUnavailableException {
        this.prefetch();
        this.sequencer.setLoopCount(this.loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : this.loopCount - 1);
        this.sequencer.start();
        this.state = STARTED;
    }

    public final void stop() {
        if (this.state == STARTED) {
            this.sequencer.stop();
            this.state = PREFETCHED;
        }
    }
}
