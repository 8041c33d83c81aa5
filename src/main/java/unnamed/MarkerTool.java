package unnamed;

import java.util.HashSet;

/**
 * A set of markers: the markers of the items a ToolPanel waits for, or the ids of the nodes a
 * game window has shown.
 */
public class MarkerTool extends HashSet {
    /** Marks the id; true when it was not marked yet. */
    public boolean markVisited(int id) {
        // Ids compare by value, so a second mark of 7 returns false.
        return add(new Integer(id));
    }
}
