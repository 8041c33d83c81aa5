package unnamed;

/**
 * A copied node with its whole subtree, taken when the copy is made, so later edits of the window
 * it came from don't change it.
 */
public class NodeCopy {
    /** The copy of the node; its children are the copies of the node's children. */
    public final GameNode node;
    /** The panel the node was copied from. */
    public final BasePanel source;

    public NodeCopy(GameNode original, BasePanel source) {
        // The subtree is copied here, at construction, into a new Delegate.
        this.node = new Delegate().pasteNode(original);
        this.source = source;
    }
}
