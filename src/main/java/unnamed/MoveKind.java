package unnamed;

/**
 * The primary and secondary move kinds.
 */
public class MoveKind extends Move {
    public static final MoveKind primaryA =
		new MoveKind(2, 0x01);
    public static final MoveKind primaryB =
		new MoveKind(3, 0x01);
    public static final MoveKind secondaryA =
		new MoveKind(4, 0x00);
    public static final MoveKind secondaryB =
		new MoveKind(5, 0x00);
    /**
     * Creates a new MoveKind object.
     * 
     * @param moveKind The index of this move kind.
     * @param color The colour of this move kind, passed on to Move.
     */
    private MoveKind(int moveKind, int color) {
        super(moveKind, color);
    }
    /**
     * Looks up a move by its index: 0 gives secondaryA, 1 gives primaryA.
     * 
     * @param kind The index to look up
     * @return the move.
     */
    public static Move fromIndex(int kind) {
		// Only 0 and 1 are accepted, and 0 maps to the secondary kind while 1 maps to the primary.
		if (kind == 0)
			return secondaryA;
		if (kind == 1)
			return primaryA;
        throw new IllegalArgumentException();
    }
	/**
	 * Returns primaryA for a secondary kind and secondaryA for a primary kind.
	 * 
	 * @param move The move to get the opposite for
	 * @return The opposite move
	 * @throws IllegalArgumentException If the move is neither.
	 */
    public static MoveKind opposite(Move move) {
		// Both B kinds map to the A kind of the other side, e.g. opposite(primaryB) is secondaryA;
		// any other move throws.
		if (move == secondaryA || move == secondaryB)
			return primaryA;
		if (move == primaryA || move == primaryB) 
			return secondaryA;
        throw new IllegalArgumentException(move.toString());
    }
}
