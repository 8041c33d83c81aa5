package unnamed;

/**
 * A stream the server feeds on a channel of its own (a recorded game being replayed): its
 * messages go to its listeners as events. The controller shows it when it opens (event 15).
 */
public class Packet extends Openable {
    protected final int bufSize;
    protected final long timeout;
    protected final PacketSink summary;

    public Packet(Connection conn, int bufSize, long timeout, PacketSink summary) {
        super(conn, summary.target);
        this.bufSize = bufSize;
        this.timeout = timeout;
        this.summary = summary;
    }

    /** Hands one decoded message to the listeners as an event of the kind. */
    public void send(int kind, Object message) {
        fire(kind, message);
    }
}
