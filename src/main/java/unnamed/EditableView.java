package unnamed;

/** A view whose typed-in changes reach the game tree only when they are committed. */
public interface EditableView {
    /** Writes what was typed into the tree. */
    void commitEdits();
}
