package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One outgoing frame of the wire format (see stubs/server/GameServer.java): an 8-byte header
 * (u16 length, s16 type, s32 channel) and the body written through the DataOutput-style methods.
 * The connection fills in the length when it sends the frame.
 */
public class PacketWriter extends ByteArrayOutputStream {
    /**
     * Wraps this stream, so writeUTF's bytes land in buf after the header.
     */
    private final DataOutputStream data = new DataOutputStream(this);

    /** A session-level frame, on channel 0. */
    public PacketWriter(short type) {
        this(type, 0);
    }

    public PacketWriter(short type, int channel) {
        // A placeholder length. finish overwrites it once the body is complete.
        writeShort(0);
        writeShort(type);
        writeInt(channel);
    }

    public short getType() {
        // Read back from header bytes 2 and 3, big-endian.
        return (short) (((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
    }

    /** The frame bytes; the first size() of them are the frame. */
    public byte[] getData() {
        // The internal array, not a copy. It may be longer than size(), and bytes past size() are
        // not part of the frame.
        return buf;
    }

    /** Sets the length field to the frame's size. */
    void finish() {
        // The length field is u16, so header plus body may be at most 65535 bytes.
        if (count > 0xffff)
            throw new IllegalStateException("frame too long: " + count);
        buf[0] = (byte) (count >> 8);
        buf[1] = (byte) count;
    }

    public void writeBoolean(boolean v) { write(v ? 1 : 0); }
    /**
     * write(int) keeps the low 8 bits, so the high byte goes first (big-endian).
     */
    public void writeShort(int v) { write(v >> 8); write(v); }
    public void writeInt(int v) { writeShort(v >> 16); writeShort(v); }
    public void writeLong(long v) { writeInt((int) (v >> 32)); writeInt((int) v); }

    public void writeUTF(String s) {
        try {
            // Writes a u16 byte count and then the modified UTF-8 bytes.
            data.writeUTF(s);
        } catch (IOException e) {
            // A string over 65535 bytes in modified UTF-8 cannot be framed.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
