package unnamed;

import javax.swing.UIManager;

/** Sizes shared by the list renderers. */
public class Metrics {
	/** The width in pixels of a name column of the lists: six font heights, nine when wide. */
	public static int columnWidth(boolean wide) {
		// A font height of 16 gives 96 pixels, or 144 when wide.
		return UIManager.getInt("org.igoweb.fontH") * (wide ? 9 : 6);
	}
}
