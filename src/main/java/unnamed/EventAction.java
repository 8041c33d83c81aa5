package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A room of the server: it has a name, is listed by the room list (ObservedObjects) with its state,
 * is joined to be shown (event 15 opens its view) and is a chat target. While joined it holds the
 * games and proposals listed in it (ITEM, ITEM_GONE) and tells the lists registered with it of
 * each one added (57), removed (58) or changed (59).
 */
public class EventAction extends Openable implements ListenerRegistry {
    /** Server to client on the room's channel: an item (-8), an item gone (-9). */
    public static final short ITEM = -8, ITEM_GONE = -9;
    /** State bits: closed, private, moderated (only privileged users' lines reach everyone). */
    public static final int CLOSED = 1, PRIVATE = 2, MODERATED = 4;
    /**
     * setState drops any bit outside these; acceptsState lets a caller check first. For example,
     * state 9 (8 | CLOSED) is not accepted.
     */
    private static final int KNOWN_STATES = CLOSED | PRIVATE | MODERATED;

    static {
        // Loads GameType, which registers the game types that items name by index.
        if (GameType.ROOT.index < 0)
            throw new IllegalStateException();
    }

    private String name;
    private int state;
    private int users;
    private int games;
    private final Map items = new LinkedHashMap();
    private final ArrayList menus = new ArrayList();

    public EventAction(Connection conn, int id, String name) {
        super(conn, id);
        this.name = name;
        // Items are registered in the same registry and leave it again in drop.
        conn.registry.put(new Integer(id), this);
    }

    public String getName() {
        return name;
    }

    /** The name the lists show. */
    public String getLabel() {
        return name;
    }

    public String toString() {
        return getLabel();
    }

    /** Sets what the server tells of the room (ROOM). */
    public void setDetails(String name, int state) {
        this.name = name;
        this.state = state;
    }

    /** Whether this client knows every bit of the state. */
    public boolean acceptsState(byte state) {
        return (state & ~KNOWN_STATES) == 0;
    }

    /** The room list's entry: the users and games in the room, and its state. */
    public void setState(short users, short games, byte state) {
        this.users = users;
        this.games = games;
        this.state = state & KNOWN_STATES;
    }

    public int getUserCount() { return users; }
    public int getGameCount() { return games; }
    public boolean isClosed() { return (state & CLOSED) != 0; }

    /** Applied on behalf of a window (event 90): the room is opened for it. */
    public void apply(Object target) {
        start();
    }

    public void handleMessage(short cmd, DataInputStream in) throws IOException {
        switch (cmd) {
            case ITEM:
                // The layout is kind byte, int id, type byte, then the item's own data.
                int kind = in.readUnsignedByte();
                Integer id = new Integer(in.readInt());
                NodeType type = NodeType.byIndex(in.readUnsignedByte());
                Item item = (Item) items.get(id);
                // A known id is read again in place and reported as changed (59). Otherwise kind 0
                // makes a GameState, any other kind a GroupItem.
                if (item != null) {
                    item.readHeader(in);
                    item.readBody(in);
                    fire(59, item);
                } else {
                    item = kind == 0 ? (Item) new GameState(conn, type, id.intValue(), in)
                        : new GroupItem(conn, id.intValue(), in);
                    items.put(id, item);
                    fire(57, item);
                }
                break;
            case ITEM_GONE:
                drop((Item) items.get(new Integer(in.readInt())));
                break;
            case LEFT:
                // Iterates over a copy, because drop removes from items.
                for (Iterator i = new ArrayList(items.values()).iterator(); i.hasNext();)
                    drop((Item) i.next());
                // Every item is dropped before the superclass handles the leave.
                super.handleMessage(cmd, in);
                break;
            default:
                super.handleMessage(cmd, in);
        }
    }

    private void drop(Item item) {
        // ITEM_GONE for an id not held is ignored.
        if (item == null)
            return;
        Integer id = new Integer(item.id);
        items.remove(id);
        conn.registry.remove(id);
        conn.itemsById.remove(id);
        // The room's lists hear 58 before the item fires 22 to its own listeners.
        fire(58, item);
        item.fire(22);
    }

    public void register(ItemMenu menu) {
        // Ignores a menu already registered, so it is never added as a listener twice.
        if (!menus.contains(menu)) {
            menus.add(menu);
            addListener(menu);
        }
    }

    public void unregister(ItemMenu menu) {
        if (menus.remove(menu))
            removeListener(menu);
    }

    /** The games and proposals in the room, by id. */
    public Map getItems() {
        // The live map. It keeps the order items first arrived in, and a changed item keeps its
        // place.
        return items;
    }
}
