package unnamed;

/**
 * Tells a game list's row painter (GameCellRenderer) which room an entry is shown for.
 */
public interface GameOwner {
	/** The room of the game or proposal, or null. */
	EventAction actionFor(Item item);
}
