package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * The sort order of a list, kept as a preference: 0 leaves the order in which elements came,
 * 1 sorts by name (toString) ascending, 3 by name descending, and 2 by the elements' own natural
 * order when they are Comparable (else as 1).
 */
public class ViewModeModel implements Comparator {
	private final String key;
	private int mode;
	private final Collator collator = Collator.getInstance();

	public ViewModeModel(String key, int defaultMode) {
		this.key = key;
		// A stored mode wins over the default.
		this.mode = Preferences.get(key, defaultMode);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// The mode is stored at once, so it holds across starts.
		Preferences.set(key, mode);
	}

	public int compare(Object a, Object b) {
		switch (mode) {
		case 0:
			// Every pair is equal, so a stable sort keeps the arrival order.
			return 0;
		case 2:
			// There is no break here: an element that is not Comparable goes on to sort by name
			// ascending.
			if (a instanceof Comparable)
				return ((Comparable)a).compareTo(b);
		case 1:
			return collator.compare(String.valueOf(a), String.valueOf(b));
		// Any other mode, 3 among them, swaps the names to sort descending.
		default:
			return collator.compare(String.valueOf(b), String.valueOf(a));
		}
	}
}
