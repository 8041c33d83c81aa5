package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bits of an encoded voice stream. The stream is a row of blocks, each starting on a
 * byte boundary (see AudioFormats); the stream ends cleanly only between blocks.
 */
public class SampleReader extends BitReader {
    private final InputStream in;
    private int current;
    private int bitsLeft;
    /** A byte read ahead by atEnd, or NONE. */
    private int pending = NONE;
    /**
     * -2 differs from -1, which read returns at the end of the stream.
     */
    private static final int NONE = -2;

    public SampleReader(InputStream in) {
        this.in = in;
    }

    protected int nextBit() {
        if (bitsLeft == 0) {
            // Bytes come through nextByte so a byte read ahead by atEnd is used first.
            current = nextByte();
            // A block cut short is a format error, unlike an end between blocks.
            if (current < 0)
                throw new GameFormatException("voice data ends inside a block");
            bitsLeft = 8;
        }
        bitsLeft--;
        // Bits come out most significant first.
        return (current >> bitsLeft) & 1;
    }

    private int nextByte() {
        int b = pending;
        // The look-ahead is cleared before returning, so it is used once.
        pending = NONE;
        if (b != NONE)
            return b;
        try {
            return in.read();
        }
        catch (IOException ex) {
            throw new GameFormatException(ex.toString());
        }
    }

    /** Drops the unread bits of the last byte: the next block starts on the next byte. */
    public void nextBlock() {
        // The next nextBit reads a fresh byte.
        bitsLeft = 0;
    }

    /** Whether the input ends here, where a block would start. */
    public boolean atEnd() {
        if (pending == NONE)
            pending = nextByte();
        return pending < 0;
    }
}
