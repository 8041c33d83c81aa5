// Stand-in for a sound device (these machines have none): what the stub's output and input lines
// share. Data moves at the format's real rate: a line's clock says when the samples handed over
// so far will have been played or recorded. With the system property stub.sound.busy=true no
// line opens, as when another program holds the device.
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

abstract class StubLine implements DataLine {
    private final DataLine.Info info;
    protected AudioFormat format;
    private boolean open;
    private boolean running;
    /** When the frames moved so far are done, in System.nanoTime() terms. */
    private long dueNanos;
    private long frames;
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN,
            -80f, 6f, 0.1f, 0, 0f, "dB") {};

    StubLine(DataLine.Info info, AudioFormat format) {
        this.info = info;
        this.format = format;
    }

    /**
     * bufferSize is ignored here, while Java Sound takes it as a request for the line's buffer;
     * getBufferSize always stays a tenth of a second.
     */
    public void open(AudioFormat newFormat, int bufferSize) throws LineUnavailableException {
        open(newFormat);
    }

    public void open(AudioFormat newFormat) throws LineUnavailableException {
        // A device that another program holds.
        if (Boolean.getBoolean("stub.sound.busy"))
            throw new LineUnavailableException("sound device busy");
        format = newFormat;
        opened();
        open = true;
    }

    public void open() throws LineUnavailableException {
        open(format);
    }

    /** Called when the line opens. */
    protected void opened() throws LineUnavailableException {}

    public void close() {
        open = false;
        running = false;
    }

    /** Counts len bytes as moved and waits until no more than leadNanos of them are pending.
     * With skipIdle the clock skips the time the line stood idle (an output run dry); without,
     * what came in meanwhile waits in the buffer (an input nobody read). */
    protected void pace(int len, long leadNanos, boolean skipIdle) {
        int frameBytes = Math.max(1, format.getFrameSize());
        frames += len / frameBytes;
        if (skipIdle)
            dueNanos = Math.max(dueNanos, System.nanoTime());
        dueNanos += (long) (len / frameBytes * 1e9 / format.getFrameRate());
        sleepUntil(dueNanos - leadNanos);
    }

    protected void sleepUntil(long nanos) {
        long wait = nanos - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected long getDueNanos() { return dueNanos; }

    public void drain() { sleepUntil(dueNanos); }
    public void flush() { dueNanos = System.nanoTime(); }
    public void start() {
        if (!running)
            dueNanos = System.nanoTime();
        running = true;
    }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public boolean isOpen() { return open; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return Math.max(1, format.getFrameSize()) * (int) Math.max(1, format.getFrameRate() / 10); }
    /**
     * Always the whole buffer, where Java Sound gives only the space still free.
     */
    public int available() { return getBufferSize(); }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return info; }
    public Control[] getControls() { return new Control[] {gain}; }
    public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }
    public Control getControl(Control.Type type) {
        if (!isControlSupported(type))
            throw new IllegalArgumentException("no " + type);
        return gain;
    }
    /**
     * Listeners get no LineEvents in this stub, unlike Java Sound lines.
     */
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
}
