/*
 * Starts the program once for the whole class, waits for its welcome window, then drives each of
 * its buttons from the test thread and checks the windows and preferences that result. press
 * queues the click on the event thread, so a modal dialog it opens does not block the test. Every
 * later read or change of a component goes through onEdt, and waitFor polls until a window appears
 * or a state changes. The welcome window lives across all tests: after each test every other
 * window is disposed, and the welcome window itself is disposed once at the end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.AdService;
import server.GameServer;

/** The program's start, then each button of the welcome window, pressed as a user would. */
class WelcomeWindowTest extends Gui {
	/**
	 * SGF record of a 9x9 game named Trial with two moves and both players' names;
	 * SingleInstanceTest opens it too.
	 */
	static final String RECORD = "(;GM[1]FF[4]SZ[9]PB[Black Player]PW[White Player]GN[Trial];B[ee];W[cc])";
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Cleared before Main runs, as the tests open and close many windows in one JVM.
		AppWindow.exitOnClose = false;
		// The preferences of this start are kept in a folder of their own.
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		Main.main(new String[0]);
		// The welcome window may show after main returns, so waitFor polls until it does.
		waitFor(() -> shown(WelcomeWindow.class) != null);
	}

	@AfterAll
	static void closeTheWelcomeWindow() throws Exception {
		onEdt(() -> {
			shown(WelcomeWindow.class).dispose();
			return null;
		});
	}

	@AfterEach
	void closeAllButTheWelcomeWindow() throws Exception {
		onEdt(() -> {
			// Each test starts from the welcome window alone, whatever dialogs the previous test
			// left open.
			for (Window w : Window.getWindows())
				if (!(w instanceof WelcomeWindow))
					w.dispose();
			return null;
		});
	}

	static String labels(Container c) {
		StringBuilder texts = new StringBuilder();
		// Walks the tree depth first and ends each text with |. A JLabel is itself a Container, so
		// its children are searched too.
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				texts.append(((JLabel)child).getText()).append('|');
			if (child instanceof Container)
				texts.append(labels((Container)child));
		}
		return texts.toString();
	}

	/** Presses the welcome window's button; later, since some buttons open modal windows. */
	static void press(int textId) {
		// doClick runs the button's listeners on the calling thread, and a modal dialog they show
		// would block there until closed. Queuing the click with invokeLater lets the test thread
		// go on and drive that dialog.
		SwingUtilities.invokeLater(() -> button(shown(WelcomeWindow.class), textId).doClick());
	}

	/** Picks the file in the file chooser that Open File shows. */
	static void choose(File f) throws Exception {
		// Both parts must hold, since a JDialog can be showing before a file chooser is found in
		// it.
		waitFor(() -> shown(javax.swing.JDialog.class) != null
				&& find(shown(javax.swing.JDialog.class), JFileChooser.class) != null);
		onEdt(() -> {
			JFileChooser chooser = find(shown(javax.swing.JDialog.class), JFileChooser.class);
			// setSelectedFile and then approveSelection act as picking the file and pressing Open,
			// which closes the chooser with the approve result.
			chooser.setSelectedFile(f);
			chooser.approveSelection();
			return null;
		});
	}

	/** Sets the server's host and port in the Host Login window and presses OK. */
	static void setServer(String host, int port) throws Exception {
		press(-382651069);
		waitFor(() -> shown(LoginDialog.class) != null);
		onEdt(() -> {
			LoginDialog dialog = shown(LoginDialog.class);
			// The text field takes the host and the spinner the port; the button with id
			// 1436228518 is OK.
			find(dialog, TextField.class).setText(host);
			find(dialog, JSpinner.class).setValue(port);
			button(dialog, 1436228518).doClick();
			return null;
		});
	}

	static File write(String name, String text) throws Exception {
		// Files go to the class-wide temp directory, so a later write under the same name replaces
		// the earlier file.
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	@Test
	void welcomeWindowShowsTheGreetingAndTheVersion() throws Exception {
		onEdt(() -> {
			WelcomeWindow w = shown(WelcomeWindow.class);
			assertNotNull(find(w, ImagePanel.class).getImage());
			assertNotNull(w.getIconImage());
			assertTrue(UIManager.getInt("org.igoweb.fontH") > 0);
			// Labels are gathered from the whole window tree, and the full list is the failure
			// message.
			assertTrue(labels(w).contains("Version 1.0.0"), labels(w));
			// The window is square.
			assertEquals(w.getContentPane().getWidth(), w.getContentPane().getHeight(), 1);
			return null;
		});
	}

	@Test
	void hostLoginKeepsTheServerAndReopensWithIt() throws Exception {
		setServer("example.org", 4321);
		// The Host Login button stays disabled while its dialog is open, so its return to enabled
		// shows the close has been handled.
		waitFor(() -> shown(LoginDialog.class) == null
				&& button(shown(WelcomeWindow.class), -382651069).isEnabled());
		// The host is in the preferences once OK has closed the dialog.
		assertEquals("example.org", Preferences.get("n0&FI uj", (String)null));
		press(-382651069);
		waitFor(() -> shown(LoginDialog.class) != null);
		// While the dialog is open, its button cannot be pressed again.
		assertFalse(onEdt(() -> button(shown(WelcomeWindow.class), -382651069).isEnabled()));
		// The reopened dialog is filled from the stored host and port.
		assertEquals("example.org 4321", onEdt(() -> find(shown(LoginDialog.class), TextField.class).getText()
				+ " " + find(shown(LoginDialog.class), JSpinner.class).getValue()));
		// Cancel keeps what was set.
		onEdt(() -> {
			button(shown(LoginDialog.class), 1436228510).doClick();
			return null;
		});
		waitFor(() -> button(shown(WelcomeWindow.class), -382651069).isEnabled());
		// The port that OK saved survives a Cancel.
		assertEquals(4321, Preferences.get("ia9sW4oV", 0));
	}

	@Test
	void connectLogsInToTheServerThatHostLoginSet() throws Exception {
		// One account line, whose name and password the login below uses.
		Files.writeString(dir.resolve("accounts"), "alice secret\n");
		// Given port 0; the port in use is read back with getPort and passed to Host Login.
		GameServer server = new GameServer(0, dir.resolve("accounts").toString());
		server.start();
		try {
			setServer("localhost", server.getPort());
			press(-382651057);
			waitFor(() -> shown(AdDialog.class) != null);
			onEdt(() -> {
				AdDialog login = shown(AdDialog.class);
				find(login, TextField.class).setText("alice");
				find(login, JPasswordField.class).setText("secret");
				button(login, 1436228518).doClick();
				return null;
			});
			waitFor(() -> shown(GameWindow.class) != null);
			// The session's window shows the name that logged in.
			assertEquals("alice", onEdt(() -> find(shown(GameWindow.class), JLabel.class).getText()));
			// Connect stays disabled while a session is open.
			assertFalse(onEdt(() -> button(shown(WelcomeWindow.class), -382651057).isEnabled()));
			// Closing the session's window ends it, and Connect can be pressed again.
			onEdt(() -> {
				GameWindow w = shown(GameWindow.class);
				// A WINDOW_CLOSING event, unlike dispose, runs the window's close handling as a
				// user's close would.
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			waitFor(() -> button(shown(WelcomeWindow.class), -382651057).isEnabled());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			server.stop(null);
		}
	}

	@Test
	void connectShowsTheWebHostsAdInTheLoginBanner() throws Exception {
		AdService ads = new AdService(0);
		ads.start();
		// The web host setting points at the stand-in ad service.
		Field table = ResourceBase.class.getDeclaredField("table");
		// The table is a private static field, so reflection opens it. The Properties object is
		// changed in place, and the original webHost is put back in finally.
		table.setAccessible(true);
		Properties config = (Properties)table.get(null);
		String webHost = config.getProperty("webHost");
		config.setProperty("webHost", "localhost:" + ads.getPort());
		try {
			press(-382651057);
			waitFor(() -> shown(AdDialog.class) != null
					&& find(shown(AdDialog.class), AdBanner.class).getImage() != null);
			// The rendered banner is returned and one pixel is read later, at half its width and y
			// = 30, the middle of the 60-pixel height, with alpha masked off.
			BufferedImage shown = onEdt(() -> {
				AdBanner banner = find(shown(AdDialog.class), AdBanner.class);
				assertEquals(468, banner.getImage().getWidth(null));
				assertEquals(60, banner.getImage().getHeight(null));
				BufferedImage img = new BufferedImage(banner.getWidth(), banner.getHeight(), BufferedImage.TYPE_INT_RGB);
				// Painting into an offscreen image lets the pixels be checked without reading the
				// screen.
				banner.paint(img.getGraphics());
				// Cancel is pressed in the same event-thread task after painting, so the dialog
				// closes before the finally block restores the host.
				button(shown(AdDialog.class), 1436228510).doClick();
				return img;
			});
			// The stand-in's blank placeholder is white.
			assertEquals(0xffffff, shown.getRGB(shown.getWidth() / 2, 30) & 0xffffff);
			waitFor(() -> button(shown(WelcomeWindow.class), -382651057).isEnabled());
		} finally {
			config.setProperty("webHost", webHost);
			ads.stop();
		}
	}

	@Test
	void openShowsTheRecordAndItsGameInformation() throws Exception {
		press(-382651065);
		// The record is written to a file, then picked in the chooser that Open shows.
		choose(write("trial.sgf", RECORD));
		waitFor(() -> shown(GameFrame.class) != null && shown(GameInfoDialog.class) != null);
		// Size 9 comes from SZ[9] in the record, and Black Player from its PB property.
		assertEquals(9, onEdt(() -> find(shown(GameFrame.class), EditorWindow.class).getBoard().size));
		assertTrue(onEdt(() -> ((HeaderLabel)find(shown(GameInfoDialog.class), JScrollPane.class).getViewport().getView()).getText()).contains("Black Player"));
	}

	@Test
	void openOfAFileThatIsNoRecordShowsOnlyTheError() throws Exception {
		File notes = write("notes.sgf", "no record here");
		press(-382651065);
		choose(notes);
		waitFor(() -> shown(ErrorDialog.class) != null);
		// The message joins the file's path with the reason.
		assertEquals("Could not open " + notes + ": No game record found",
				onEdt(() -> find(shown(ErrorDialog.class), JOptionPane.class).getMessage()));
		// No game window opens for a file that fails.
		assertNull(onEdt(() -> shown(GameFrame.class)));
	}

	@Test
	void newGameOpensTheEditorWithTheNewRecordOnlyAfterOk() throws Exception {
		press(-382651066);
		waitFor(() -> shown(NewGameWindow.class) != null);
		onEdt(() -> {
			// Cancel first, after which no game window may follow.
			button(shown(NewGameWindow.class), 1436228510).doClick();
			return null;
		});
		waitFor(() -> shown(NewGameWindow.class) == null);
		assertNull(onEdt(() -> shown(GameFrame.class)));

		press(-382651066);
		waitFor(() -> shown(NewGameWindow.class) != null);
		onEdt(() -> {
			NewGameWindow w = shown(NewGameWindow.class);
			// 13 differs from the 9 of RECORD, so the size check shows the spinner's value was
			// taken.
			find(w, JSpinner.class).setValue(13);
			button(w, 1436228518).doClick();
			return null;
		});
		waitFor(() -> shown(GameFrame.class) != null);
		assertEquals(13, onEdt(() -> find(shown(GameFrame.class), EditorWindow.class).getBoard().size));
	}

	@Test
	void helpShowsTheMainHelpPage() throws Exception {
		press(1436228516);
		// The Help window may show after the press returns. The check holds only once a showing
		// AppWindow titled Help has loaded its page.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof AppWindow && "Help".equals(((AppWindow)w).getTitle()))
					return find(w, JEditorPane.class).getPage().toString().endsWith("app/main.html");
			return false;
		});
		// The other windows' help pages ship too.
		for (String page : new String[] { "app/editor.html", "gameWin.html", "playback.xhtml" })
			assertNotNull(getClass().getClassLoader().getResource(page), page);
	}
}
