package unnamed;

import java.util.HashSet;

/**
 * The markers of the items a ToolPanel waits for; a game window marks the nodes it has shown.
 */
public class MarkerTool extends HashSet {
    /** Marks the node id as visited; true if it was not marked before. */
    public boolean markVisited(int id) {
        return add(Integer.valueOf(id));
    }
}
