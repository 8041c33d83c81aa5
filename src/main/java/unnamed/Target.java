package unnamed;

import java.util.List;

/**
 * A node of a proposal's tree, as a FolderItem keeps and sends it: a type, child nodes, an
 * optional user key, and the packet it was last sent in.
 */
public abstract class Target {
    public abstract NodeType getType();

    /** Whether any child carries a user key. */
    public abstract boolean isKeyed();

    public abstract List getChildren();

    public abstract Target getChild(int index);

    /**
     * isKeyed asks about the children, not about this node's own key.
     */
    public abstract NameValidator getKey();

    public abstract void addKey(NameValidator key);

    /** The packet stored at the index (0: the last one sent), or null. */
    public abstract PacketWriter getPacket(int index);

    /** Writes this node into the packet and keeps it as packet 0. */
    public abstract void setPacket(PacketWriter packet);
}
