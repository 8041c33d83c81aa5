package unnamed;

/**
 * Names of the owners of list items (their node types), for the messages that name them.
 */
public class NameService {
    private static final NameService instance = new NameService();

    public static NameService getInstance() {
        return instance;
    }

    /** The description of the owner's type. */
    public String nameOf(Object owner) {
        // The text id is the base plus the type's index: index 2 reads -1388380727. An owner that
        // is not a NodeType throws ClassCastException.
        return StringTable.getString(-1388380729 + ((NodeType) owner).index);
    }
}
