package unnamed;

/**
 * The kinds of games and proposals, registered in NodeType by the index they have on the wire
 * (SINGLE 1, TRIPLE 2, QUINTUPLE 3 and PAIR 6 are read by BoardSummary). Their masks name the seats
 * each kind requires; their flag bits tell the game kinds apart (NodeType.isActive, isFree...).
 */
public final class GameType
{
    /**
     * Seat bits for the masks; ROOT's mask of 0 requires no seat.
     */
    private static final int OWNER = 1 << 1, WHITE = 1 << 2, WHITE_2 = 1 << 3, BLACK = 1 << 4,
        BLACK_2 = 1 << 5;

    /**
     * NodeType's own flag bits, so NodeType's tests read them as set here; 0 gives a kind none of
     * them.
     */
    private static final int ACTIVE = NodeType.ACTIVE, FREE_BIT = NodeType.FREE, REVIEW = NodeType.REVIEW,
        RESTRICTED = NodeType.RESTRICTED;
    public static final NodeType SINGLE = type(1, OWNER, REVIEW);
    public static final NodeType TRIPLE = type(2, OWNER | WHITE | BLACK, REVIEW);
    public static final NodeType QUINTUPLE = type(3, OWNER | WHITE | WHITE_2 | BLACK | BLACK_2, REVIEW);
    public static final NodeType FREE = type(4, WHITE | BLACK, ACTIVE | FREE_BIT);
    public static final NodeType RENGO = type(5, OWNER | WHITE | WHITE_2 | BLACK | BLACK_2, ACTIVE);
    public static final NodeType PAIR = type(6, WHITE | WHITE_2 | BLACK | BLACK_2, ACTIVE);
    public static final NodeType RANKED = type(7, WHITE | BLACK, ACTIVE | RESTRICTED);
    public static final NodeType TEACHING = type(8, OWNER | WHITE | BLACK, REVIEW);
    public static final NodeType ROOT = type(9, 0, 0);
    public static final NodeType INITIAL = type(10, WHITE | BLACK, 0);
    public static final NodeType PLAIN = type(11, WHITE | BLACK, 0);
    public static final NodeType FALLBACK = type(12, WHITE | BLACK, 0);
    public static final NodeType LINKED = type(13, WHITE | BLACK, 0);
    public static final NodeType FIXED = type(14, WHITE | BLACK, 0);
    public static final NodeType OPEN = type(15, WHITE | BLACK, 0);
    private GameType() {}

    /**
     * The same mask goes into both seat arguments; the fifth argument is always 0 and the last
     * null for these kinds.
     */
    private static NodeType type(int index, int seats, int bits)
    {   return new NodeType(index, bits, seats, seats, 0, null);
    }
}
