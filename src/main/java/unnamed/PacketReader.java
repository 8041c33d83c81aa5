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
        // read() returns -1 at a clean end between frames, which becomes null. readUnsignedByte
        // would throw EOFException.
        int hi = in.read();
        if (hi < 0)
            return null;
        // The length counts the whole frame, header included. For example, length 20 leaves 12
        // body bytes.
        int length = (hi << 8) | in.readUnsignedByte();
        // Fewer than 8 cannot hold the header and would give a negative body size.
        if (length < 8)
            throw new IOException("bad frame length " + length);
        short type = in.readShort();
        int channel = in.readInt();
        byte[] body = new byte[length - 8];
        // Blocks until the whole body has arrived, and throws EOFException if the stream ends
        // first.
        in.readFully(body);
        return new PacketReader(type, channel, body);
    }

    /** A fresh stream over the body. */
    public DataInputStream getBody() {
        // Each call reads from the start. The array is shared, not copied.
        return new DataInputStream(new ByteArrayInputStream(body));
    }

    /**
     * Reads one message of a recording's stream (MessagePacket) after its type byte: 1 a move
     * (s32 ms, u8 colour, u8 x, u8 y; 255 255 is a pass), 2 a comment (s32 ms, UTF text), 0 the
     * end (s32 the recording's length in ms).
     */
    public static Object read(DataInputStream in, byte type, int version) throws IOException {
        // Every message kind, the end included, starts with the s32 time, so it is read before the
        // switch.
        long time = in.readInt();
        switch (type) {
            case 0:
                return new Message(time, null);
            case 1:
                // All three bytes are always read. Only x decides a pass, so y is ignored when x
                // is 255.
                int colour = in.readUnsignedByte(), x = in.readUnsignedByte(), y = in.readUnsignedByte();
                return new Message(time, new NodeProperty(14, colour, x == 255 ? Point2.NONE : Point2.of(x, y)));
            case 2:
                return new Message(time, new NodeProperty(24, in.readUTF()));
            default:
                throw new IOException("unknown message " + type);
        }
    }

    /** A message of a recording: a move or a comment (a node property), or the end (null). */
    public static class Message {
        /** When it came, in ms from the recording's start. */
        public final long time;
        public final NodeProperty property;

        public Message(long time, NodeProperty property) {
            this.time = time;
            this.property = property;
        }
    }
}
