/*
 * A BorderLayout panel with the application's panel border whose preferred and minimum widths are
 * forced to 10 pixels, while the layout still decides the heights, so it takes little horizontal
 * room.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class NarrowPanel extends JPanel {
	/**
	 * Creates a new NarrowPanel object.
	 */
	public NarrowPanel() {
		super(new BorderLayout());
		AppWindow.applyPanelBorder(this);
	}

	/*
	 * @see Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.width = 10;
		return d;
	}

	/*
	 * @see Component#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		d.width = 10;
		return d;
	}
}
