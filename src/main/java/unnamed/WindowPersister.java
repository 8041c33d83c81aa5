package unnamed;

/**
 * Keeps the places of windows across starts: the bounds of a window are stored under its
 * persist key.
 */
public class WindowPersister {
	/**
	 * Called before a window with stored bounds is shown. Returns true when the caller should
	 * place the window by its stored bounds.
	 */
	public boolean restoreState(AppWindow window) {
		// This always returns true, so stored bounds are always used.
		return true;
	}

	/** Stores the bounds of the window under its persist key, if it has one. */
	public void saveState(AppWindow window) {
		String key = window.getPersistKey();
		// A window without a persist key leaves nothing stored.
		if (key != null)
			Preferences.set(key, window.getBounds());
	}
}
