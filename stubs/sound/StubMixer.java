// Stand-in for a sound device (these machines have none): a mixer with output lines
// (StubOutputLine) and input lines (StubInputLine) for 8- and 16-bit PCM at any rate.
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Offers one kind of output line and one kind of input line, for 16-bit signed PCM in either byte
 * order or 8-bit signed or unsigned PCM, at any rate; getLine makes a new line in the first format
 * asked for, else in 8 kHz 16-bit signed little-endian mono.
 */
public class StubMixer implements Mixer {
    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    static final AudioFormat[] FORMATS = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 16, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 16, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 8, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, 8, ANY, ANY, ANY, false),
    };
    private static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, FORMATS, ANY, ANY);
    private static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, FORMATS, ANY, ANY);
    private final Mixer.Info info = new Mixer.Info("Stub sound device", "stand-in", "no device", "1") {};

    public Mixer.Info getMixerInfo() { return info; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SOURCE}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[] {TARGET}; }
    public Line.Info[] getSourceLineInfo(Line.Info want) {
        return want.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0];
    }
    public Line.Info[] getTargetLineInfo(Line.Info want) {
        return want.matches(TARGET) ? getTargetLineInfo() : new Line.Info[0];
    }
    public boolean isLineSupported(Line.Info want) {
        return want.matches(SOURCE) || want.matches(TARGET);
    }

    public Line getLine(Line.Info want) throws LineUnavailableException {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        if (want instanceof DataLine.Info && ((DataLine.Info) want).getFormats().length > 0)
            format = ((DataLine.Info) want).getFormats()[0];
        if (want.matches(SOURCE))
            return new StubOutputLine(SOURCE, format);
        if (want.matches(TARGET))
            return new StubInputLine(TARGET, format);
        throw new IllegalArgumentException("not supported: " + want);
    }

    public int getMaxLines(Line.Info want) { return isLineSupported(want) ? ANY : 0; }
    /**
     * Unlike a Mixer, which lists the lines it has open, this stub reports none, even while lines
     * it made are open.
     */
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() {}
    public void close() {}
    public boolean isOpen() { return true; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException("no " + type); }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
}
