/*
 * Keeps at most one AppWindow open. setWindow disposes the previous window, then listens on the
 * new one, which must not be null. windowClosed clears the reference, so hasWindow and
 * bringToFront reflect whether the window is still open.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Tracks an opened window
 *
 */
public class WindowTracker extends WindowAdapter {
	private AppWindow window = null;

	public final AppWindow getWindow() {
		return window;
	}
	
	public void close() {
		if(window != null) {
			final AppWindow w = window;
			window = null;
			w.dispose();
		}
	}

	public final boolean hasWindow() {
		return window != null;
	}

	public boolean bringToFront() {
		if(window == null) return false;
		window.toFront();
		return true;
	}

	public void setWindow(final AppWindow w) {
		close();
		window = w;
		window.addWindowListener(this);
	}

	public void windowClosed(WindowEvent e) {
		if(e.getSource() == window) {
			window = null;
		}
	}
}
