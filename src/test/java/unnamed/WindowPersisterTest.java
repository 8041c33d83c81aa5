package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A window's bounds are saved under its key when it closes and restored when it is packed. */
class WindowPersisterTest {
	static class KeyedWindow extends AppWindow {
		KeyedWindow() {
			super("keyed");
			getContentPane().add(new JLabel("content"));
		}

		/**
		 * The test reads the saved bounds back from Preferences under this same key.
		 */
		public String getPersistKey() {
			return "test.window";
		}
	}

	@Test
	void boundsAreSavedAndRestoredUnderTheKey() throws Exception {
		AppWindow.exitOnClose = false;
		Rectangle bounds = new Rectangle(100, 120, 300, 200);
		// One-element arrays let the lambdas that run on the event thread hand values back to the
		// test thread.
		Rectangle[] restored = new Rectangle[1];
		KeyedWindow[] first = new KeyedWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			first[0] = new KeyedWindow();
			first[0].pack();
			first[0].setVisible(true);
		});
		// The display reports the shown window's first place on its own thread: move the window
		// only after that, and close it once the move has come back from the display.
		Gui.settle();
		SwingUtilities.invokeAndWait(() -> first[0].setBounds(bounds));
		Gui.settle();
		SwingUtilities.invokeAndWait(() -> first[0].dispose());
		// The bounds must already be saved by the time dispose has returned on the event thread.
		assertEquals(bounds, Preferences.get("test.window", (Object)null));
		// Without a window manager the display reports a new window's first size on its own
		// thread, and a report handled while pack places the window can put it back at 0,0 (a
		// race in the toolkit, not in the program). The first pack makes the window; once the
		// display has answered, the second pack places it again, and that place is checked.
		KeyedWindow[] second = new KeyedWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			second[0] = new KeyedWindow();
			second[0].pack();
		});
		Gui.settle();
		SwingUtilities.invokeAndWait(() -> {
			second[0].pack();
			// Read on the event thread before dispose, so the bounds are the ones the second pack
			// placed.
			restored[0] = second[0].getBounds();
			second[0].dispose();
		});
		assertEquals(bounds, restored[0]);
	}
}
