package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One incoming frame of the wire format (see stubs/server/GameServer.java), read whole from the
 * stream however the bytes arrive.
 */
public class PacketReader {
    public final short type;
    public final int channel;
    private final byte[] body;

    private PacketReader(short type, int channel, byte[] body) {
        this.type = type;
        this.channel = channel;
        this.body = body;
    }

    /**
     * Reads the next frame, waiting until all of it has arrived. Returns null when the stream ends
     * between frames; a stream that ends inside a frame throws EOFException.
     */
    public static PacketReader readFrame(DataInputStream in) throws IOException {
        int hi = in.read();
        if (hi < 0)
            return null;
        int length = (hi << 8) | in.readUnsignedByte();
        if (length < 8)
            throw new IOException("bad frame length " + length);
        short type = in.readShort();
        int channel = in.readInt();
        byte[] body = new byte[length - 8];
        in.readFully(body);
        return new PacketReader(type, channel, body);
    }

    /** A fresh stream over the body. */
    public DataInputStream getBody() {
        return new DataInputStream(new ByteArrayInputStream(body));
    }
}
