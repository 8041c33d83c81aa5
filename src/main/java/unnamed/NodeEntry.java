package unnamed;

/**
 * One entry of a list item (Item.getChildren()): a user and the label of that user's place.
 */
public class NodeEntry {
    public final NameValidator key;
    public final String label;

    public NodeEntry(NameValidator key, String label) {
        this.key = key;
        this.label = label;
    }
}
