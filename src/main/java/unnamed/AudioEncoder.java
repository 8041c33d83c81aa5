package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records from the sound device on its own thread and writes the voice in AudioFormats' layout.
 * Listeners hear how the recording ended: kind 3 when it stopped as asked, 4 when there is no
 * input line or it can't be opened, 5 when writing fails, 7 when the input ended by itself
 * (detail: the reason).
 */
public class AudioEncoder extends AdRegistry implements Runnable {
    /**
     * 40 samples per sub-frame, order 10 and 160 samples per frame, from AudioFormats.
     */
    private static final int N = AudioFormats.SUBFRAME;
    private static final int ORDER = AudioFormats.ORDER;
    private static final int FRAME = AudioFormats.FRAME_SIZE;
    /** A frame quieter than this (RMS, 16-bit scale) is sent as noise. */
    private static final float QUIET = 60;
    /** RMS of NoiseProcessor's noise. */
    private static final float NOISE_RMS = 0.866f;

    /**
     * Shared by every recorder and read for each sample, so a change can apply part way through a
     * frame.
     */
    private static float gain = 1;

    static {
        // Making the tables takes a moment: it is done when the recorder opens, not while the
        // first take waits to be encoded.
        Objects.requireNonNull(Tables.stage1Codebook);
    }

    private final OutputStream out;
    private final int framesPerBlock;
    private Thread thread;
    /**
     * Set by awaitStop on the caller's thread and read by the recording thread.
     */
    private volatile boolean stopRequested;

    private final BitReader bits = new BitReader();
    private int framesInBlock;
    private final ShapedQuantizer quantizer = new ShapedQuantizer();
    /** The last 80 samples of the previous frame, then this frame. */
    private final float[] history = new float[80 + FRAME];
    private final float[] lsp = new float[ORDER];
    private final float[] quantizedLsp = new float[ORDER];
    private final float[] previousLsp = new float[ORDER];
    /**
     * The coefficients 1, 0, … 0, for a filter with no zeros or no poles.
     */
    private final float[] one = new float[ORDER + 1];
    private final float[] synthesisMemory = new float[ORDER];
    private final float[] weightingMemory = new float[ORDER];
    /** The last ORDER errors (speech less its decoded sound), then this sub-frame's. */
    private final float[] error = new float[ORDER + N];
    private final float[] pitchB = new float[AudioFormats.MAX_LAG + 1];
    private final float[] pitchC = new float[AudioFormats.MAX_LAG + 1];
    private final float[] pastExcitation = new float[AudioFormats.MAX_LAG];

    public AudioEncoder(OutputStream out, int framesPerBlock) {
        this.out = out;
        this.framesPerBlock = framesPerBlock;
        // Both start as the decoder's do, so the first frame's interpolation matches the
        // decoder's.
        FrameDecoder.startLsp(previousLsp);
        FrameDecoder.startLsp(lsp);
        one[0] = 1;
    }

    /** The amplitude factor applied to what is recorded. */
    public static float getGain() {
        return gain;
    }

    public static void setGain(float newGain) {
        gain = newGain;
    }

    /** Starts recording on a thread of its own. */
    public void start() {
        thread = new Thread(this, "AudioEncoder");
        thread.setDaemon(true);
        thread.start();
    }

