// Stand-in for a sound device (these machines have none): an output line. It plays nothing; the
// bytes written to it are appended, as they are, to the file named by the system property
// stub.sound.output (when set), at the real rate of the line's format.
package sound;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

class StubOutputLine extends StubLine implements SourceDataLine {
    StubOutputLine(DataLine.Info info, AudioFormat format) {
        super(info, format);
    }

    /**
     * No IllegalArgumentException for partial frames here, unlike Java Sound.
     */
    public int write(byte[] b, int off, int len) {
        String path = System.getProperty("stub.sound.output");
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(b, off, len);
            }
            catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        // Like a device's buffer, up to a tenth of a second may wait to be played.
        pace(len, 100000000L, true);
        return len;
    }
}
