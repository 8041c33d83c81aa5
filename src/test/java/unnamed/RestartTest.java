package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Gui.onEdt;
import static unnamed.Gui.shown;
import static unnamed.Gui.waitFor;
import static unnamed.WelcomeWindowTest.choose;
import static unnamed.WelcomeWindowTest.press;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a start sets and then saves with Quit is there again at the next start (a new JVM). */
class RestartTest {
	/**
	 * One start of the program, driven through its welcome window: the first sets the server and
	 * moves the editor window; the next shows what it finds. Both end with Quit.
	 */
	static class Probe {
		public static void main(String[] args) {
			try {
				run(args);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Reached only when Quit did not end the program.
			System.exit(2);
		}

		static void run(String[] args) throws Exception {
			Main.main(new String[0]);
			waitFor(() -> shown(WelcomeWindow.class) != null);
			boolean first = args[0].equals("first");
			if (first) {
				WelcomeWindowTest.setServer("example.org", 4321);
			} else {
				press(-382651069);
				waitFor(() -> shown(LoginDialog.class) != null);
				System.out.println(onEdt(() -> "server " + Gui.find(shown(LoginDialog.class), TextField.class).getText()
						+ " " + Gui.find(shown(LoginDialog.class), JSpinner.class).getValue()));
			}
			press(-382651065);
			choose(new File(args[1]));
			waitFor(() -> shown(GameFrame.class) != null);
			// Moved once the display has placed the window.
			Thread.sleep(500);
			if (first) {
				for (int i = 0; i < 100 && !onEdt(() -> shown(GameFrame.class).getLocation()).equals(new java.awt.Point(123, 145)); i++) {
					onEdt(() -> {
						shown(GameFrame.class).setLocation(123, 145);
						return null;
					});
					Thread.sleep(100);
				}
				onEdt(() -> {
					GameFrame frame = shown(GameFrame.class);
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					return null;
				});
				waitFor(() -> shown(GameFrame.class) == null);
			} else {
				// The place this start read back for the window (WindowPersisterTest shows that a
				// window is put there; a display without a window manager may move it at once).
				System.out.println(onEdt(() -> "frame " + ((java.awt.Rectangle) Preferences.get(
						shown(GameFrame.class).getPersistKey(), (Object) null)).getLocation()));
			}
			press(-382651051);
			Thread.sleep(10000);
		}
	}

	static List<String> start(Path home, String run, File record) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
				Probe.class.getName(), run, record.toString()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out.lines().filter(l -> l.startsWith("server ") || l.startsWith("frame ")).toList();
	}

	@Test
	void quitKeepsTheServerAndTheWindowPlaceForTheNextStart(@TempDir Path home) throws Exception {
		File record = Files.writeString(home.resolve("trial.sgf"), WelcomeWindowTest.RECORD).toFile();
		assertEquals(List.of(), start(home, "first", record));
		assertEquals(List.of("server example.org 4321", "frame java.awt.Point[x=123,y=145]"),
				start(home, "next", record));
	}
}
