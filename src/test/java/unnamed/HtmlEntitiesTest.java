/*
 * Checks HtmlEntities.toHtml: reserved characters become entities and newlines become break tags
 * inside an html wrapper, while text needing no change comes back as the same string unless the
 * last flag asks for the wrapper.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class HtmlEntitiesTest {
	@Test
	void escapesReservedCharactersAndNewlines() {
		assertEquals("<html>a&lt;b&gt; &amp; &quot;c&quot;<br>d</html>", HtmlEntities.toHtml("a<b> & \"c\"\nd", false, false));
		assertEquals("<html>x<br/>y</html>", HtmlEntities.toHtml("x\ny", true, true));
		String plain = "plain text";
		assertSame(plain, HtmlEntities.toHtml(plain, false, false));
		assertEquals("<html>plain text</html>", HtmlEntities.toHtml(plain, false, true));
	}
}
