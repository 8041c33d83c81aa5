package unnamed;

import java.util.ListResourceBundle;
import java.util.Locale;

/** A small text bundle for tests that need texts, installed with install(). */
public class TestTexts extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "1436228518", "OK" },
			{ "1436228515", "Error" },
			{ "-24406070", "Could not read {0}: {1}" },
			{ "-24406069", "Could not write {0}: {1}" },
		};
	}

	public static void install() {
		StringTable.setBundle(new LocalizedBase("unnamed.TestTexts", Locale.ROOT, true) {});
	}
}
