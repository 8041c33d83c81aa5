package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The session over one connection. start() connects and logs in on the session's own thread,
 * which then reads whole frames; each frame is handed to the Swing thread through the queue and
 * routed there: channel 0 to this context's handlers, any other channel to the object registered
 * under it. Frames that nothing handles are skipped. Event 87 ends the session exactly once.
 */
public class GameContext extends AppContext implements Runnable {
    /** Client to server: log in. */
    public static final short LOGIN = 1;
    /** Server to client: logged in, closed (with a message), a sync mark echoed. */
    public static final short LOGIN_OK = -1, CLOSE = -2, SYNC_DONE = -4, ROOM = -5;

    private final String user;
    private final String password;
    private final short clientType;
    private final long cookie;
    private final Connection conn;
    private volatile boolean closing;
    private String closeMessage;
    private boolean ended;
    private ObservedObjects rooms;

    public GameContext(String user, String password, short clientType, long cookie,
                       TaskQueue queue, Connection conn) {
        super(queue);
        this.user = user;
        this.password = password;
        this.clientType = clientType;
        this.cookie = cookie;
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }

    /** The list of the server's rooms, or null when the server has none. */
    public ObservedObjects getRooms() {
        return rooms;
    }

    public void start() {
        new Thread(this, "session " + user).start();
    }

    /** The session thread: connect, log in, then read frames until the connection ends. */
    public void run() {
        String error = conn.connect();
        if (error != null) {
            post(null, error);
            return;
        }
        PacketWriter out = new PacketWriter(LOGIN);
        out.writeUTF(user);
        out.writeBoolean(password != null);
        if (password != null)
            out.writeUTF(password);
        out.writeShort(clientType);
        out.writeLong(cookie);
        conn.send(out);
        String ending = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
            PacketReader frame;
            while ((frame = PacketReader.readFrame(in)) != null)
                post(frame, null);
        } catch (IOException e) {
            if (!closing)
                ending = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        post(null, ending);
    }

    /** Hands a frame, or the end of the session (frame null), to the Swing thread. */
    private void post(final PacketReader frame, final String ending) {
        invokeLater(new Runnable() {
            public void run() {
                if (frame == null)
                    end(ending);
                else
                    route(frame);
            }
        });
    }

    private void route(PacketReader frame) {
        if (ended)
            return;
        try {
            if (frame.channel == 0) {
                handleMessage(frame.type, frame.getBody());
            } else {
                Openable target = (Openable) conn.registry.get(new Integer(frame.channel));
                if (target != null)
                    target.handleMessage(frame.type, frame.getBody());
            }
        } catch (IOException e) {
            // A body shorter than its message needs: the frame is dropped.
            System.err.println("Bad message " + frame.type + ": " + e);
        } catch (RuntimeException e) {
            // A fault in handling the message is reported (105).
            fire(105, e);
        }
    }

    /** The session's own messages (channel 0). */
    protected void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
            case LOGIN_OK:
                conn.setLocalName(conn.readName(in));
                fire(106, new Long(in.readLong()));
                if (in.available() > 0) {
                    int list = in.readInt();
                    rooms = new ObservedObjects(conn, list, list);
                }
                fire(86, null);
                break;
            case CLOSE:
                String text = in.readUTF();
                closeMessage = text.length() == 0 ? null : text;
                break;
            case SYNC_DONE:
                syncDone(in.readInt());
                break;
            case CREATE_REPLY:
                fire(in.readBoolean() ? 123 : 124, null);
                break;
            case ROOM:
                int id = in.readInt();
                String name = in.readUTF();
                EventAction room = (EventAction) conn.registry.get(new Integer(id));
                if (room == null) {
                    room = new EventAction(conn, id, name);
                    room.addListener(new GameListener() {
                        public void onEvent(GameEvent e) {
                            // The room's join opens its view (15); its new items are watched (96).
                            if (e.kind == 15)
                                fire(e);
                            else if (e.kind == 57)
                                fire(96, e.detail);
                        }
                    });
                }
                room.setDetails(name, in.readUnsignedByte());
                break;
            case Openable.CHAT_LINE:
                NameValidator sender = conn.readName(in);
                NameValidator other = conn.readName(in);
                String line = in.readUTF();
                int flags = in.readUnsignedByte();
                fire(88, new ChatMessage(sender == conn.getLocalName() ? other : sender,
                    new ChatLine(sender, (flags & 1) != 0, (flags & 2) != 0, line)));
                break;
            case Openable.NOTICE:
                int kind = in.readShort();
                fire(kind, in.readUTF());
                break;
            default:
                readStored(type, in);
                break;
        }
    }

    private void end(String error) {
        if (ended)
            return;
        ended = true;
        closing = true;
        conn.disconnect();
        fire(87, closeMessage != null ? closeMessage : error);
        queue.stop();
    }

    public void disconnect() {
        if (ended || closing)
            return;
        closing = true;
        conn.send(new PacketWriter(LOGOUT));
        conn.halfClose();
    }
}
