package unnamed;

import java.io.File;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The program's start: installs the text bundle, loads the preferences, puts the UI defaults that
 * the windows read and opens the welcome window.
 */
public class Main {
	/** The program's name, under which its preferences are kept. */
	public static final String NAME = "goclient";

	public static void main(String[] args) {
		// The bundle is installed before anything asks StringTable for a text.
		StringTable.setBundle(new DefaultMessages(Locale.getDefault()));
		String error = Preferences.init(NAME, Main.class);
		if (error != null)
			System.err.println(error);
		// All window work runs on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The UIManager keys must be in place before the first window reads them.
				installDefaults();
				final WelcomeWindow welcome = new WelcomeWindow();
				// This launch's arguments, and those a later launch hands here (kind 0, String[]):
				// each names a file to open.
				GameListener open = new GameListener() {
					public void onEvent(final GameEvent e) {
						// Files open on the event thread, whichever thread delivers the event.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								for (String name : (String[]) e.detail)
									WelcomeWindow.loadFile(new File(name), welcome);
							}
						});
					}
				};
				// The listener is registered before this launch's own arguments are handled, so
				// files named by later launches are heard as well.
				ListenerBridge.register(open);
				// This launch's arguments take the same path as a later launch's. An empty array
				// opens nothing.
				open.onEvent(new GameEvent(this, 0, args));
			}
		});
	}

	/** The font height, the colours and the frame icon that the windows read from UIManager. */
	static void installDefaults() {
		// This font height is the unit of Metrics.columnWidth.
		UIManager.put("org.igoweb.fontH",
				Integer.valueOf(new JLabel().getFontMetrics(UIManager.getFont("Label.font")).getHeight()));
		UIManager.put("org.igoweb.stdBg", UIManager.getColor("Panel.background"));
		UIManager.put("org.igoweb.inputBg", UIManager.getColor("TextField.background"));
		UIManager.put("org.igoweb.outputBg", UIManager.getColor("TextField.inactiveBackground"));
		UIManager.put("org.igoweb.selTextBg", UIManager.getColor("TextField.selectionBackground"));
		UIManager.put("AFrame.defaultIcon", TextWrap.loadImage("unnamed/icon.png"));
	}
}
