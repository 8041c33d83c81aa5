package unnamed;

/**
 * Vector quantizer over flat codebooks of entries × dim values. The quantize calls subtract the
 * chosen entry from x in place, leaving the error for the next stage.
 */
public abstract class Quantizer {
    /** Finds the entry nearest to x[off..off+dim), subtracts it and returns its index. */
    public int quantize(float[] x, int off, float[] cb, int entries, int dim) {
        // With no weights every value counts once, so this is the plain squared distance.
        return quantizeWeighted(x, off, null, 0, cb, entries, dim);
    }

    /** As quantize, with the distance of value k weighted by w[wOff+k] (all 1 when w is null). */
    public int quantizeWeighted(float[] x, int xOff, float[] w, int wOff,
                                float[] cb, int entries, int dim) {
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        for (int e = 0; e < entries; e++) {
            float dist = 0;
            for (int k = 0; k < dim; k++) {
                float d = x[xOff + k] - cb[e * dim + k];
                // A null w weighs every value 1; otherwise w must hold dim values from wOff.
                dist += (w == null ? 1 : w[wOff + k]) * d * d;
            }
            // Strict less-than keeps the lowest index among entries at the same distance.
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        // Subtracting the chosen entry leaves the residual in x for the next quantizer stage.
        for (int k = 0; k < dim; k++)
            x[xOff + k] -= cb[best * dim + k];
        return best;
    }

    /** Reads an index as wide as the codebook needs (64 entries: 6 bits) and adds scale times its
     * entry to out[off..off+dim). */
    public void unquantize(float[] out, float[] cb, BitReader bits, float scale, int dim, int off) {
        // The entry count comes from cb.length, so cb must hold exactly entries × dim values.
        int index = bits.readBits(Integer.numberOfTrailingZeros(cb.length / dim));
        for (int k = 0; k < dim; k++)
            out[off + k] += scale * cb[index * dim + k];
    }
}
