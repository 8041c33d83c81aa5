package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A game proposal as its room lists it: a FolderItem whose nodes are game set-ups
 * (DeserializedNode). After the base header and the root node its stream has a UTF note. Its
 * first place (MEMBERS) holds the user who proposes. Joined, it is answered through its editor
 * (ProposalPanel): sendGame sends a node (61), and the server answers with the game made of it
 * (-56) or a message (-35, a UTF text).
 */
public class GroupItem extends FolderItem {
    private String note;

    public GroupItem(Connection conn, int id, DataInputStream in) throws IOException {
        super(conn, id, in);
    }

    public void readHeader(DataInputStream in) throws IOException {
        // The note follows the base header in the stream, so it must be read after it.
        super.readHeader(in);
        note = in.readUTF();
    }

    public Target readItem(DataInputStream in, ItemReader reader) throws IOException {
        return new DeserializedNode(in, reader);
    }

    /** A copy of the node, so that keys added to it leave the stored node as it was. */
    public Target wrapNode(Target node) {
        // The node must be a DeserializedNode; the copy is made of it.
        return new DeserializedNode((DeserializedNode) node);
    }

    public String readString(DataInputStream in) throws IOException {
        // Strings in this item's stream are UTF.
        return in.readUTF();
    }

    /** Sends the node as this user's answer (61) or as the proposal itself. */
    public boolean sendGame(short code, Target node) {
        // Returns attachNode's result.
        return attachNode(code, node);
    }

    public Target getRootGame() {
        return getRootNode();
    }

    public String getNote() {
        return note;
    }

    public DeserializedNode getDetails() {
        return (DeserializedNode) getRootNode();
    }

    /** The user in the place of the move, or null. */
    public NameValidator getSlot(Move move) {
        return getSlotName(move);
    }
}
