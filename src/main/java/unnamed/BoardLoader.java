package unnamed;

import java.util.Collection;

/**
 * Sets a board state to a node of a record: the position after its moves, and its marks and
 * labels.
 */
public class BoardLoader
{
    /**
     * @param node the node to show, or null for the record's current node
     * @param toEnd go on from there along the current line to its last node
     * @param dead the stones to show dead, or null for the node's dead-stone marks
     */
    public BoardLoader(BoardState state, SgfDocument record, boolean toEnd, GameNode node,
        Collection dead)
    {   if (node == null) node = record.tree.getCurrentNode();
        while (toEnd && node.getActiveChild() != null) node = node.getActiveChild();
        // refresh must follow load, or the state keeps the stones of the previously loaded node.
        state.game.load(node);
        state.refresh();
        state.setMarks(node, dead);
    }
}
