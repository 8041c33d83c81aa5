package unnamed;

/**
 * Fixed set of shared instances; the constructor is private, so instances compare by identity.
 */
public class ViewMode {
	public static final ViewMode level0 = new ViewMode(0);
	public static final ViewMode level1 = new ViewMode(1);
	public static final ViewMode level2 = new ViewMode(2);
	public static final ViewMode level3 = new ViewMode(3);
	public static final ViewMode level4 = new ViewMode(4);
	public static final ViewMode level5 = new ViewMode(5);
	public static final ViewMode level6 = new ViewMode(6);
	public static final ViewMode level7 = new ViewMode(7);
	public static final ViewMode level8 = new ViewMode(8);

	/** A game's modes for the local user: to play a move, to edit the tree, to mark dead stones, to own a review. */
	public static final ViewMode PLAY = level0, EDIT = level1, SCORE = level2, OWNER = level3;
	/** No view mode: the local user's own proposal, not yet sent (every type and rule may change). */
	public static final ViewMode EDITING = null;
	
	public final int index;
	
	private ViewMode(int index) {
		this.index = index;
	}
	
	/**
	 * Lookup table for ofIndex; an instance's position here matches its index value.
	 */
	private static final ViewMode[] levels = {
		level0,
		level1,
		level2,
		level3,
		level4,
		level5,
		level6,
		level7,
		level8
	};
	
	/**
	 * Returns the mode stored at the given index of the lookup table.
	 */
	public static ViewMode ofIndex(int index) {
		// An index outside the table throws ArrayIndexOutOfBoundsException.
		return levels[index];
	}
}
