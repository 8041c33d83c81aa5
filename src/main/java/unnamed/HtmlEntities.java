package unnamed;

import java.util.HashMap;

/**
 * HTML entities processing.
 */
public class HtmlEntities
{
	private final static HashMap ENTITIES = new HashMap();

	static {
		ENTITIES.put("&amp;", new Character('&'));
		ENTITIES.put("&nbsp;", new Character(' '));
		ENTITIES.put("&lt;", new Character('<'));
		ENTITIES.put("&quot;", new Character('"'));
		ENTITIES.put("&gt;", new Character('>'));

		ENTITIES.put("&mdash;", new Character('-'));
		ENTITIES.put("&agrave;", new Character('à'));
		ENTITIES.put("&eacute;", new Character('é'));
		ENTITIES.put("&egrave;", new Character('è'));
		ENTITIES.put("&iacute;", new Character('í'));
		ENTITIES.put("&scaron;", new Character('š'));
	}

	private HtmlEntities() {
	}

	/**
	 * To HTML: replace reserved HTML chars with entities,
	 * convert newlines to &lt;br/&gt; tags.
	 * Mark the string as HTML (with &lt;html&gt; tags) if it contains
	 * entities or tags, or uses &lt;br/&gt; newlines.
	 *
	 * @param text the input text
	 * @param xhtml will output &lt;br/&gt; rather than &lt;br&gt;
	 * @param forceHtml will also mark the result as HTML if it contains no entities
	 */
	public static String toHtml(String text, boolean xhtml, boolean forceHtml)
	{
		StringBuffer result;
        result = new StringBuffer();
        boolean isHtml = appendEscaped(text, result, xhtml? "<br/>": "<br>");
		if(isHtml || forceHtml) {
			result.insert(0, "<html>");
			result.append("</html>");
		}

		// Unless forced, the input is returned unchanged when nothing needed escaping.
		return isHtml || forceHtml? result.toString(): text;
	}

	/** Appends HTML-encoded text to @param result.
	 * HTML special chars are replaced with entities.
	 * Newlines are replaced with tag @param newLine.
	 * Returns true if the result contains any entities or HTML tags.
	 */
	private static boolean appendEscaped(String text, StringBuffer result, String newLine) {
		char ch;
		boolean isHtml;

		isHtml = false;
		// A newline only marks the text as HTML when it is turned into a tag, not when the newline
		// string is itself "\n".
		boolean newLineIsNewLine = newLine.equals("\n");
		for(int i=0, length=text.length(); i<length; ++i)
		{
			ch = text.charAt(i);
			switch(ch)
			{
				case '<':
					result.append("&lt;");
					isHtml = true;
					break;
				case '>':
					result.append("&gt;");
					isHtml = true;
					break;
				case '"':
					result.append("&quot;");
					isHtml = true;
					break;
				case '&':
					result.append("&amp;");
					isHtml = true;
					break;
				case '\n':
					isHtml = isHtml || !newLineIsNewLine;
					result.append(newLine);
					break;
				default:
					result.append(ch);
			}
		}

		return isHtml;
	}
}
