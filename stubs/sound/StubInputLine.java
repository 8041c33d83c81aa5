// Stand-in for a sound device (these machines have none): an input line, the microphone. It
// records the sound file named by the system property stub.sound.input (any file Java Sound reads
// whose format converts to the line's without a change of rate), then silence; with no such file,
// silence only. Samples come at the real rate of the line's format.
package sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

class StubInputLine extends StubLine implements TargetDataLine {
    private InputStream source;

    StubInputLine(DataLine.Info info, AudioFormat format) {
        super(info, format);
    }

    protected void opened() throws LineUnavailableException {
        String path = System.getProperty("stub.sound.input");
        source = null;
        if (path == null)
            return;
        try {
            AudioInputStream file = AudioSystem.getAudioInputStream(new File(path));
            source = file.getFormat().matches(format) ? file : AudioSystem.getAudioInputStream(format, file);
        }
        catch (IOException | UnsupportedAudioFileException | IllegalArgumentException ex) {
            throw new LineUnavailableException(path + ": " + ex);
        }
    }

    public void close() {
        super.close();
        try {
            if (source != null)
                source.close();
        }
        catch (IOException ex) {
            // nothing more to read anyway
        }
        source = null;
    }

    /** The bytes recorded but not yet read. */
    public int available() {
        if (!isRunning())
            return 0;
        long frames = (long) ((System.nanoTime() - getDueNanos()) / 1e9 * format.getFrameRate());
        return (int) Math.max(0, frames) * Math.max(1, format.getFrameSize());
    }

    public int read(byte[] b, int off, int len) {
        if (!isOpen())
            return 0;
        // A len that is not whole frames is cut down here; Java Sound's TargetDataLine throws
        // IllegalArgumentException instead.
        len -= len % Math.max(1, format.getFrameSize());
        int got = 0;
        try {
            while (source != null && got < len) {
                int n = source.read(b, off + got, len - got);
                if (n < 0)
                    source = null;
                else
                    got += n;
            }
        }
        catch (IOException ex) {
            source = null;
        }
        byte silence = format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? (byte) 0x80 : 0;
        for (int i = got; i < len; i++)
            b[off + i] = silence;
        // Recorded samples are there only once their time has passed.
        pace(len, 0, false);
        return len;
    }
}