    /** Asks the recording to stop and waits up to ms milliseconds for it to end.
     * @return whether it has ended */
    public boolean awaitStop(int ms) {
        stopRequested = true;
        // Never started, so there is nothing to wait for.
        if (thread == null)
            return true;
        try {
            thread.join(ms);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // False if ms ran out first. The flag stays set, so the recording still stops.
        return !thread.isAlive();
    }

    public void run() {
        // 8 kHz, 16 bits, mono, signed, little-endian; the samples are built to match this.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        TargetDataLine line;
        try {
            line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, format));
            line.open(format);
        }
        catch (IllegalArgumentException | LineUnavailableException ex) {
            fire(4, ex.toString());
            return;
        }
        line.start();
        byte[] buffer = new byte[FRAME * 2];
        float[] frame = new float[FRAME];
        try {
            // What was recorded before the stop was asked for is still encoded.
            while (!stopRequested || line.available() >= buffer.length) {
                int got = 0;
                while (got < buffer.length) {
                    int n = line.read(buffer, got, buffer.length - got);
                    if (n <= 0)
                        break;
                    got += n;
                }
                // A part frame is dropped.
                if (got < buffer.length) {
                    fire(7, "input ended");
                    break;
                }
                for (int i = 0; i < FRAME; i++) {
                    // Low byte unsigned, high byte signed. For example, bytes 0x34 then 0x12 give
                    // 0x1234 = 4660; the result is then scaled by gain and clamped to
                    // -32768..32767.
                    float sample = gain * (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                    frame[i] = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
                }
                encodeFrame(frame);
            }
            // Silent frames finish the block so the stream ends between blocks. For example, 7
            // frames with 5 per block are followed by 3 silent ones.
            Arrays.fill(frame, 0);
            while (framesInBlock != 0)
                encodeFrame(frame);
            out.flush();
            // Event 3 comes only after a requested stop; an input that ended has already fired 7.
            if (stopRequested)
                fire(3);
        }
        catch (IOException ex) {
            fire(5, ex.toString());
        }
        finally {
            // Once opened, the line is closed on every path.
            line.stop();
            line.close();
        }
    }

    /** Encodes FRAME_SIZE samples; each full block is written out. */
    void encodeFrame(float[] frame) throws IOException {
        // The last 80 samples of the previous frame (history[160..239]) move to the front.
        System.arraycopy(history, FRAME, history, 0, 80);
        System.arraycopy(frame, 0, history, 80, FRAME);
        float[] a = new float[ORDER + 1];
        analyse(history, a);
        SignalMath.lpcToLsp(a, lsp);
        double energy = 0;
        for (float x : frame)
            energy += x * x;
        // An RMS of 60 over 160 samples is an energy of 160 · 3600 = 576000.
        boolean speech = Math.sqrt(energy / FRAME) >= QUIET;
        // A lone 0 bit means no in-band codes.
        bits.pack(0, 1);
        bits.pack(speech ? 1 : 0, 1);
        quantizer.encodeFrame(lsp, quantizedLsp, ORDER, bits);
        float[] subLsp = new float[ORDER];
        float[] weightedB = new float[ORDER + 1];
        float[] weightedC = new float[ORDER + 1];
        for (int s = 0; s < AudioFormats.SUBFRAMES; s++) {
            // Interpolated from the quantized envelopes, as the decoder does, so both filters
            // agree.
            FrameDecoder.interpolate(previousLsp, quantizedLsp, s, subLsp);
            SignalMath.lspToLpc(subLsp, a);
            for (int k = 0; k <= ORDER; k++) {
                // Weights for A(z/0.9) and A(z/0.6); for example, at k = 2 they are 0.81 and 0.36.
                weightedB[k] = (float) (a[k] * Math.pow(0.9, k));
                weightedC[k] = (float) (a[k] * Math.pow(0.6, k));
            }
            encodeSubframe(s * N, a, weightedB, weightedC, speech);
        }
        // The quantized envelope is kept, because that is what the decoder has.
        System.arraycopy(quantizedLsp, 0, previousLsp, 0, ORDER);
        if (++framesInBlock == framesPerBlock) {
            bits.flushBlock(out);
            framesInBlock = 0;
        }
    }

