package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A table of named constants read once from a properties resource on the class path.
 */
public abstract class ResourceBase {
	/**
	 * One static table shared by every subclass; a later load replaces keys already present.
	 */
	private static final Properties table = new Properties();

	/**
	 * Adds the entries of the resource at the given class-path path to the table. A missing
	 * resource leaves the table as it was.
	 */
	protected static void loadResource(String path) {
		InputStream in = ResourceBase.class.getResourceAsStream(path);
		if (in == null)
			return;
		try {
			table.load(in);
		} catch (IOException e) {
			// A read error keeps whatever entries were loaded before it.
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, and a close error is ignored.
			try { in.close(); } catch (IOException e) {}
		}
	}

	/** Returns the named string, or null when the table has none. */
	protected static String lookupString(String key) {
		return table.getProperty(key);
	}

	/** Returns the named integer; throws NumberFormatException when it is absent or not a number. */
	protected static int lookupInt(String key) {
		return Integer.parseInt(lookupString(key).trim());
	}
}
