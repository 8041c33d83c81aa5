package unnamed;

import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * A row painter that shows a summary as its plain text (its players).
 */
public class PlainState extends CellRenderer {
	public void paintCell(Graphics g, PacketSink item) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(UIManager.getColor("Label.foreground"));
		g.setFont(normalFont);
		// Drawn at x 2, with the baseline at the ascent so the text's top meets the cell's top.
		g.drawString(item.toText(Messages.getInstance()), 2, g.getFontMetrics().getAscent());
	}
}
