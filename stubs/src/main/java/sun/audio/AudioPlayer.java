package sun.audio;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import java.io.InputStream;

/**
 * Stand-in for the JDK 8 sun.audio.AudioPlayer (gone since JDK 9): {@code AudioPlayer.player.start(stream)}
 * plays the stream through javax.sound.sampled on a background thread. A machine without a sound device
 * (or a stream that is no sound) plays nothing; the error is printed, as the cashdesk's callers do with theirs.
 */
public class AudioPlayer {

    public static final AudioPlayer player = new AudioPlayer();

    private AudioPlayer() {
    }

    public void start(InputStream in) {
        Thread thread = new Thread(() -> {
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
                Clip clip = AudioSystem.getClip();
                clip.addLineListener(event -> {
                    if (event.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                });
                clip.open(audio);
                clip.start();
            } catch (Exception | LinkageError e) {
                System.err.println("AudioPlayer: " + e);
            }
        }, "audio-player");
        thread.setDaemon(true);
        thread.start();
    }
}
