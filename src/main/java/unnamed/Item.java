package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An entry of a server list (a game or a proposal), built from its creation stream: the header
 * (UTF title, u8 move, u8 view mode, s16 flags, u8 owner type, u8 key move, s32 marker), the
 * subclass's part, and the body (s16 n, then n times a user and a UTF label). FileItem also reads
 * the slots (s16 n, then n users: the users in the item). The item registers under its id and
 * gets its channel's messages through readPacket. Its events go to its listeners.
 */
public abstract class Item extends Openable implements Comparable {
    /** Client to server on the item's channel: a flag (16), delete (17). */
    public static final short FLAG = 16, DELETE = 17;
    /** Flag bits. */
    public static final int HIDDEN = 1, SHOW_SIZE = 2, SHOW_DATE = 4, RESTRICTED = 8;

    public final Connection connection;
    public final NodeType type;
    public NodeType owner;
    public int marker;
    private String title;
    private Move move;
    private ViewMode viewMode;
    private int flags;
    private Move key;
    private final ArrayList children = new ArrayList();
    private final HashMap slotMap = new HashMap();

    public Item(Connection connection, NodeType type, int id, DataInputStream in) throws IOException {
        super(connection, id);
        this.connection = connection;
        this.type = type;
        // Header, then body, in stream order; the item is registered only after both are read, so
        // a failed read leaves it out of both maps.
        readHeader(in);
        readBody(in);
        connection.itemsById.put(new Integer(id), this);
        connection.registry.put(new Integer(id), this);
    }

    public void readHeader(DataInputStream in) throws IOException {
        title = in.readUTF();
        move = Move.at(in.readUnsignedByte());
        viewMode = ViewMode.ofIndex(in.readUnsignedByte());
        // Read as a signed short.
        flags = in.readShort();
        owner = NodeType.byIndex(in.readUnsignedByte());
        key = Move.at(in.readUnsignedByte());
        marker = in.readInt();
    }

    public void readBody(DataInputStream in) throws IOException {
        children.clear();
        // A count of 0 or less reads no entries; each entry is a user, then its UTF label.
        for (int n = in.readShort(); n > 0; n--)
            children.add(new NodeEntry(connection.readName(in), in.readUTF()));
    }

    /** Reads the users in the item; true if the local user is one of them. */
    public boolean readSlots(DataInputStream in) throws IOException {
        slotMap.clear();
        // Users are kept by name, so a repeated name keeps the last one read.
        for (int n = in.readShort(); n > 0; n--) {
            NameValidator user = connection.readName(in);
            slotMap.put(user.name, user);
        }
        // Matched by name; with no local user the key looked up is null.
        return slotMap.get(connection.getLocalName() == null ? null : connection.getLocalName().name) != null;
    }

    public void handleMessage(short cmd, DataInputStream in) throws IOException {
        readPacket(cmd, in);
    }

    /** The item's messages; subclasses handle theirs and pass the rest here. */
    public void readPacket(short cmd, DataInputStream in) throws IOException {
        super.handleMessage(cmd, in);
    }

    public PacketWriter createPacket(short type) {
        return new PacketWriter(type, id);
    }

    /** Local events. */
    public void sendValue(int kind, Object detail) { fire(kind, detail); }
    public void sendMessage(int kind, Object detail) { fire(kind, detail); }
    public void notifyChange(int kind) { fire(kind); }
    public void sendCode(int kind) { fire(kind); }

    public void sendFlag(short bit, boolean on) {
        // The local flags change at once, without waiting for the server.
        flags = on ? flags | bit : flags & ~bit;
        PacketWriter out = createPacket(FLAG);
        // The bit goes as a short, then the state as a boolean.
        out.writeShort(bit);
        out.writeBoolean(on);
        connection.send(out);
    }

    public void setHidden(boolean on) { sendFlag((short) HIDDEN, on); }
    public void setShowSize(boolean on) { sendFlag((short) SHOW_SIZE, on); }
    public void setShowDate(boolean on) { sendFlag((short) SHOW_DATE, on); }
    public int getFlags() { return flags; }
    public boolean isHidden() { return (flags & HIDDEN) != 0; }
    public boolean isShowSize() { return (flags & SHOW_SIZE) != 0; }
    public boolean isShowDate() { return (flags & SHOW_DATE) != 0; }
    public boolean isRestricted() { return (flags & RESTRICTED) != 0; }

    public Move getKey() { return key; }
    public Move getMove() { return move; }
    public ViewMode getViewMode() { return viewMode; }
    public String getDisplayName() { return title; }
    /** The title as the server gave it. */
    public String getTitle() { return title; }
    public boolean isAttached() { return isJoined(); }

    public List getChildren() { return children; }

    /** When the item began, in milliseconds, where it knows (0 otherwise). */
    public long getTime() { return 0; }

    /** Items sort by time (the lists' "by time" order). */
    public int compareTo(Object o) {
        // Unless getTime is overridden every item reports 0, so all compare equal.
        return Long.compare(getTime(), ((Item) o).getTime());
    }

    /** The name the lists sort by. */
    public String toString() {
        return getDisplayName();
    }

    public NodeEntry entryAt(int index) {
        // An index past the end gives null.
        return index < children.size() ? (NodeEntry) children.get(index) : null;
    }

    /** The user in the place of the move, or null. */
    public NameValidator getSlotName(Move move) {
        NodeEntry entry = entryAt(move.index);
        return entry == null ? null : entry.key;
    }

    /** The local user's place, or null. */
    public Move getCurrentMove() {
        for (int i = 0; i < children.size(); i++)
            if (((NodeEntry) children.get(i)).key == connection.getLocalName())
                return Move.at(i);
        return null;
    }

    /** The users in the item, by name. */
    public Map getSlotMap() { return slotMap; }

    /** The users in their places, by name. */
    public HashMap getNamedSlots() {
        HashMap named = new HashMap();
        for (Iterator i = children.iterator(); i.hasNext();) {
            NodeEntry entry = (NodeEntry) i.next();
            // Places without a user are skipped; a repeated name keeps the last place's user.
            if (entry.key != null)
                named.put(entry.key.name, entry.key);
        }
        return named;
    }

    public void removeKey(NameValidator user) {
        for (Iterator i = children.iterator(); i.hasNext();)
            if (((NodeEntry) i.next()).key == user)
                i.remove();
    }

    /** Drops what was read about the users. */
    public void release() {
        // Only the slots are cleared; the places read by readBody stay.
        slotMap.clear();
    }

    public void close() {
        leave();
    }

    public void delete() {
        // Only asks the server; nothing is removed locally here.
        connection.send(createPacket(DELETE));
    }

    public void accept() {
        // Sent as an ANSWER packet, not on the item's channel, so the id goes in the body,
        // followed by true for acceptance.
        PacketWriter out = new PacketWriter(PendingRequest.ANSWER);
        out.writeInt(id);
        out.writeBoolean(true);
        connection.send(out);
    }
}
