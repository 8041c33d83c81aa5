package unnamed;

import java.util.Map;

/**
 * A container of list items that lists register with to hear of its items (events 57, 58, 59).
 */
public interface ListenerRegistry {
    void register(ItemMenu menu);

    /**
     * After this the menu hears nothing more of this container's items.
     */
    void unregister(ItemMenu menu);

    /** The items, by id. */
    Map getItems();
}
