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

		public String getPersistKey() {
			return "test.window";
		}
	}

	@Test
	void boundsAreSavedAndRestoredUnderTheKey() throws Exception {
		AppWindow.exitOnClose = false;
		Rectangle bounds = new Rectangle(100, 120, 300, 200);
		Rectangle[] restored = new Rectangle[1];
		KeyedWindow[] first = new KeyedWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			first[0] = new KeyedWindow();
			first[0].pack();
			first[0].setVisible(true);
		});
		// The display reports the shown window's first place on its own thread; move it only
		// after that, and wait until the move has come back from the display.
		for (int i = 0, steady = 0; i < 200 && steady < 5; i++) {
			Thread.sleep(50);
			if (bounds.equals(first[0].getBounds())) {
				steady++;
			} else {
				steady = 0;
				SwingUtilities.invokeAndWait(() -> first[0].setBounds(bounds));
			}
		}
		SwingUtilities.invokeAndWait(() -> first[0].dispose());
		assertEquals(bounds, Preferences.get("test.window", (Object)null));
		SwingUtilities.invokeAndWait(() -> {
			KeyedWindow second = new KeyedWindow();
			second.pack();
			restored[0] = second.getBounds();
			second.dispose();
		});
		assertEquals(bounds, restored[0]);
	}
}
