package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The logged-in session as the windows see it. Its events (kinds 86 logged in, 87 ended, 106 the
 * login cookie, and the server's notices) go first to the one listener set with setListener (the
 * ClientWindowController), then to the listeners added to getListeners(). Its event source is
 * this context.
 */
public abstract class AppContext extends AdRegistry {
    /** Client to server: a sync mark (2), open a stored game (11), stored messages read (19), log out (20). */
    public static final short SYNC = 2, OPEN = 11, MAIL_DONE = 19, LOGOUT = 20;
    /** Client to server: make a room (7); server to client: whether it was made (-11: event 123 or 124). */
    public static final short CREATE = 7, CREATE_REPLY = -11;
    /** Client to server: the entries of a time range (8), delete an entry (9), ask a user for a game (21). */
    public static final short RANGE = 8, DELETE_ENTRY = 9, ASK = 21;
    /** Server to client: what the server keeps for the user and its requests (see UserStore in stubs/server). */
    public static final short ENTRIES = -12, ENTRY_GONE = -13, MAIL = -14, REQUEST = -15, OFFER = -23,
        LISTS = -25;
    /** Server to client: a stored game's summary (-16), a recording opened on the summary's target (-26). */
    public static final short RECORD = -16, MATCH = -26;

    /** Item id (Integer) to the list that asked to open it. */
    public final Map openers = new HashMap();
    /** Values kept for the session by the windows, under keys of their own. */
    public final Map properties = new HashMap();
    /** The panel the session shows on events 112 and 113; set by what fills it. */
    protected JComponent panel;
    GameListeners helper;
    private GameListener listener;
    protected final TaskQueue queue;
    /**
     * Sync mark (Integer) to the task waiting for its echo. The map is ordered so that syncDone
     * can take every mark up to one.
     */
    private final TreeMap tasks = new TreeMap();
    /** The user's entries that the server has listed, by time (Long). */
    private final TreeMap entries = new TreeMap();
    /**
     * The last mark handed out. Marks start at 1 and go up by one.
     */
    private int syncCount;

    protected AppContext(TaskQueue queue) {
        this.queue = queue;
    }

    public abstract Connection getConnection();

    /** Ends the session: the server is told, and event 87 follows when the connection closes. */
    public abstract void disconnect();

    public void setListener(GameListener l) {
        listener = l;
    }

    /** The listeners that hear every session event after the controller. */
    public AdRegistry getListeners() {
        return this;
    }

    public void fire(int kind, Object detail) {
        fire(createEvent(kind, detail));
    }

    /** Hands an event, whatever its source, to the controller and the listeners. */
    public void fire(GameEvent event) {
        // The controller hears every event before the other listeners.
        if (listener != null)
            listener.onEvent(event);
        dispatch(event);
    }

