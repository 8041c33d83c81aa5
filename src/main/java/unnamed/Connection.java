package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A connection to the game server: the transport that a subclass drives (connect, the two
 * streams, closing), and what the server's objects share over it: the objects by channel id
 * (registry), the list items by id, the two name lists, one user record per name, the local
 * user, and sending frames.
 */
public abstract class Connection implements ItemReader {
    /** Channel id (Integer) to the Openable that gets that channel's messages. */
    public final Map registry = new HashMap();
    /** Item id (Integer) to the list item. */
    public final Map itemsById = new HashMap();
    /** Two lists of user names that decide on requests and proposals for the user. */
    public final Set[] nameLists = { new HashSet(), new HashSet() };
    private final Map users = new HashMap();
    private NameValidator localUser;

    /** Opens the connection; returns null, or a text that says why it failed. */
    public abstract String connect();

    public abstract void disconnect();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    /** Ends the sending side only; where that cannot be done, the whole connection. */
    public void halfClose() {
        disconnect();
    }

    /** Reads a user record and returns the one instance kept for that name, updated. */
    public NameValidator readName(DataInput in) throws IOException {
        // Updates the shared instance in place, so every holder of it sees the new details.
        NameValidator user = getName(in.readUTF());
        user.readDetails(in);
        return user;
    }

    /** The one instance kept for the name (made when the name is new). */
    public NameValidator getName(String name) {
        // Locked so two threads asking for a new name get the same instance.
        synchronized (users) {
            NameValidator user = (NameValidator) users.get(name);
            if (user == null)
                users.put(name, user = new NameValidator(name));
            return user;
        }
    }

    public NameValidator getLocalName() {
        return localUser;
    }

    void setLocalName(NameValidator user) {
        localUser = user;
    }

    /** Sends one frame. A failed write closes the connection, which ends the session. */
    public void send(PacketWriter out) {
        // finish runs outside the lock. Only the write is serialized, so frames from different
        // threads don't interleave.
        out.finish();
        synchronized (this) {
            OutputStream stream = getOutputStream();
            // With no stream the frame is dropped silently.
            if (stream == null)
                return;
            try {
                stream.write(out.getData(), 0, out.size());
                stream.flush();
            } catch (IOException e) {
                // The exception is not rethrown; the disconnect is the only sign of the failure.
                disconnect();
            }
        }
    }
}
