package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A game summary read from a stream: s16 flags (the result), s64 time, s32 target (the id the
 * server opens the game under), then one user for each move kind whose bit is in the required
 * mask, in index order. Subclasses keep the users.
 */
public abstract class PacketSink {
    /** Reads users without a connection (GameNode2.read). */
    public static final ValueReader valueReader = new ValueReader() {
        public NameValidator readValue(DataInputStream in) throws IOException {
            NameValidator user = new NameValidator(in.readUTF());
            user.readDetails(in);
            return user;
        }
    };

    private final int flags;
    public final long timestamp;
    public final int target;

    public PacketSink(DataInputStream in, int requireMask, ValueReader reader) throws IOException {
        flags = in.readShort();
        timestamp = in.readLong();
        target = in.readInt();
        for (int i = 0; i < Move.count(); i++) {
            Move move = Move.at(i);
            if ((requireMask & (1 << move.index)) != 0)
                setValue(move, reader.readValue(in));
        }
    }

    public int getFlags() {
        return flags;
    }

    public abstract NodeType getType();

    public abstract NameValidator getValue(Move move);

    public abstract void setValue(Move move, NameValidator value);

    public abstract Move findKind(String name);

    public abstract String toText(Messages messages);

    public abstract boolean isStandard();
}
