package unnamed;

/**
 * A request waiting for the user's answer (event 94). The answer goes to the server once.
 */
public class PendingRequest {
    /** Client to server: the answer to a request (s32 id, bool yes). */
    public static final short ANSWER = 12;

    public final Request request;
    public final boolean urgent;
    private final Connection conn;
    private boolean answered;

    public PendingRequest(Connection conn, Request request, boolean urgent) {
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

    private void answer(boolean yes) {
        if (answered)
            return;
        answered = true;
        PacketWriter out = new PacketWriter(ANSWER);
        out.writeInt(request.id);
        out.writeBoolean(yes);
        conn.send(out);
    }
}
