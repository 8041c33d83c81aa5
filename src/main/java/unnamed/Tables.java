package unnamed;

import java.util.Random;

/**
 * The codec's codebooks and gain tables. They are generated here, the same way on every machine
 * (java.util.Random and StrictMath are exact), so every encoder and decoder of this program
 * shares them:
 * <ul>
 * <li>stage1Codebook, 64 × 10 values in units of 1/256 rad: line spectral frequencies less the
 *     0.25·(i+1) baseline of ShapedQuantizer, the 64 centres of a k-means over the spectral
 *     envelopes of TRAINING random vowel-like filters (four resonances and a tilt);</li>
 * <li>stage2LowCodebook and stage2HighCodebook, 64 × 5 each in units of 1/512 rad: the k-means
 *     centres of what stage 1 leaves of the same envelopes, values 0–4 and 5–9;</li>
 * <li>excitationCodebook, EXCITATION_ENTRIES × SUBFRAME: sparse vectors of +1/-1 pulses at
 *     random places, scaled to an RMS of 1;</li>
 * <li>pitchGains (8) and excitationGains (32): the gains of the past excitation and of the
 *     codebook vector, the latter spaced evenly in decibels.</li>
 * </ul>
 */
public final class Tables {
    private Tables() {}

    public static final float[] stage1Codebook;
    public static final float[] stage2LowCodebook;
    public static final float[] stage2HighCodebook;
    public static final float[] excitationCodebook;
    public static final float[] pitchGains = new float[8];
    public static final float[] excitationGains = new float[32];

    public static final int EXCITATION_ENTRIES = 128;
    private static final int TRAINING = 1000;
    /**
     * The seed, TRAINING and the order of the draws fix every table. Changing any of them changes
     * the tables for encoders and decoders alike.
     */
    private static final long SEED = 0x5EED0FL;

    static {
        // One Random serves both the excitation and the training, so the excitation codebook must
        // be drawn first.
        Random random = new Random(SEED);
        int n = AudioFormats.SUBFRAME;
        excitationCodebook = new float[EXCITATION_ENTRIES * n];
        for (int e = 0; e < EXCITATION_ENTRIES; e++) {
            int pulses = 0;
            for (int i = 0; i < n; i++) {
                double g = random.nextGaussian();
                // About 23% of Gaussian draws exceed 1.2, so roughly that share of each vector is
                // pulses.
                if (Math.abs(g) > 1.2) {
                    excitationCodebook[e * n + i] = g > 0 ? 1 : -1;
                    pulses++;
                }
            }
            // A scale of sqrt(n/pulses) makes the mean square 1. A vector with no pulses stays
            // zero, and the max avoids dividing by zero.
            float scale = (float) StrictMath.sqrt((double) n / Math.max(pulses, 1));
            for (int i = 0; i < n; i++)
                excitationCodebook[e * n + i] *= scale;
        }
        // The pitch gains are 0, 0.15, …, 1.05.
        for (int i = 0; i < pitchGains.length; i++)
            pitchGains[i] = 0.15f * i;
        // The gains run from 4 to 12000, a factor of about 1.29 (2.2 dB) per step.
        for (int i = 0; i < excitationGains.length; i++)
            excitationGains[i] = (float) (4 * StrictMath.pow(3000, i / 31.0));

        float[] envelopes = new float[TRAINING * 10];
        float[] a = new float[11];
        float[] lsp = new float[10];
        for (int t = 0; t < TRAINING; t++) {
            // The formants are in Hz for an 8000 Hz rate. f2 lies at least 150 above f1 and from
            // 800, and f3 lies at least 200 above f2 and from 2200.
            double f1 = 250 + 650 * random.nextDouble();
            double f2 = Math.max(f1 + 150, 800) + (2500 - Math.max(f1 + 150, 800)) * random.nextDouble();
            double f3 = Math.max(f2 + 200, 2200) + (3300 - Math.max(f2 + 200, 2200)) * random.nextDouble();
            double f4 = 3300 + 500 * random.nextDouble();
            double tilt = -0.7 + 1.6 * random.nextDouble();
            // Two tilt factors of degree 1 and four resonances of degree 2 give a[0..10].
            double[] poly = {1, -tilt};
            poly = SignalMath.multiply(poly, new double[] {1, -0.5 * tilt});
            for (double f : new double[] {f1, f2, f3, f4}) {
                // A bandwidth of B Hz gives the radius exp(−pi·B/8000). B = 60 gives about 0.977.
                double radius = StrictMath.exp(-Math.PI * (60 + 190 * random.nextDouble()) / 8000);
                poly = SignalMath.multiply(poly, new double[] {
                    1, -2 * radius * StrictMath.cos(2 * Math.PI * f / 8000), radius * radius});
            }
            for (int k = 0; k <= 10; k++)
                a[k] = (float) poly[k];
            if (!SignalMath.lpcToLsp(a, lsp))
                throw new IllegalStateException("training envelope " + t);
            // A failed conversion stops class initialisation, so the tables never exist
            // half-built.
            for (int i = 0; i < 10; i++)
                envelopes[t * 10 + i] = 256 * (lsp[i] - 0.25f * (i + 1));
        }
        stage1Codebook = kMeans(envelopes, 10);
        float[] low = new float[TRAINING * 5];
        float[] high = new float[TRAINING * 5];
        float[] rest = new float[10];
        for (int t = 0; t < TRAINING; t++) {
            System.arraycopy(envelopes, t * 10, rest, 0, 10);
            new ShapedQuantizer().quantize(rest, 0, stage1Codebook, 64, 10);
            for (int i = 0; i < 5; i++) {
                // Doubling turns units of 1/256 rad into the 1/512 rad of stage 2.
                low[t * 5 + i] = 2 * rest[i];
                high[t * 5 + i] = 2 * rest[5 + i];
            }
        }
        stage2LowCodebook = kMeans(low, 5);
        stage2HighCodebook = kMeans(high, 5);
    }

    /** 64 centres of the vectors of dim values in data, after 10 rounds of k-means started from
     * the first 64 vectors. */
    private static float[] kMeans(float[] data, int dim) {
        // This needs at least 64 vectors, since the first 64 seed the centres.
        int count = data.length / dim;
        float[] centres = new float[64 * dim];
        for (int c = 0; c < 64; c++)
            System.arraycopy(data, c * dim, centres, c * dim, dim);
        int[] nearest = new int[count];
        for (int round = 0; round < 10; round++) {
            for (int t = 0; t < count; t++) {
                float bestDist = Float.MAX_VALUE;
                for (int c = 0; c < 64; c++) {
                    float dist = 0;
                    for (int k = 0; k < dim; k++) {
                        float d = data[t * dim + k] - centres[c * dim + k];
                        dist += d * d;
                    }
                    // On ties the lowest-numbered centre wins.
                    if (dist < bestDist) {
                        bestDist = dist;
                        nearest[t] = c;
                    }
                }
            }
            float[] sums = new float[64 * dim];
            int[] members = new int[64];
            for (int t = 0; t < count; t++) {
                members[nearest[t]]++;
                for (int k = 0; k < dim; k++)
                    sums[nearest[t] * dim + k] += data[t * dim + k];
            }
            // A centre with no members keeps its old position.
            for (int c = 0; c < 64; c++)
                for (int k = 0; k < dim && members[c] > 0; k++)
                    centres[c * dim + k] = sums[c * dim + k] / members[c];
        }
        return centres;
    }
}
