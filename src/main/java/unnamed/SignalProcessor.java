package unnamed;

/**
 * Makes a sub-frame's excitation: accumulate reads a codebook vector from the bits and puts it,
 * filtered, into the excitation buffer. NoiseProcessor makes noise instead.
 */
public class SignalProcessor {
    /**
     * Reads an index of indexBits bits and a sign bit from br, places that vector of codebook
     * in chunk, filters chunk through b/c of the given order (memory lastChunk, see
     * SignalMath.applyFilter) and adds the result into mixBuffer from mbOffset; chunk is left
     * zero.
     */
    public void accumulate(float[] chunk, float[] b, float[] c, float[] lastChunk,
                           int order, int chunkSize, float[] mixBuffer, int mbOffset,
                           float[] codebook, BitReader br, int indexBits) {
        // The index is read before the sign bit. It must be below codebook.length / chunkSize.
        int index = br.readBits(indexBits);
        float sign = br.readBits(1) == 0 ? 1 : -1;
        // The vector is added to what chunk already holds.
        for (int i = 0; i < chunkSize; i++)
            chunk[i] += sign * codebook[index * chunkSize + i];
        // The filter writes to a separate array, since it reads earlier inputs from chunk while
        // writing its output.
        float[] temp = new float[chunkSize];
        SignalMath.applyFilter(chunk, 0, b, c, lastChunk, temp, chunkSize, order);
        // Clearing chunk leaves it zero for the next sub-frame.
        for (int i = 0; i < chunkSize; i++) {
            mixBuffer[mbOffset + i] += temp[i];
            chunk[i] = 0;
        }
    }

    /** The codebook excitation has no noise floor. */
    public void addNoise(float[] chunk, int offset, int chunkSize, BitReader br) {
    }
}
