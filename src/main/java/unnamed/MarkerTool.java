package unnamed;

import java.util.HashSet;

/**
 * The markers of the items a ToolPanel waits for.
 */
public class MarkerTool extends HashSet {
}
