package unnamed;

import java.awt.Rectangle;
import java.util.Locale;

/**
 * One start of the program's preferences, run in a JVM of its own by PreferencesTest:
 * args[0] "file" (the ~/.<name>rc store) or "prefs" (java.util.prefs), args[1] "write" or "read".
 */
public class PrefsProbe {
	/**
	 * Runs in a fresh JVM per call, so a read start sees only what an earlier write start saved to
	 * disk.
	 */
	public static void main(String[] args) {
		StringTable.setBundle(new LocalizedBase("unnamed.Texts", Locale.US, true) {});
		boolean file = args[0].equals("file");
		System.out.println("load " + (file ? Preferences.load("probe") : Preferences.init("probe", PrefsProbe.class)));
		if (args[1].equals("write")) {
			Preferences.set("i", 42);
			// 1L << 40 is 1099511627776, which does not fit an int, so reading it back shows a
			// long is kept whole.
			Preferences.set("l", 1L << 40);
			Preferences.set("s", "text");
			Preferences.set("b", true);
			Preferences.set("r", new Rectangle(1, 2, 3, 4));
			System.out.println("save " + Preferences.save());
		} else {
			System.out.println(Preferences.get("i", 0) + " " + Preferences.get("l", 0L) + " "
					+ Preferences.get("s", "-") + " " + Preferences.get("b", false) + " "
					+ Preferences.get("r", (Object)null) + " " + Preferences.get("s", (Object)"undecodable"));
		}
	}
}
