package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A buffer of codec bits: the encoder packs a block of frames into it and writes it out; the
 * decoder reads the bits back, most significant bit first. SampleReader reads them from a stream.
 */
public class BitReader {
    private byte[] data = new byte[64];
    private int written;
    private int read;

    /** Appends the low nbits bits of value, the highest first. */
    public void pack(int value, int nbits) {
        for (int i = nbits - 1; i >= 0; i--) {
            // Grows by doubling only when the next bit falls past the end. A full 64-byte buffer
            // becomes 128 bytes at bit 512.
            if ((written >> 3) == data.length)
                data = Arrays.copyOf(data, data.length * 2);
            if (((value >> i) & 1) != 0)
                data[written >> 3] |= 0x80 >> (written & 7);
            written++;
        }
    }

    /** Reads n bits as an unsigned number; of more than 32 bits only the last 32 are kept. */
    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++)
            value = (value << 1) | nextBit();
        return value;
    }

    protected int nextBit() {
        // Reading past what was packed throws instead of returning zero bits.
        if (read >= written)
            throw new GameFormatException("voice frame ends early");
        int bit = (data[read >> 3] >> (7 - (read & 7))) & 1;
        read++;
        return bit;
    }

    /** Pads the packed bits to a whole byte, so the next block starts on a byte, writes them out
     * and empties the buffer. */
    public void flushBlock(OutputStream out) throws IOException {
        // Rounds up to whole bytes: 13 bits write 2 bytes, and the 3 pad bits are zero.
        out.write(data, 0, (written + 7) >> 3);
        Arrays.fill(data, (byte) 0);
        written = 0;
        read = 0;
    }
}
