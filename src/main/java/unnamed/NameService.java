package unnamed;

/**
 * Names of the owners of list items, for the messages that name them.
 */
public class NameService {
    private static final NameService instance = new NameService();

    public static NameService getInstance() {
        return instance;
    }

    public String nameOf(Object owner) {
        return String.valueOf(owner);
    }
}
