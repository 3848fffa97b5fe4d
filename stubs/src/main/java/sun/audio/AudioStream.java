package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the JDK 8 sun.audio.AudioStream (gone since JDK 9): a sound stream that
 * {@link AudioPlayer#start} plays; the cashdesk opens it on a wav file.
 */
public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) throws IOException {
        super(new BufferedInputStream(in));
    }
}
