package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

/**
 * Makes players for sound data.
 */
public final class Manager
{
    /**
     * A player for the MIDI data in stream; type names the content ("audio/midi").
     */
    public static Player createPlayer(final InputStream stream, final String type) throws IOException, InvalidMidiDataException {
        return new Player(MidiSystem.getSequence(new BufferedInputStream(stream)));
    }
}
