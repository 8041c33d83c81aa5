package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.igoweb.go.Rules;

/**
 * A game tree with its current node. Every change is fired as a NodeEdit whose source is the node
 * it concerns (for kind 7 the node that was current before), so a copy made with
 * Delegate(Delegate) can follow the tree by applying the edits.
 */
public class Delegate extends AdRegistry
{
    public final GameNode root;
    private GameNode current;
    /**
     * Maps every id in the tree to its node; cutNode takes out the ids of the whole subtree it
     * removes.
     */
    private final HashMap nodes = new HashMap();
    private int nextId;
    private GameNode lastMade;

    /** A tree of one empty root (id 0). */
    public Delegate()
    {   root = current = newNode(-1, null);
    }

    /** A new game: a root holding the rules. */
    public Delegate(Rules rules)
    {   this();
        root.props.add(new NodeProperty(0, rules));
    }

    /** A copy with the same node ids and current node. */
    public Delegate(Delegate source)
    {   root = copy(source.root, null);
        // Set after the copy, so ids freed by cuts in the source are not handed out again here.
        nextId = source.nextId;
        // Looked up by id, because the copy holds new node objects.
        current = getNode(source.current.id);
    }

    /**
     * Keeps ids, the same property objects and the active index. Fires no edits.
     */
    private GameNode copy(GameNode from, GameNode parent)
    {   GameNode n = newNode(from.id, parent);
        n.props.addAll(from.props);
        n.active = from.active;
        for (Iterator i = from.children.iterator(); i.hasNext();)
            n.children.add(copy((GameNode) i.next(), n));
        return n;
    }

    private GameNode newNode(int id, GameNode parent)
    {   if (id < 0) id = nextId;
        nextId = Math.max(nextId, id + 1);
        GameNode n = new GameNode(this, id, parent);
        nodes.put(Integer.valueOf(id), n);
        return n;
    }

    public GameNode getCurrentNode() { return current; }

    /** Makes the node current and its line the active one. */
    public void setCurrentNode(GameNode node)
    {   for (GameNode n = node; n.parent != null; n = n.parent)
            n.parent.active = n.parent.children.indexOf(n);
        GameNode old = current;
        current = node;
        // The id is the new current node's, and applyEdit acts on that id.
        dispatch(new NodeEdit(old, node.id, 7, Integer.valueOf(node.id)));
    }

    public GameNode getNode(int id) { return (GameNode) nodes.get(Integer.valueOf(id)); }

    public GameNode.NodeIterator iterator() { return new GameNode.NodeIterator(root); }

    /** Adds a new last child to the node. */
    public GameNode addNode(GameNode parent) { return add(parent, -1, -1); }

    private GameNode add(GameNode parent, int id, int index)
    {   GameNode child = newNode(id, parent);
        // An index of -1 or one past the end appends.
        if (index < 0 || index > parent.children.size()) index = parent.children.size();
        parent.children.add(index, child);
        // Kept so that an edit with node id -1 can address the node made last.
        lastMade = child;
        // Carries the child's id and index, so a copy makes the same id at the same place.
        dispatch(new NodeEdit(parent, parent.id, 5, new int[] {child.id, index}));
        return child;
    }

    /** Adds the property to the current node. */
    public void addProperty(NodeProperty p) { addProperty(current, p); }

    void addProperty(GameNode node, NodeProperty p)
    {   node.props.add(p);
        dispatch(new NodeEdit(node, node.id, 0, p));
    }

    void removeProperty(GameNode node, NodeProperty p)
    {   if (node.props.remove(p)) dispatch(new NodeEdit(node, node.id, 1, p));
    }

    /** Takes the node and its subtree out of the tree; a current node inside moves to the parent. */
    public void cutNode(GameNode node)
    {   GameNode parent = node.parent;
        parent.children.remove(node);
        boolean holdsCurrent = false;
        for (GameNode.NodeIterator i = new GameNode.NodeIterator(node); i.hasNext();) {
            GameNode n = i.nextNode();
            nodes.remove(Integer.valueOf(n.id));
            holdsCurrent |= n == current;
        }
        // Fired before current moves, so a copy cuts first and then gets the kind 7 edit.
        dispatch(new NodeEdit(node, node.id, 2, null));
        if (holdsCurrent) setCurrentNode(parent);
    }

    /** Adds a copy of the node and its subtree (from any tree) as a child of the current node. */
    public GameNode pasteNode(GameNode node)
    {   return paste(node, current);
    }

    private GameNode paste(GameNode from, GameNode parent)
    {   GameNode n = addNode(parent);
        for (Iterator i = from.props.iterator(); i.hasNext();) addProperty(n, (NodeProperty) i.next());
        for (Iterator i = from.children.iterator(); i.hasNext();) paste((GameNode) i.next(), n);
        return n;
    }

    void moveChild(GameNode parent, int step)
    {   int from = Math.min(parent.active, parent.children.size() - 1), to = from + step;
        if (from < 0 || to < 0 || to >= parent.children.size()) return;
        moveChild(parent, from, to);
    }

    private void moveChild(GameNode parent, int from, int to)
    {   parent.children.add(to, parent.children.remove(from));
        // The moved child stays the active one.
        parent.active = to;
        dispatch(new NodeEdit(parent, parent.id, 3, new int[] {from, to}));
    }

    /**
     * The node of the move at the point: for an occupied point the last one on the way back to the
     * root, for an empty one the next one on the current line. Null if there is none.
     */
    public GameNode findMoveNode(Point2 p, boolean pointIsEmpty)
    {   for (GameNode n = pointIsEmpty ? current.getActiveChild() : current; n != null;
             n = pointIsEmpty ? n.getActiveChild() : n.parent) {
            NodeProperty move = n.getProperty(14);
            if (move != null && p.equals(move.getPoint())) return n;
        }
        return null;
    }

    /** Applies an edit fired by another tree or received from the server. */
    protected void applyEdit(NodeEdit e)
    {   GameNode n = e.nodeId == -1 ? lastMade : getNode(e.nodeId);
        switch (e.kind) {
            case 0: addProperty(n, (NodeProperty) e.detail); break;
            case 1: removeProperty(n, (NodeProperty) e.detail); break;
            case 2: cutNode(n); break;
            case 3: moveChild(n, ((int[]) e.detail)[0], ((int[]) e.detail)[1]); break;
            case 5: add(n, ((int[]) e.detail)[0], ((int[]) e.detail)[1]); break;
            case 7: setCurrentNode(n); break;
            default: throw new IllegalArgumentException("Edit " + e.kind);
        }
    }
}
