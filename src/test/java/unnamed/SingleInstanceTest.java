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

/** A second launch hands the file it names to the program that runs already, which opens it. */
class SingleInstanceTest {
	/** The first launch: says when it is up, then which record window opened. */
	static class Probe {
		public static void main(String[] args) throws Exception {
			Launcher.main(new String[0]);
			// The start's own task (the welcome window, the listener) has run after this one.
			SwingUtilities.invokeAndWait(() -> {});
			System.out.println("ready");
			try {
				waitFor(() -> shown(GameFrame.class) != null);
				System.out.println("opened " + onEdt(() -> shown(GameFrame.class).getTitle()));
			} finally {
				System.exit(0);
			}
		}
	}

	static ProcessBuilder java(Path home, String main, String... args) {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home, main);
		pb.command().addAll(List.of(args));
		return pb.redirectErrorStream(true);
	}

	@Test
	void aSecondLaunchOpensItsFileInTheRunningProgram(@TempDir Path home) throws Exception {
		Path record = Files.writeString(home.resolve("trial.sgf"), WelcomeWindowTest.RECORD);
		Process first = java(home, Probe.class.getName()).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder seen = new StringBuilder();
			for (String line; (line = out.readLine()) != null && !line.equals("ready");)
				seen.append(line).append('\n');
			Process second = java(home, Launcher.class.getName(), record.toString()).start();
			// The second launch hands the file on and ends; it opens no window of its own.
			assertTrue(second.waitFor(20, TimeUnit.SECONDS), "the second launch still runs");
			assertEquals(0, second.exitValue(), new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			for (String line; (line = out.readLine()) != null;)
				seen.append(line).append('\n');
			assertTrue(seen.toString().matches("(?s).*opened .*Trial.*"), seen.toString());
		} finally {
			first.destroyForcibly();
		}
	}
}
