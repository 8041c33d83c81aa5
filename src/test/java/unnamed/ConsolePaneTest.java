/*
 * Checks that a ConsolePane built with a line limit keeps only its newest lines, whether text
 * comes through appendText or appendLine, down to a limit of one line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConsolePaneTest {
	@Test
	void keepsOnlyTheNewestLines() throws Exception {
		ConsolePane pane = new ConsolePane(null, 3);
		for (int i = 1; i <= 5; i++)
			pane.appendText("line " + i, 0, true);
		assertEquals("line 3\nline 4\nline 5", pane.getDocument().getText(0, pane.getDocument().getLength()));

		ConsolePane one = new ConsolePane(null, 1);
		one.appendLine("first");
		one.appendLine("second");
		assertEquals("second", one.getDocument().getText(0, one.getDocument().getLength()));
	}
}
