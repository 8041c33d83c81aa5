package unnamed;

public class ShapedQuantizer extends Quantizer {
    public ShapedQuantizer() {
        super();
    }

    /**
     * Quantizes and dequantizes an array for frame.
     * @param      freqs         array to quantize
     * @param      temp          receives the quantized values
     * @param      numBands      the number of bands to quantize
     * @param      bits          the bitstream to write to
     * @precondition  <code>freqs.length >= numBands</code>
     */
    public final void encodeFrame(float[] freqs, float[] temp,
                         int numBands, BitReader bits) {
        // The weights hold 20 values, so numBands must be 2..20, and temp must hold numBands
        // values.
        float weights[] = new float[20];
        
        // copy the input to the temporary buffer
        for (int i = 0; i < numBands; ++i) {
            // The input goes into temp so freqs keeps the original values for the error computed
            // at the end.
            temp[i] = freqs[i];
        }
        
        // "calculate" the weights
        weights[0] = 1 / (temp[1]-temp[0]);
        weights[numBands - 1] = 1 / (temp[numBands - 1] - temp[numBands - 2]);
        for (int i = 1; i < numBands - 1; ++i) {
            float f1 = 1 / ((0.15f + temp[i] - temp[i - 1])
                                        * (0.15f + temp[i] - temp[i - 1]));
            float f2 = 1 / ((0.15f + temp[i + 1] - temp[i])
                                        * (0.15f + temp[i + 1] - temp[i]));
            weights[i] = f1 > f2 ? f1 : f2;
        }
        
        /*
         * Subtract the 0.25-spaced baseline
         */
        
        for (int i = 0; i < numBands; ++i) {
            // The baseline is 0.25·(i+1): band 0 gets 0.25, band 3 gets 1.0. prepareFrame adds the
            // same baseline, so both must change together.
            temp[i] -= 0.25 * i + 0.25;
        }
        for (int cnt = 0; cnt < numBands; ++cnt) {
            // Scaling by 256 matches the 0.0039062 (1/256) step in prepareFrame.
            temp[cnt] *= 256;
        }
        
        /* quantization */
        bits.pack(quantize(temp, 0, Tables.stage1Codebook, 64,
                                      numBands), 6);
        
        // quantize
        for (int cnt = 0; cnt < numBands; ++cnt) {
            // Together with the 256 above this gives a scale of 512, matching the 0.0019531
            // (1/512) step used in decoding.
            temp[cnt] *= 2;
        }
        // Stage 2 weights 5 values at a time: bands 0–4 here, bands 5–9 below.
        bits.pack(quantizeWeighted(temp, 0,
                                      weights, 0,
                                      Tables.stage2LowCodebook, 64, 5), 6);
        
        bits.pack(quantizeWeighted(temp, 5,
                            weights, 5,
                            Tables.stage2HighCodebook, 64, 5), 6);
        
        // Undoes the 512 scaling.
        for (int cnt = 0; cnt < numBands; cnt++) {
            temp[cnt] *= 0.0019531;
        }
        
        // convert shape quant error to full value
        for (int i = 0; i < numBands; ++i) {
            temp[i] = freqs[i] - temp[i];
        }
    }

    /**
     * Decodes a frame's values from the bitstream.
     * @param      freqs         array to decode into
     * @param      numBands      the number of bands to decode
     * @param      bits          the bitstream to read from
     * @precondition  <code>freqs.length >= numBands</code>
     */
    public final void prepareFrame(float[] freqs, int numBands,
                                   BitReader bits) {
        for (int i = 0; i < numBands; i++) {
            // The same 0.25·(i+1) baseline that encodeFrame subtracts.
            freqs[i] = 0.25f * i + 0.25f;
        }
        unquantize(freqs, Tables.stage1Codebook, bits,
                                 0.0039062F, 10, 0);

        unquantize(freqs,
                                 Tables.stage2LowCodebook, bits, 0.0019531F, 5, 0);

        unquantize(freqs,
                                 Tables.stage2HighCodebook, bits, 0.0019531F, 5, 5);
    }
}
