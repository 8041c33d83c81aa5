package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stream the server feeds on a channel of its own (a recorded game being replayed): the
 * messages of each STREAM frame go to its listeners as events. The controller shows it when it
 * opens (event 15).
 */
public abstract class Packet extends Openable {
    /** Server to client on the stream's channel: messages of the stream. */
    public static final short STREAM = -27;
    /** The summary of the game streamed; its target is the stream's channel. */
    public final PacketSink summary;

    /** The buffer size and timeout are the caller's; the frames arrive whole, so neither is kept. */
    public Packet(Connection conn, int bufSize, long timeout, PacketSink summary) {
        // The channel is the summary's target, so STREAM frames for this game reach this object.
        super(conn, summary.target);
        this.summary = summary;
    }

    public void handleMessage(short cmd, DataInputStream in) throws IOException {
        // The subclass decodes STREAM frames. Every other command, such as joined or left, gets
        // Openable's handling.
        if (cmd == STREAM)
            readMessages(in);
        else
            super.handleMessage(cmd, in);
    }

    /** Decodes the messages of a STREAM frame. */
    public abstract void readMessages(DataInputStream in) throws IOException;

    /** Hands one decoded message to the listeners as an event of the kind. */
    public void send(int kind, Object message) {
        // Nothing goes to the server here. The message only reaches the listeners.
        fire(kind, message);
    }
}
