package unnamed;

/**
 * An edit of a game tree, as a Delegate fires it and as it is sent to or received from the
 * server. Kinds: 0 add the property in detail, 1 remove it, 2 cut the node, 3 move the node's
 * active child by the Integer step in detail, 5 add a child (detail int[]{child id, index}, -1
 * for the next free id or the end), 7 make the node current. Node id -1 means the node made by
 * the edit before.
 */
public class NodeEdit extends GameEvent
{
    public final int nodeId;

    public NodeEdit(int nodeId, int kind)
    {   this(nodeId, kind, null);
    }

    public NodeEdit(int nodeId, int kind, Object detail)
    {   this(Integer.valueOf(nodeId), nodeId, kind, detail);
    }

    /** An edit fired by a tree; the source is the node it concerns. */
    public NodeEdit(Object source, int nodeId, int kind, Object detail)
    {   super(source, kind, detail);
        this.nodeId = nodeId;
    }
}
