package unnamed;

/**
 * How one intersection is shown: its colour, the view flags (0x002 label, 0x004/0x008/0x010 the
 * marks of types 20/21/15, 0x080 dead), the label, and edges, the grid piece StoneIcon uses (0-8
 * corner/edge/centre pieces row by row, 9 a star point).
 */
public class BoardPoint
{
    /**
     * 3 * row piece + column piece, each 0 for the first line, 1 between, 2 for the last. Star
     * points give 9 instead.
     */
    public final int edges;
    private final int color;
    private final int flags;
    private final String label;

    public BoardPoint(int color, int flags, String label, int edges)
    {   this.color = color;
        this.flags = flags;
        this.label = label;
        this.edges = edges;
    }

    public int getColor() { return color; }

    public int getFlags() { return flags; }

    public String getLabel() { return label; }
}
