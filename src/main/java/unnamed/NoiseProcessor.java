package unnamed;

/**
 * A SignalProcessor that adds random noise to its input.
 */
public class NoiseProcessor extends SignalProcessor
{
  /**
   * Filters the chunk and adds the result into mixBuffer from mbOffset, so mixBuffer must hold
   * mbOffset+chunkSize values. The chunk is then zeroed. codebook, br and indexBits are not read
   * here.
   */
  public final void accumulate(float[] chunk, float[] bCoeffs, float[] cCoeffs,
                               float[] lastChunk,
                               int order, int chunkSize, float[] mixBuffer,
                               int mbOffset, float[] codebook, BitReader br,
                               int indexBits)
  {
    // Filter into a temporary buffer, mix it in, then clear the chunk
    float[] temp = new float[chunkSize];
    SignalMath.applyFilter(chunk, 0, bCoeffs, cCoeffs, lastChunk, temp, chunkSize, order);
    for (int i = 0; i < chunkSize; i++) mixBuffer[mbOffset + i] += temp[i];
    for (int i = 0; i < chunkSize; i++) chunk[i] = 0;
  }

  public final void addNoise(float[] chunk, int offset, int chunkSize,
    BitReader br)
  {
    for (int i = 0; i < chunkSize; i++)
    {
      // Each sample gets uniform noise in [-1.5, 1.5). br is not read.
      chunk[offset + i] += 3*(Math.random()-0.5);
    }
  }
}
