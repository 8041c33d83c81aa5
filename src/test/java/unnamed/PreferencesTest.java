package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preferences stored, saved and read back by a new start of the program (a new JVM). */
class PreferencesTest {
	/**
	 * What a read prints after a write, in order; the long is above int range, and the rectangle
	 * is in its toString form.
	 */
	private static final String VALUES = "42 1099511627776 text true java.awt.Rectangle[x=1,y=2,width=3,height=4]";

	private static List<String> start(Path home, String store, String action) throws Exception {
		// Each start is a new JVM, so nothing is kept in memory between a write and a read, and
		// user.home and the prefs root both point into the temporary directory.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
				PrefsProbe.class.getName(), store, action).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		// Only the probe's own lines are kept, so other output the JVM prints does not upset the
		// comparison.
		return out.lines().filter(l -> l.startsWith("load ") || l.startsWith("save ") || l.matches("^-?\\d.*")).toList();
	}

	@Test
	void fileStoreIsReadBackByANewStart(@TempDir Path home) throws Exception {
		// First start: no file yet, defaults only.
		assertEquals(List.of("load null", "0 0 - false null undecodable"), start(home, "file", "read"));
		assertEquals(List.of("load null", "save null"), start(home, "file", "write"));
		assertTrue(new File(home.toFile(), ".proberc").isFile());
		// A string read back as itself from the file store gives "text" in the last field.
		assertEquals(List.of("load null", VALUES + " text"), start(home, "file", "read"));

		// A damaged file is reported with its name, and the start goes on with defaults.
		Files.write(home.resolve(".proberc"), new byte[] { 1, 2, 3 });
		List<String> damaged = start(home, "file", "read");
		assertTrue(damaged.get(0).startsWith("load Could not load the settings from " + home + "/.proberc: "), damaged.get(0));
		assertEquals("0 0 - false null undecodable", damaged.get(1));

		// A file that cannot be written is reported by save.
		Path blocked = home.resolve("blocked");
		// Here home is a plain file, so the settings file below it cannot be created.
		Files.write(blocked, new byte[0]);
		List<String> unwritable = start(blocked, "file", "write");
		assertTrue(unwritable.get(1).startsWith("save Could not save the settings to " + blocked + "/.proberc: "), unwritable.get(1));
	}

	@Test
	void javaPrefsStoreIsReadBackByANewStart(@TempDir Path home) throws Exception {
		assertEquals(List.of("load null", "0 0 - false null undecodable"), start(home, "prefs", "read"));
		assertEquals(List.of("load null", "save null"), start(home, "prefs", "write"));
		// A plain string read as an object cannot be decoded and gives the default.
		assertEquals(List.of("load null", VALUES + " undecodable"), start(home, "prefs", "read"));
	}
}
