package unnamed;

/**
 * A view of another {@link Delegate} that can be paused. While paused, it
 * keeps the node it had; when resumed, it moves to the current version of
 * that node.
 */
public class NodeView extends Delegate implements GameListener {
    private Delegate delegate;
    /**
     * A non-null pending node means the view is paused.
     */
    private GameNode pending;
    /**
     * False during construction and while handleEvent runs. Only then, or while paused, is setCurrentNode
     * allowed.
     */
    private boolean ready;
    
    public NodeView(Delegate delegate) {
        super(delegate);
        this.delegate = delegate;
        delegate.addListener(this);
        ready = true;
    }
    
    public void setPaused(boolean p) {
        if (p) {
            // Pausing again keeps the node captured first.
            if (pending == null) pending = delegate.getCurrentNode();
        } else {
            if (pending != null) {
                // On resume, the node with the same id is looked up, giving its current version.
                super.setCurrentNode(getNode(pending.id));
                pending = null;
            }
        }
    }

    public void setCurrentNode(GameNode item) {
        // An outside setCurrentNode throws unless the view is paused or inside handleEvent.
        if (pending == null && ready) throw new IllegalStateException();
        super.setCurrentNode(item);
    }
    
    public void onEvent(GameEvent e) {
        ready = false;
        // While paused, kind 7 only moves the pending node. Every other event, including kind 7
        // when not paused, must be a NodeEdit.
        if (e.kind == 7 && pending != null) {
            pending = delegate.getCurrentNode();
        } else {
            applyEdit((NodeEdit) e);
        }
        ready = true;
    }
}
