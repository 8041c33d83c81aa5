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
		SwingUtilities.invokeAndWait(() -> {
			KeyedWindow first = new KeyedWindow();
			first.pack();
			first.setBounds(bounds);
			first.setVisible(true);
			first.dispose();
		});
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
