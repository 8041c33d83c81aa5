package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Gui.onEdt;
import static unnamed.Gui.shown;
import static unnamed.Gui.waitFor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import webstart.Launcher;

/**
 * A first launch opens the files it names; a second launch hands them to the program that runs
 * already, which opens them.
 */
class SingleInstanceTest {
	/**
	 * The first launch, with the files given to it: says when it is up, then, told that the second
	 * launch has ended (or that there is none), which record window opened.
	 */
	static class Probe {
		public static void main(String[] args) throws Exception {
			// Launcher.main returns once the start is under way, and the program then runs on its
			// own threads.
			Launcher.main(args);
			// The start's own task (the welcome window, the listener) has run after this one.
			SwingUtilities.invokeAndWait(() -> {});
			System.out.println("ready");
			try {
				// The window is waited for once the second launch has ended (a line on the input).
				System.in.read();
				waitFor(() -> shown(GameFrame.class) != null);
				System.out.println("opened " + onEdt(() -> shown(GameFrame.class).getTitle()));
			} finally {
				// Exiting in finally ends the process even when no window shows. Otherwise the
				// test's read of its output never comes to an end.
				System.exit(0);
			}
		}
	}

	/**
	 * Both launches of a test get the same temporary home and preferences root, apart from the
	 * user's own.
	 */
	static ProcessBuilder java(Path home, String main, String... args) {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home, main);
		pb.command().addAll(List.of(args));
		// Errors go to the same stream, so one reader sees everything. The child then never blocks
		// on a full, unread error pipe.
		return pb.redirectErrorStream(true);
	}

	@Test
	void aFirstLaunchOpensItsFile(@TempDir Path home) throws Exception {
		Path record = Files.writeString(home.resolve("trial.sgf"), WelcomeWindowTest.RECORD);
		Process first = java(home, Probe.class.getName(), record.toString()).start();
		try {
			// There is no second launch here, so the line is sent at once.
			first.getOutputStream().write('\n');
			first.getOutputStream().flush();
			// readAllBytes returns only when the probe exits.
			String seen = new String(first.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(seen.matches("(?s).*ready\n.*opened .*Trial.*"), seen);
		} finally {
			first.destroyForcibly();
		}
	}

	@Test
	void aSecondLaunchOpensItsFileInTheRunningProgram(@TempDir Path home) throws Exception {
		Path record = Files.writeString(home.resolve("trial.sgf"), WelcomeWindowTest.RECORD);
		Process first = java(home, Probe.class.getName()).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder seen = new StringBuilder();
			// The second launch starts only after "ready", once the first launch's own start has
			// run.
			for (String line; (line = out.readLine()) != null && !line.equals("ready");)
				seen.append(line).append('\n');
			Process second = java(home, Launcher.class.getName(), record.toString()).start();
			// The second launch hands the file on and ends; it opens no window of its own.
			assertTrue(second.waitFor(20, TimeUnit.SECONDS), "the second launch still runs");
			assertEquals(0, second.exitValue(), new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// The probe is told to look for the window only after the second launch has ended.
			first.getOutputStream().write('\n');
			first.getOutputStream().flush();
			for (String line; (line = out.readLine()) != null;)
				seen.append(line).append('\n');
			assertTrue(seen.toString().matches("(?s).*opened .*Trial.*"), seen.toString());
		} finally {
			first.destroyForcibly();
		}
	}
}
