package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A request waiting for the user's answer (events 94 and 121). The answer goes to the server
 * once. It is the configuration of the request panel that shows it (RequestTask): its level, its
 * accepting action, and the game or proposal it is about, which the panel lists.
 */
public class PendingRequest extends ToolConfig implements ListenerRegistry {
    /** Client to server: the answer to a request (s32 number, bool yes). */
    public static final short ANSWER = 12;

    public final Request request;
    public final boolean urgent;
    private final Connection conn;
    private boolean answered;

    public PendingRequest(Connection conn, Request request, boolean urgent) {
        // The panel's level is the request's level.
        super(request.getLevel());
        this.conn = conn;
        this.request = request;
        this.urgent = urgent;
    }

    /** Refuses the request. */
    public void cancel() {
        answer(false);
    }

    /** Accepts the request. */
    public void complete() {
        answer(true);
    }

    /** The request panel's button accepts. */
    public void perform() {
        complete();
    }

    private void answer(boolean yes) {
        // The answer goes out once. The first of cancel, complete or perform decides it, and later
        // calls do nothing.
        if (answered)
            return;
        answered = true;
        // A session frame on channel 0. Body: s32 request number, bool yes.
        PacketWriter out = new PacketWriter(ANSWER);
        out.writeInt(request.number);
        out.writeBoolean(yes);
        conn.send(out);
    }

    public void register(ItemMenu menu) {
    }

    public void unregister(ItemMenu menu) {
    }

    /** The game or proposal the request is about, when the client knows it. */
    public Map getItems() {
        // A new map on each call, keyed by the item id. It is empty when the client does not know
        // the item.
        Map items = new HashMap();
        Object item = conn.itemsById.get(new Integer(request.item));
        if (item != null)
            items.put(new Integer(request.item), item);
        return items;
    }
}
