package unnamed;

import java.util.Arrays;

/**
 * Decodes the frames of AudioFormats' layout into samples in 16-bit scale.
 */
public class FrameDecoder {
    private static final int N = AudioFormats.SUBFRAME;
    private static final int ORDER = AudioFormats.ORDER;

    private final ShapedQuantizer quantizer = new ShapedQuantizer();
    private final OpcodeReader inBand = new OpcodeReader(new ScaleParams());
    private final SignalProcessor codebook = new SignalProcessor();
    private final SignalProcessor noise = new NoiseProcessor();
    private final float[] lsp = new float[ORDER];
    private final float[] previousLsp = new float[ORDER];
    private final float[] subLsp = new float[ORDER];
    private final float[] a = new float[ORDER + 1];
    private final float[] one = new float[ORDER + 1];
    private final float[] synthesisMemory = new float[ORDER];
    /** The pitch filter 1/(1 - gain·z^-lag), scaled by the excitation gain; its memory is the
     * past excitation. */
    private final float[] pitchB = new float[AudioFormats.MAX_LAG + 1];
    private final float[] pitchC = new float[AudioFormats.MAX_LAG + 1];
    private final float[] pastExcitation = new float[AudioFormats.MAX_LAG];
    private final float[] excitation = new float[AudioFormats.FRAME_SIZE];
    private final float[] chunk = new float[N];
    private final float[] sound = new float[N];

    public FrameDecoder() {
        init();
    }

    /** Starts a new stream: flat envelope, silent memories. */
    public void init() {
        startLsp(previousLsp);
        Arrays.fill(synthesisMemory, 0);
        Arrays.fill(pastExcitation, 0);
        // Only the first entry is ever set, so one stays 1 followed by zeros.
        one[0] = 1;
    }

    /** The flat envelope that both encoder and decoder start from. */
    static void startLsp(float[] lsp) {
        for (int i = 0; i < lsp.length; i++)
            lsp[i] = (float) (Math.PI * (i + 1) / (lsp.length + 1));
    }

    public int getSampleCount() {
        return AudioFormats.FRAME_SIZE;
    }

    /** Reads one frame and writes its FRAME_SIZE samples to out. */
    public void decode(SampleReader in, float[] out) {
        // Each in-band opcode is flagged by a 1 bit, and a 0 bit ends them.
        while (in.readBits(1) == 1)
            inBand.readOpcode(in);
        boolean speech = in.readBits(1) == 1;
        quantizer.prepareFrame(lsp, ORDER, in);
        Arrays.fill(excitation, 0);
        for (int s = 0; s < AudioFormats.SUBFRAMES; s++) {
            interpolate(previousLsp, lsp, s, subLsp);
            SignalMath.lspToLpc(subLsp, a);
            int off = s * N;
            // Cleared every sub-frame, so only this sub-frame's lag tap is set. Noise sub-frames
            // have none.
            Arrays.fill(pitchC, 0);
            SignalProcessor processor = noise;
            if (speech) {
                // Lag runs from MIN_LAG to MIN_LAG + 127, which must stay within pitchC's MAX_LAG
                // + 1 entries.
                int lag = AudioFormats.MIN_LAG + in.readBits(7);
                pitchC[lag] = -Tables.pitchGains[in.readBits(3)];
                processor = codebook;
            }
            pitchB[0] = Tables.excitationGains[in.readBits(5)];
            processor.addNoise(chunk, 0, N, in);
            processor.accumulate(chunk, pitchB, pitchC, pastExcitation, AudioFormats.MAX_LAG, N,
                excitation, off, Tables.excitationCodebook, in, AudioFormats.INDEX_BITS);
            SignalMath.applyFilter(excitation, off, one, a, synthesisMemory, sound, N, ORDER);
            System.arraycopy(sound, 0, out, off, N);
        }
        // Kept for the next frame's interpolation, so it must run after every sub-frame.
        System.arraycopy(lsp, 0, previousLsp, 0, ORDER);
    }

    /** The envelope of sub-frame s, moving from the last frame's to this one's. */
    static void interpolate(float[] from, float[] to, int s, float[] out) {
        // With 4 sub-frames the weights are 0.25, 0.5, 0.75 and 1, so the last sub-frame uses
        // exactly this frame's envelope.
        float w = (s + 1) / (float) AudioFormats.SUBFRAMES;
        for (int i = 0; i < out.length; i++)
            out[i] = from[i] + w * (to[i] - from[i]);
    }
}
