package unnamed;

/**
 * Reads the operand of the in-band code that OpcodeReader hands to its owner (code 9).
 */
public interface OpcodeHandler {
    /**
     * Called once code 9 has been read. It takes its operand from in and returns it.
     */
    int readParams(BitReader in);
}
