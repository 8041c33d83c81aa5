package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A short sound from a class-path resource, played on a line of its own. With no sound device,
 * or no such resource, play() stays silent; nothing here throws at the caller.
 */
public class SoundClip implements Runnable {
    private AudioFormat format;
    private byte[] data;
    private volatile Thread player;

    /** @param path  the resource's absolute path, such as "/org/igoweb/go/sounds/stone.wav" */
    public SoundClip(String path) {
        // A missing resource leaves data null, so play() stays silent.
        try (InputStream in = SoundClip.class.getResourceAsStream(path)) {
            if (in != null) {
                AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
                format = audio.getFormat();
                // The whole clip is kept in memory and written out again on each play.
                data = audio.readAllBytes();
            }
        }
        catch (IOException | UnsupportedAudioFileException ex) {
            data = null;
        }
    }

    /** Starts the sound unless it is playing already. */
    public synchronized void play() {
        // One thread plays at a time. The method is synchronized so two calls cannot both start
        // one.
        if (data == null || player != null)
            return;
        player = new Thread(this, "SoundClip");
        // A daemon thread does not keep the program running while a sound plays.
        player.setDaemon(true);
        player.start();
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void run() {
        try {
            // An IllegalArgumentException means no line supports this format.
            SourceDataLine line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
            line.write(data, 0, data.length);
            line.drain();
            line.close();
        }
        catch (LineUnavailableException | IllegalArgumentException ex) {
            // No device: the sound is silent.
        }
        finally {
            // player is cleared even when playing fails, so a later play() can start again.
            player = null;
        }
    }
}
