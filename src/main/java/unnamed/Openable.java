package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An object on the server that the client addresses by its id (its channel in the wire format):
 * it is joined and left, and it is a chat target. Its messages arrive through handleMessage on
 * the Swing thread and go to its listeners as events: 15 joined, 16 left, 17 a chat line, 26 an
 * ad, 28 to the front, and a notice's own kind.
 */
public class Openable extends AdRegistry {
    /** Client to server: join (3), leave (4), a chat line (5), a line posted again (18). */
    public static final short JOIN = 3, LEAVE = 4, CHAT = 5, APPLY = 18;
    /** Server to client: a notice (-3), joined (-6), left (-7), a chat line (-10), an ad (-22). */
    public static final short NOTICE = -3, JOINED = -6, LEFT = -7, CHAT_LINE = -10, AD = -22;

    public final Connection conn;
    public final int id;
    private boolean joined;
    private boolean opening;
    private boolean privileged;

    public Openable(Connection conn, int id) {
        this.conn = conn;
        this.id = id;
    }

    public void handleMessage(short cmd, DataInputStream in) throws IOException {
        switch (cmd) {
            case JOINED:
                // The privilege byte may be absent. A JOINED frame with no bytes left means not
                // privileged.
                privileged = in.available() > 0 && in.readBoolean();
                // Fires event 15 with no detail.
                setJoined(null);
                break;
            case LEFT:
                // Clears both flags, so a later join starts from a clean state.
                joined = false;
                opening = false;
                fire(16);
                break;
            case CHAT_LINE:
                // Body: the sender, a UTF text, then a flag byte. Bits 0 and 1 go to ChatLine in
                // that order.
                NameValidator sender = conn.readName(in);
                String text = in.readUTF();
                int flags = in.readUnsignedByte();
                fire(17, new ChatLine(sender, (flags & 1) != 0, (flags & 2) != 0, text));
                break;
            case NOTICE:
                // The notice's s16 kind is used as the event kind itself. It shares its number
                // space with 15, 16, 17, 26 and 28.
                int kind = in.readShort();
                fire(kind, in.readUTF());
                break;
            case AD:
                // u8 slot ; s32 ad id ; the image to the end: the banners (AdBanner) read the rest.
                fire(26, new Object[] {Byte.valueOf(in.readByte()), in});
                break;
            default:
                // Messages this object does not know are skipped.
                break;
        }
    }

    /** Records the join and tells the listeners (15, with the detail). */
    public void setJoined(Object detail) {
        joined = true;
        opening = false;
        fire(15, detail);
    }

    public boolean isJoined() { return joined; }

    public void join() {
        // Opening stays true until JOINED, LEFT or reset clears it.
        opening = true;
        conn.send(new PacketWriter(JOIN, id));
    }

    public void leave() {
        // Only sends the request. The joined flag stays set until the server's LEFT arrives.
        conn.send(new PacketWriter(LEAVE, id));
    }

    /** Forgets the join, as after the server dropped it. */
    public void reset() {
        joined = false;
        opening = false;
    }

    /**
     * start and isOpen are the same as join and isJoined.
     */
    public void start() { join(); }
    public boolean isOpen() { return joined; }
    public boolean isOpening() { return opening; }
    public void toFront() { fire(28); }

    /** The listener hears this object's events (ItemMenu attaches itself so). */
    public void attach(GameListener l) { addListener(l); }
    public void detach(GameListener l) { removeListener(l); }
    public boolean hasListeners() { return hasListener(); }

    /** Whether the local user holds a privilege here, as the server said on the join. */
    public boolean isPrivileged() { return privileged; }

    /** Sends a chat line, or a command line when command is set. */
    public void sendText(String text, boolean command) {
        // Body: bool command, then the UTF text.
        PacketWriter out = new PacketWriter(CHAT, id);
        out.writeBoolean(command);
        out.writeUTF(text);
        conn.send(out);
    }

    /** Sends a line of the output history back, to be posted as its sender's (OutputPanel). */
    public void applyLine(String sender, String text) {
        // Body: UTF sender, then UTF text.
        PacketWriter out = new PacketWriter(APPLY, id);
        out.writeUTF(sender);
        out.writeUTF(text);
        conn.send(out);
    }
}
