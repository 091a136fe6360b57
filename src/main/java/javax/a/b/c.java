package javax.a.b;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

/**
 * Makes players for sound data.
 */
public final class c
{
    /**
     * A player for the MIDI data in stream; type names the content ("audio/midi").
     */
    public static e a(final InputStream stream, final String type) throws IOException, InvalidMidiDataException {
        return new e(MidiSystem.getSequence(new BufferedInputStream(stream)));
    }
}
