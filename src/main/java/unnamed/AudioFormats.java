package unnamed;

/**
 * The voice format that AudioEncoder writes and FrameDecoder reads.
 *
 * <p>Sound: 8000 samples a second, 16 bit, mono. A frame is FRAME_SIZE (160) samples, 20 ms, in
 * SUBFRAMES (4) sub-frames of SUBFRAME (40) samples.
 *
 * <p>Stream: blocks of FRAMES_PER_BLOCK frames; each block is padded with zero bits to a whole
 * byte, so the next one starts on a byte. The stream may end only between blocks; an encoder that
 * stops inside a block fills it with frames of silence.
 *
 * <p>Frame, bits in order, each field most significant bit first:
 * <ol>
 * <li>in-band codes: a 1 bit, then a code read by OpcodeReader, as often as wanted; then a 0 bit;</li>
 * <li>1 bit mode: 1 for speech, 0 for quiet (noise);</li>
 * <li>18 bits: the spectral envelope, three 6-bit indices (ShapedQuantizer); the envelope of
 *     each sub-frame is interpolated between the last frame's and this one's;</li>
 * <li>per sub-frame, speech: 7 bits pitch lag less MIN_LAG, 3 bits pitch gain
 *     (Tables.pitchGains), 5 bits excitation gain (Tables.excitationGains), 7 bits index into
 *     Tables.excitationCodebook and 1 bit sign (1 = negative), read by SignalProcessor;
 *     quiet: 5 bits gain of the noise of NoiseProcessor.</li>
 * </ol>
 * A speech sub-frame's excitation is gain · sign · codebook vector + pitch gain · the excitation
 * of lag samples earlier; the sound is the excitation through the envelope's filter.
 */
public final class AudioFormats {
    private AudioFormats() {}

    /** Frames per block. */
    public static int FRAMES_PER_BLOCK = 5;

    /**
     * 160 samples at 8000 per second is 20 ms.
     */
    public static final int FRAME_SIZE = 160;
    public static final int SUBFRAMES = 4;
    public static final int SUBFRAME = 40;
    public static final int ORDER = 10;
    public static final int MIN_LAG = 40;
    /**
     * MAX_LAG is 167, so the lag less MIN_LAG (0 to 127) fits 7 bits.
     */
    public static final int MAX_LAG = MIN_LAG + 127;
    /**
     * 7 bits index at most 128 codebook vectors.
     */
    public static final int INDEX_BITS = 7;
}
