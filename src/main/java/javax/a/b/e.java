package javax.a.b;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * Plays one MIDI sequence. States: 0 closed, 200 realized, 300 prefetched, 400 started.
 * Stand-in for the sound device: when no synthesizer opens (as on machines without sound), the
 * sequencer runs unconnected, so the music runs its course silently.
 */
public final class e
{
    private final Sequence sequence;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int loopCount;
    private int state;

    e(final Sequence sequence) {
        this.sequence = sequence;
        this.loopCount = 1;
        this.state = 200;
    }

    /** Close. */
    public final void a() {
        this.b();
        this.state = 0;
    }

    /** Loop count: how many times to play, -1 forever. */
    public final void a(final int count) {
        this.loopCount = count;
    }

    /** Deallocate: gives the sequencer and synthesizer back. */
    public final void b() {
        if (this.sequencer != null) {
            this.sequencer.close();
            this.sequencer = null;
        }
        if (this.synthesizer != null) {
            this.synthesizer.close();
            this.synthesizer = null;
        }
        if (this.state > 200) {
            this.state = 200;
        }
    }

    /** State; a sequence that has played to its end is prefetched again. */
    public final int c() {
        if (this.state == 400 && !this.sequencer.isRunning()) {
            this.state = 300;
        }
        return this.state;
    }

    /** Prefetch: opens the sequencer and connects it to a synthesizer when one opens. */
    public final void d() throws MidiUnavailableException {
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
        this.state = 300;
    }

    /** Start. */
    public final void e() throws MidiUnavailableException {
        this.d();
        this.sequencer.setLoopCount(this.loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : this.loopCount - 1);
        this.sequencer.start();
        this.state = 400;
    }

    /** Stop. */
    public final void f() {
        if (this.state == 400) {
            this.sequencer.stop();
            this.state = 300;
        }
    }
}