    /**
     * Runs the task on the Swing thread after the tasks given before it: the queue's worker hands
     * each task over and waits for it, so the queue holds what the Swing thread has not yet run.
     */
    public void invokeLater(final Runnable task) {
        // The worker waits until the Swing thread has run each task, so tasks run one at a time in
        // the order they were posted.
        queue.postTask(new Runnable() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (InvocationTargetException e) {
                    // A task that throws is reported, and the tasks after it still run.
                    e.getCause().printStackTrace();
                } catch (InterruptedException e) {
                    // The task may still run later on the Swing thread. The worker's interrupt
                    // status is set again.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * Runs the task once the server has answered everything sent before it: a sync mark goes to
     * the server, whose echo (in sendSync order) runs the tasks up to it.
     */
    public void addTask(Runnable task) {
        Integer mark = new Integer(++syncCount);
        // The task is stored before its mark is sent, so the echo always finds it.
        tasks.put(mark, task);
        PacketWriter out = new PacketWriter(SYNC);
        out.writeInt(mark.intValue());
        getConnection().send(out);
    }

    /** Runs the tasks whose mark the server has echoed. */
    protected void syncDone(int mark) {
        // The due tasks are copied and removed before any of them runs. A task that calls addTask
        // gets a later mark, which this echo does not run.
        ArrayList due = new ArrayList(tasks.headMap(new Integer(mark), true).values());
        tasks.headMap(new Integer(mark), true).clear();
        for (Iterator i = due.iterator(); i.hasNext();)
            ((Runnable) i.next()).run();
    }

    public NameValidator getUser() {
        return getConnection().getLocalName();
    }

    /** The name list i of the user (see Connection.nameLists). */
    public Set getList(int i) {
        return getConnection().nameLists[i];
    }

    /** Adds the name to the user's name list i. */
    public void setOption(int i, String name) {
        // Changes only the local set; nothing is sent to the server.
        getList(i).add(name);
    }

    /** Removes the name from the user's name list i. */
    public void clearOption(int i, String name) {
        getList(i).remove(name);
    }

    /** Asks the server to make a room: UTF name ; UTF title ; UTF description ; bool private ; bool listed. */
    public void createRoom(String name, String title, String text, boolean hidden, boolean listed) {
        PacketWriter out = new PacketWriter(CREATE);
        out.writeUTF(name);
        out.writeUTF(title);
        out.writeUTF(text);
        out.writeBoolean(hidden);
        out.writeBoolean(listed);
        getConnection().send(out);
    }

    /** The room that lists the game, or null. */
    public EventAction getRoom(Item game) {
        // The first room whose items hold the game is returned.
        for (Iterator i = getConnection().registry.values().iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof EventAction && ((EventAction) o).getItems().containsValue(game))
                return (EventAction) o;
        }
        return null;
    }

    public JComponent getPanel() {
        return panel;
    }

    /** Asks the server to open a stored game. */
    public void openStoredGame(int target) {
        PacketWriter out = new PacketWriter(OPEN);
        out.writeInt(target);
        getConnection().send(out);
    }

    public TreeMap getEntries() {
        return entries;
    }

    /** Asks the server for the user's entries from the time up to the other (event 112 follows). */
    public void loadRange(long from, long to) {
        PacketWriter out = new PacketWriter(RANGE);
        out.writeLong(from);
        out.writeLong(to);
        getConnection().send(out);
    }

    /** Asks the server to delete the entry of the time (event 113 follows). */
    public void deleteEntry(long time) {
        PacketWriter out = new PacketWriter(DELETE_ENTRY);
        out.writeLong(time);
        getConnection().send(out);
    }

    /** Sends an announcement (10: UTF text); the server tells every user. */
    public void announce(String text) {
        PacketWriter out = new PacketWriter((short) 10);
        out.writeUTF(text);
        getConnection().send(out);
    }

    /** Asks the named user for a game; the server puts it to that user as a request. */
    public void ask(String name) {
        PacketWriter out = new PacketWriter(ASK);
        out.writeUTF(name);
        getConnection().send(out);
    }

    /** The account whose entries AccessList holds: the user's name. */
    public Object getAccount() {
        return getUser().name;
    }

    /**
     * The session messages of what the server keeps for the user: entries (112, 113), stored
     * messages (100), requests (94, 121), the user's name lists, a stored game (104) and its
     * recording (120; the server then opens it on its channel). Others are skipped.
     */
    protected void readStored(short type, DataInputStream in) throws IOException {
        Connection conn = getConnection();
        switch (type) {
            case ENTRIES:
                // Entries from `from` up to but not including `to` are replaced; an entry at
                // exactly `to` stays unless it is listed again.
                long from = in.readLong(), to = in.readLong();
                entries.subMap(new Long(from), new Long(to)).clear();
                // The count is a signed short, so a negative count reads no entries.
                for (int n = in.readShort(); n > 0; n--) {
                    Entry e = new Entry(in.readLong(), in.readUTF(), in.readBoolean());
                    // The flag after each entry marks one the user owns.
                    if (in.readBoolean())
                        AccessList.add(e.time, getAccount());
                    entries.put(new Long(e.time), e);
                }
                fire(112, null);
                break;
            case ENTRY_GONE:
                // Event 113 fires even when no entry of that time was held.
                entries.remove(new Long(in.readLong()));
                fire(113, null);
                break;
            case MAIL:
                ArrayList mail = new ArrayList();
                for (int n = in.readShort(); n > 0; n--)
                    mail.add(new LogEntry(in.readLong(), conn.readName(in), in.readUTF()));
                fire(100, mail);
                break;
            case REQUEST:
            case OFFER:
                // Wire order: int number, name, short level, boolean urgent (request only), UTF
                // text, int.
                int number = in.readInt();
                String asker = conn.readName(in).name;
                int level = in.readShort();
                // Because of &&, an offer reads no urgent byte, which keeps the stream in step.
                boolean urgent = type == REQUEST && in.readBoolean();
                Request r = new Request(asker, number, level, in.readUTF(), in.readInt());
                if (type == OFFER)
                    fire(121, r);
                else
                    fire(94, new PendingRequest(conn, r, urgent));
                break;
            case LISTS:
                // The index is an unsigned byte (0 to 255) and must be within nameLists. The set
                // is refilled in place, so whoever holds it sees the new names.
                Set list = conn.nameLists[in.readUnsignedByte()];
                list.clear();
                for (int n = in.readShort(); n > 0; n--)
                    list.add(in.readUTF());
                break;
            case RECORD:
                fire(104, BoardSummary.read(in));
                break;
            case MATCH:
                Packet match = new MessagePacket(conn, 0, 0, BoardSummary.read(in));
                // Registered under its own id before event 120 fires.
                conn.registry.put(new Integer(match.id), match);
                fire(120, match);
                break;
            // Other types leave the stream unread.
            default:
                break;
        }
    }

    /** Tells the server that the stored messages shown (event 100) may be cleared. */
    public void clearMail() {
        getConnection().send(new PacketWriter(MAIL_DONE));
    }
}
