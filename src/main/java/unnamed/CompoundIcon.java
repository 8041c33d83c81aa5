/*
 * Draws two icons as one: the first at the given x, the second starting where the first ends,
 * inside a box as tall as the taller icon.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Two icons side by side, each centred in height. */
public class CompoundIcon implements Icon {
	private final Icon first;
	private final Icon second;

	public CompoundIcon(Icon first, Icon second) {
		this.first = first;
		this.second = second;
	}

	public int getIconWidth() {
		return first.getIconWidth() + second.getIconWidth();
	}

	public int getIconHeight() {
		return Math.max(first.getIconHeight(), second.getIconHeight());
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int height = getIconHeight();
		// The offset is half the height difference: a 10-pixel first icon beside a 16-pixel second
		// one is drawn 3 pixels down, and integer division drops an odd leftover pixel.
		first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
		second.paintIcon(c, g, x + first.getIconWidth(), y + (height - second.getIconHeight()) / 2);
	}
}