    /** Windowed autocorrelation and Levinson's recursion: a[0..ORDER] of the analysis buffer. */
    private static void analyse(float[] x, float[] a) {
        int n = x.length;
        double[] w = new double[n];
        for (int i = 0; i < n; i++)
            w[i] = x[i] * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n - 1)));
        double[] r = new double[ORDER + 1];
        for (int k = 0; k <= ORDER; k++) {
            for (int i = k; i < n; i++)
                r[k] += w[i] * w[i - k];
            // A 60 Hz Gaussian lag window widens sharp peaks.
            r[k] *= Math.exp(-0.5 * Math.pow(2 * Math.PI * 60 * k / 8000, 2));
        }
        // The added 1e-3 keeps err above 0, so all-zero input still gives a finite filter.
        r[0] = r[0] * 1.0001 + 1e-3;
        double[] c = new double[ORDER + 1];
        double[] next = new double[ORDER + 1];
        c[0] = 1;
        double err = r[0];
        for (int i = 1; i <= ORDER; i++) {
            double acc = r[i];
            for (int j = 1; j < i; j++)
                acc += c[j] * r[i - j];
            // The reflection coefficient. err shrinks by 1 - k² at each order.
            double k = -acc / err;
            next[i] = k;
            for (int j = 1; j < i; j++)
                next[j] = c[j] + k * c[i - j];
            // The new coefficients are built in next and copied only at the end, so the update
            // reads only the old ones.
            System.arraycopy(next, 1, c, 1, i);
            err *= 1 - k * k;
        }
        for (int i = 0; i <= ORDER; i++)
            a[i] = (float) (c[i] * Math.pow(0.994, i));
    }

    /** Chooses and packs one sub-frame's excitation by analysis through synthesis: the error
     * between speech and decoded sound, weighted by A(z/0.9)/A(z/0.6), is made smallest. */
    private void encodeSubframe(int off, float[] a, float[] weightedB, float[] weightedC,
                                boolean speech) {
        float[] zeros = new float[N];
        float[] ringing = new float[N];
        // The response to zero input, continuing from the filter's past. A copy of the memory is
        // used, so the real state is left untouched.
        SignalMath.applyFilter(zeros, 0, one, a, synthesisMemory.clone(), ringing, N, ORDER);
        for (int i = 0; i < N; i++)
            error[ORDER + i] = history[80 + off + i] - ringing[i];
        float[] target = new float[N];
        SignalMath.applyFilter(error, ORDER, weightedB, weightedC, weightingMemory.clone(), target, N, ORDER);
        float[] impulse = new float[N];
        impulse[0] = 1;
        float[] response = new float[N];
        // Impulse response of the weighted synthesis filter, starting from rest.
        SignalMath.applyFilter(impulse, 0, one, a, new float[ORDER], response, N, ORDER);
        SignalMath.applyFilter(response.clone(), 0, weightedB, weightedC, new float[ORDER], response, N, ORDER);

        float[] chunk = new float[N];
        // At most one lag tap is set in each sub-frame, so the last one is cleared.
        Arrays.fill(pitchC, 0);
        if (speech) {
            float[] past = new float[N];
            float[] filtered = new float[N];
            int bestLag = AudioFormats.MIN_LAG;
            double bestScore = -1;
            for (int lag = AudioFormats.MIN_LAG; lag <= AudioFormats.MAX_LAG; lag++) {
                for (int i = 0; i < N; i++)
                    past[i] = pastExcitation[lag - i - 1];
                convolve(response, past, filtered);
                double xy = dot(target, filtered), yy = dot(filtered, filtered);
                // Lags whose correlation is negative score 0.
                double score = xy > 0 && yy > 0 ? xy * xy / yy : 0;
                if (score > bestScore) {
                    bestScore = score;
                    bestLag = lag;
                }
            }
            for (int i = 0; i < N; i++)
                past[i] = pastExcitation[bestLag - i - 1];
            convolve(response, past, filtered);
            int pitchIndex = nearestGain(Tables.pitchGains, dot(target, filtered), dot(filtered, filtered));
            float pitchGain = Tables.pitchGains[pitchIndex];
            for (int i = 0; i < N; i++)
                target[i] -= pitchGain * filtered[i];

            float[] vector = new float[N];
            int bestIndex = 0;
            bestScore = -1;
            for (int e = 0; e < Tables.EXCITATION_ENTRIES; e++) {
                System.arraycopy(Tables.excitationCodebook, e * N, vector, 0, N);
                convolve(response, vector, filtered);
                double xy = dot(target, filtered), yy = dot(filtered, filtered);
                // The score uses xy², so a negatively correlated vector can still win; its sign is
                // sent separately.
                double score = yy > 0 ? xy * xy / yy : 0;
                if (score > bestScore) {
                    bestScore = score;
                    bestIndex = e;
                }
            }
            System.arraycopy(Tables.excitationCodebook, bestIndex * N, vector, 0, N);
            convolve(response, vector, filtered);
            double xy = dot(target, filtered);
            int gainIndex = nearestGain(Tables.excitationGains, Math.abs(xy), dot(filtered, filtered));
            // A speech sub-frame takes 7 + 3 + 5 + 7 + 1 = 23 bits.
            bits.pack(bestLag - AudioFormats.MIN_LAG, 7);
            bits.pack(pitchIndex, 3);
            bits.pack(gainIndex, 5);
            bits.pack(bestIndex, AudioFormats.INDEX_BITS);
            bits.pack(xy < 0 ? 1 : 0, 1);
            pitchC[bestLag] = -pitchGain;
            pitchB[0] = Tables.excitationGains[gainIndex];
            for (int i = 0; i < N; i++)
                chunk[i] = xy < 0 ? -vector[i] : vector[i];
        }
        else {
            // The decoder's noise can't be known here: its residual energy is sent, and silence
            // stands for it in the encoder's memories.
            float[] residual = new float[N];
            // The residual is the speech through the inverse filter A(z).
            SignalMath.applyFilter(history, 80 + off, a, one, new float[ORDER], residual, N, ORDER);
            // Scaled to the noise's RMS. For example, a residual RMS of 86.6 becomes 100.
            float rms = (float) Math.sqrt(dot(residual, residual) / N) / NOISE_RMS;
            // With yy = 1 this picks the gain nearest to rms.
            bits.pack(nearestGain(Tables.excitationGains, rms, 1), 5);
            // With a zero chunk and zero gain, the excitation is silent and the memories advance
            // on silence.
            pitchB[0] = 0;
        }
        float[] excitation = new float[N];
        // pastExcitation is the filter's memory and is advanced here.
        SignalMath.applyFilter(chunk, 0, pitchB, pitchC, pastExcitation, excitation, N, AudioFormats.MAX_LAG);
        float[] sound = new float[N];
        SignalMath.applyFilter(excitation, 0, one, a, synthesisMemory, sound, N, ORDER);
        for (int i = 0; i < N; i++)
            error[ORDER + i] = history[80 + off + i] - sound[i];
        SignalMath.applyFilter(error, ORDER, weightedB, weightedC, weightingMemory, target, N, ORDER);
        // Keeps the last ORDER errors for the next sub-frame; this works because N = 40 ≥ ORDER =
        // 10.
        System.arraycopy(error, N, error, 0, ORDER);
    }

    /** The table entry g with the least error g²·yy - 2g·xy (for yy = 1: the nearest to xy). */
    private static int nearestGain(float[] table, double xy, double yy) {
        int best = 0;
        double bestError = Double.MAX_VALUE;
        for (int i = 0; i < table.length; i++) {
            // The weighted error |t - g·y|² equals t² - 2g·xy + g²·yy. The t² term is the same for
            // every g, so it is left out.
            double e = table[i] * table[i] * yy - 2 * table[i] * xy;
            if (e < bestError) {
                bestError = e;
                best = i;
            }
        }
        return best;
    }

    /** The first N values of h * x (zero before x). */
    private static void convolve(float[] h, float[] x, float[] out) {
        for (int i = 0; i < N; i++) {
            float sum = 0;
            for (int k = 0; k <= i; k++)
                sum += h[k] * x[i - k];
            out[i] = sum;
        }
    }

    private static double dot(float[] x, float[] y) {
        double sum = 0;
        // Only x's length is used, so y must be at least as long.
        for (int i = 0; i < x.length; i++)
            sum += x[i] * y[i];
        return sum;
    }
}
