/*
 * Checks that a NodeView built on a Delegate mirrors that tree through node adds, property edits,
 * a variation move, and a cut and paste. It also checks that while paused the view holds its last
 * current node and catches up once resumed. shape flattens a tree into one list, so two trees can
 * be compared with a single equals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;

import org.igoweb.go.Rules;
import org.junit.jupiter.api.Test;

class DelegateTest {
    /** Ids, properties and child counts of the tree, parents first. */
    static ArrayList shape(Delegate tree) {
        // Each node adds its id, then every property, then its child count, in the iterator's
        // order. The current node's id ends the list, so equal lists also mean the same position.
        ArrayList list = new ArrayList();
        for (GameNode.NodeIterator i = tree.iterator(); i.hasNext();) {
            GameNode n = i.nextNode();
            list.add(n.id);
            for (Iterator j = n.properties(); j.hasNext();) list.add(j.next());
            list.add(n.getChildCount());
        }
        list.add(tree.getCurrentNode().id);
        return list;
    }

    @Test
    void viewFollowsEditsOfItsTree() {
        Delegate tree = new Delegate(new Rules(9));
        NodeView view = new NodeView(tree);
        GameNode a = tree.addNode(tree.root);
        a.addProperty(new NodeProperty(14, 0, Point2.of(2, 2)));
        tree.setCurrentNode(a);
        tree.addNode(a).addProperty(new NodeProperty(24, (Object) "reply"));
        GameNode b = tree.addNode(tree.root);
        b.addProperty(new NodeProperty(14, 0, Point2.of(6, 6)));
        tree.setCurrentNode(b);
        // Moving the root's last-made variation by -1 is expected to put b, added second, in front
        // of a.
        tree.root.moveVariation(-1);
        assertSame(b, tree.root.getChild(0));
        tree.cutNode(a);
        GameNode copy = tree.pasteNode(a);
        assertEquals(a.getChild(0).getProperty(24), copy.getChild(0).getProperty(24));
        // The paste lands under b, the current node, so the copy is one level below b and carries
        // move number 2.
        assertSame(b, copy.parent);
        assertEquals(2, copy.getMoveNumber());
        assertEquals(shape(tree), shape(view));

        // Setting the current node on the view itself throws IllegalStateException; the test
        // expects the view to change only by following its tree.
        assertThrows(IllegalStateException.class, () -> view.setCurrentNode(view.root));
        view.setPaused(true);
        tree.setCurrentNode(copy.getChild(0));
        // While paused, the view keeps b as current even though the tree has moved two levels on.
        assertEquals(b.id, view.getCurrentNode().id);
        view.setPaused(false);
        assertEquals(shape(tree), shape(view));
    }
}
