/*
 * Holds scaling parameters read from a BitReader. readParams sets decay to e^(±0.25·n) from a sign
 * bit and a 5-bit n, picks ratio from SCALE_TABLE, and returns 0.
 */
package unnamed;

public class ScaleParams implements OpcodeHandler {
    public final static float[] SCALE_TABLE = {
        0.25F, 0.315F, 0.397F, 0.500F
    };

    private float decay;
    private float ratio;
    private float gainLow;
    private float gainHigh;

    public ScaleParams() {
        decay = 1.0F;
        ratio = 0.5F;
        gainLow = 1.0F;
        gainHigh = 1.0F;
    }

    public int readParams(BitReader reader) {
        float sign;
        sign = (reader.readBits(1) == 0) ? 1.0F : -1.0F;
        // E.g. sign bit 1 and n = 4 give e^-1 ≈ 0.368.
        decay = (float)Math.exp(0.250 * sign * reader.readBits(5));
        // Two bits index the four table entries exactly.
        ratio = SCALE_TABLE[reader.readBits(2)];
        return 0;
    }
}
