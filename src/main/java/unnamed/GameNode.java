package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.igoweb.go.Rules;

/**
 * A node of a game tree: its properties and its children. Changes go through the tree that holds
 * the node, which fires them as NodeEdits.
 */
public class GameNode
{
    /**
     * Unique among the ids this class is given; readExtra and sendEdits refer to nodes by it.
     */
    public final int id;
    public GameNode parent;
    final Delegate tree;
    /**
     * Order is the variation order; active indexes into it.
     */
    final ArrayList children = new ArrayList();
    final ArrayList props = new ArrayList();
    /** The child on the line last visited. */
    int active;

    GameNode(Delegate tree, int id, GameNode parent)
    {   this.tree = tree;
        this.id = id;
        this.parent = parent;
    }

    public int getChildCount() { return children.size(); }

    /** The chat style its comment is shown in when it is not the current node: dimmed (ChatPanel). */
    public int getStyle() { return 2; }

    public GameNode getChild(int i) { return (GameNode) children.get(i); }

    public List getChildren() { return Collections.unmodifiableList(children); }

    /** The child on the current line, or null for a leaf. */
    public GameNode getActiveChild()
    {   return children.isEmpty() ? null : getChild(Math.min(active, children.size() - 1));
    }

    /** Moves the active child step places among its siblings. */
    public void moveVariation(int step)
    {   tree.moveChild(this, step);
    }

    /** The first property of the type, or null. */
    public NodeProperty getProperty(int type)
    {   for (Iterator i = props.iterator(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            if (p.type == type) return p;
        }
        return null;
    }

    /** The property of the type at the point, or null. */
    public NodeProperty findProperty(int type, Point2 point)
    {   for (Iterator i = props.iterator(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            // The point must not be null; a property whose data is not a point never matches.
            if (p.type == type && point.equals(p.getData())) return p;
        }
        return null;
    }

    public Iterator properties()
    {   return Collections.unmodifiableList(props).iterator();
    }

    public boolean hasProperty(NodeProperty p) { return props.contains(p); }

    public void addProperty(NodeProperty p) { tree.addProperty(this, p); }

    public void removeProperty(NodeProperty p) { tree.removeProperty(this, p); }

    public void removeProperties(int type)
    {   NodeProperty p;
        while ((p = getProperty(type)) != null) removeProperty(p);
    }

    /**
     * False for a property the node can't take beside the ones it has: the rules off the root, a
     * second move, name, comment or move number, or a second point property of one type at one
     * point.
     */
    public boolean accepts(NodeProperty p)
    {   if (p.type == 0 && parent != null) return false;
        // Point properties other than moves (14) may repeat by type, once per point: two marks of
        // one type on different points are both accepted.
        if (p.getData() instanceof Point2 && p.type != 14) return findProperty(p.type, p.getPoint()) == null;
        // Type 27 may repeat; the root of a game's tree holds one per player tag.
        return getProperty(p.type) == null || p.type == 27;
    }

    /** The number of the last move on the line to this node; a move-number property sets it. */
    public int getMoveNumber()
    {   NodeProperty number = getProperty(26);
        if (number != null) return number.getIntValue();
        int n = parent == null ? 0 : parent.getMoveNumber();
        // Only a node with a move (14) adds one: parent at 5, a move here gives 6, a node of marks
        // only stays at 5.
        return getProperty(14) == null ? n : n + 1;
    }

    /** The rules kept in the root. */
    public Rules getRules()
    {   GameNode root = this;
        while (root.parent != null) root = root.parent;
        // The root must hold a rules property (type 0), or this throws NullPointerException.
        return root.getProperty(0).getRules();
    }

    /**
     * Shows the dead-stone marks (type 23) to be added and removed on the position and counts the
     * score again; the node itself is not changed.
     */
    public void applyChanges(Game game, List add, List remove)
    {   for (Iterator i = remove.iterator(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            if (p.type == 23) game.setDead(p.getPoint(), false);
        }
        // Additions run after removals, so a point in both lists ends up dead.
        for (Iterator i = add.iterator(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            if (p.type == 23) game.setDead(p.getPoint(), true);
        }
        game.score();
    }

    /** Walks a tree from a node down, parents before children. */
    public static class NodeIterator implements Iterator
    {   private final ArrayList stack = new ArrayList();

        public NodeIterator(GameNode start)
        {   stack.add(start);
        }

        public boolean hasNext() { return !stack.isEmpty(); }

        public GameNode nextNode()
        {   GameNode n = (GameNode) stack.remove(stack.size() - 1);
            // Pushed last to first so the first child pops next: depth first, first variation
            // before later ones.
            for (int i = n.children.size() - 1; i >= 0; i--) stack.add(n.children.get(i));
            return n;
        }

        public Object next() { return nextNode(); }
    }
}
