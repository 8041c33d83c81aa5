/*
 * Wraps the text again on every size query and every paint instead of keeping the lines, so both
 * always follow the current text and font. The preferred size wraps at a fixed width of columns
 * times the width of 'n'. Painting wraps at the real inner width, so a component given another
 * width can show a different number of lines than it asked height for.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A label whose text is wrapped at word boundaries into lines; it asks for a width of the given
 * number of characters and for the height its wrapped lines need.
 */
public class HeaderLabel extends JComponent {
	private String text;
	private final int columns;

	public HeaderLabel(String text, int columns) {
		this.text = text;
		this.columns = columns;
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}

	public void setText(String text) {
		this.text = text;
		// The preferred height comes from the wrapped text, so the layout must be redone as well
		// as repainted.
		revalidate();
		repaint();
	}

	public String getText() {
		return text;
	}

	/** Splits the text into lines no wider than width; a newline always ends a line. */
	private ArrayList wrap(FontMetrics fm, int width) {
		ArrayList lines = new ArrayList();
		StringTokenizer paragraphs = new StringTokenizer(text == null ? "" : text, "\n", true);
		// Starting as a newline makes a leading newline give an empty first line, as a newline
		// right after another does: "a\n\nb" gives the lines a, empty, b.
		String last = "\n";
		while (paragraphs.hasMoreTokens()) {
			String paragraph = paragraphs.nextToken();
			if (paragraph.equals("\n")) {
				if (last.equals("\n"))
					lines.add("");
				last = paragraph;
				continue;
			}
			last = paragraph;
			String line = null;
			StringTokenizer words = new StringTokenizer(paragraph, " ");
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				String longer = (line == null) ? word : line + ' ' + word;
				// A single word wider than width still gets a line of its own rather than being
				// split.
				if (line != null && fm.stringWidth(longer) > width) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line == null ? "" : line);
		}
		return lines;
	}

	private int preferredTextWidth(FontMetrics fm) {
		// With 20 columns and an 'n' 7 pixels wide this asks for 140 pixels.
		return columns * fm.charWidth('n');
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		Insets insets = getInsets();
		int width = preferredTextWidth(fm);
		return new Dimension(width + insets.left + insets.right,
				wrap(fm, width).size() * fm.getHeight() + insets.top + insets.bottom);
	}

	public Dimension getMinimumSize() {
		return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		// Before the first layout the inner width can be zero or less, so the measuring width is
		// used instead.
		ArrayList lines = wrap(fm, width > 0 ? width : preferredTextWidth(fm));
		int y = insets.top + fm.getAscent();
		for (int i = 0; i < lines.size(); i++, y += fm.getHeight()) {
			String line = (String)lines.get(i);
			int x = getComponentOrientation().isLeftToRight() ? insets.left
					: getWidth() - insets.right - fm.stringWidth(line);
			g.drawString(line, x, y);
		}
	}
}
