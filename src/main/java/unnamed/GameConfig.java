package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/** A copy of a game tree that can be written out as the edits that build it. */
public class GameConfig extends Delegate
{
    public GameConfig(Delegate source)
    {   super(source);
    }

    /**
     * The edits that build this tree on a tree holding only a root: the root's properties, then
     * each node (parents first) with its properties, and last the choice of the current node.
     */
    public ArrayList getEdits()
    {   ArrayList edits = new ArrayList();
        for (GameNode.NodeIterator i = iterator(); i.hasNext();) {
            GameNode n = i.nextNode();
            if (n.parent != null)
                edits.add(new NodeEdit(n.parent.id, 5,
                    new int[] {n.id, n.parent.getChildren().indexOf(n)}));
            for (Iterator j = n.properties(); j.hasNext();) edits.add(new NodeEdit(n.id, 0, j.next()));
        }
        edits.add(new NodeEdit(getCurrentNode().id, 7));
        return edits;
    }
}
