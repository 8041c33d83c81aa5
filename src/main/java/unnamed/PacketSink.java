package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A game summary read from a stream: s16 flags (the result), s64 time, s32 target (the id the
 * server opens the game under), u8 status (bit 0 over, 1 private, 2 highlighted, 3 white to move),
 * s16 count and s16 total (the observers, and of them the user's buddies), then one user for each
 * move kind whose bit is in the required mask, in index order. Subclasses keep the users.
 */
public abstract class PacketSink {
    /** Reads users without a connection (BoardSummary.read). */
    public static final ValueReader valueReader = new ValueReader() {
        // Name first, then its details. This reader needs no connection.
        public NameValidator readValue(DataInputStream in) throws IOException {
            NameValidator user = new NameValidator(in.readUTF());
            user.readDetails(in);
            return user;
        }
    };

    private final int flags;
    public final long timestamp;
    public final int target;
    private final int status;
    private final int count;
    private final int total;

    public PacketSink(DataInputStream in, int requireMask, ValueReader reader) throws IOException {
        // Read as a signed s16, so results can be negative.
        flags = in.readShort();
        timestamp = in.readLong();
        target = in.readInt();
        status = in.readUnsignedByte();
        // Both counts are signed s16, like the flags.
        count = in.readShort();
        total = in.readShort();
        // Users follow in Move index order, only for kinds whose bit is in requireMask. A mask
        // that differs from the sender's puts the stream out of step.
        for (int i = 0; i < Move.count(); i++) {
            Move move = Move.at(i);
            if ((requireMask & (1 << move.index)) != 0)
                setValue(move, reader.readValue(in));
        }
    }

    public int getFlags() {
        return flags;
    }

    /** The result: half points, positive when black won, or a special end (see Messages.formatResult). */
    public int getResult() {
        // The same value as getFlags.
        return flags;
    }

    public Date getTime() {
        // A new Date on each call.
        return new Date(timestamp);
    }

    public boolean isOver() { return (status & 1) != 0; }
    public boolean isPrivate() { return (status & 2) != 0; }
    public boolean isHighlighted() { return (status & 4) != 0; }
    public int getCount() { return count; }
    public int getTotal() { return total; }

    /** The side to move in a game still played, or null. */
    public Move getSideToMove() {
        // Once over, the answer is null whatever bit 3 holds. Otherwise bit 3 set gives primaryA,
        // and clear gives secondaryA.
        return isOver() ? null : (status & 8) != 0 ? MoveKind.primaryA : MoveKind.secondaryA;
    }

    public abstract NodeType getType();

    public abstract NameValidator getValue(Move move);

    public abstract void setValue(Move move, NameValidator value);

    /** The place of the named user, or null. */
    public Move findKind(String name) {
        for (int i = 0; i < Move.count(); i++) {
            // Kinds the type does not allow are skipped without calling getValue.
            NameValidator value = getType().allows(Move.at(i)) ? getValue(Move.at(i)) : null;
            // The first match in index order wins. A null name never matches.
            if (value != null && value.name.equals(name))
                return Move.at(i);
        }
        return null;
    }

    public abstract String toText(Messages messages);

    public abstract boolean isStandard();
}
