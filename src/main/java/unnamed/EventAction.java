package unnamed;

/**
 * A room-like object of the server: it has a name, is joined to be shown (event 15 opens its
 * view) and is a chat target.
 */
public class EventAction extends Openable {
    private final String name;

    public EventAction(Connection conn, int id, String name) {
        super(conn, id);
        this.name = name;
        conn.registry.put(new Integer(id), this);
    }

    public String getName() {
        return name;
    }

    /** Applied on behalf of a window (event 90): the object is opened for it. */
    public void apply(Object target) {
        start();
    }
}
