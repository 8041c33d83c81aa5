/*
 * Tests CellGridLayout with two growable columns, a cell spanning both with a larger minimum, and
 * a right-aligned cell below them. It checks the minimum and preferred sizes, then the bounds
 * given at the minimum width and at a wider one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class CellGridLayoutTest {
	/**
	 * Every box is 10 high, so each row measures 10 plus its gap.
	 */
	private static JComponent box(int min, int pref) {
		JComponent c = new JComponent() {};
		c.setMinimumSize(new Dimension(min, 10));
		c.setPreferredSize(new Dimension(pref, 10));
		return c;
	}

	@Test
	void sizesCoverEveryCellAndSpanningMinimums() {
		JPanel panel = new JPanel(new CellGridLayout());
		JComponent left = box(40, 60), right = box(40, 60), wide = box(100, 150);
		panel.add("xGrow=t", left);
		panel.add(right);
		// Spans both growable columns with a minimum above theirs (40 + 2 gap + 40).
		panel.add("x=0,xSpan=2,yBorder=5", wide);
		// Right-aligned in its wider cell.
		panel.add("x=0,xSpan=1,fill=r", box(10, 20));
		CellGridLayout layout = (CellGridLayout)panel.getLayout();

		// Rows: 10 + 2 gap, 10 + 5 gap, 10.
		assertEquals(new Dimension(100, 37), layout.minimumLayoutSize(panel));
		// The growable columns share the width the spanning cell prefers: 74 + 2 + 74.
		assertEquals(new Dimension(150, 37), layout.preferredLayoutSize(panel));

		panel.setSize(100, 37);
		layout.layoutContainer(panel);
		// At width 100 the 2-pixel gap leaves 98, split evenly: left is 49 wide and right starts
		// at 49 + 2 = 51.
		assertEquals(100, wide.getWidth());
		assertEquals(49, left.getWidth());
		assertEquals(51, right.getX());

		panel.setSize(210, 37);
		layout.layoutContainer(panel);
		// At width 210: (210 - 2) / 2 = 104 for each growable column.
		assertEquals(104, left.getWidth());
		assertEquals(210, wide.getWidth());
		// Right-aligned in the 104-wide first column, so x = 104 - 20 = 84, and in the third row
		// at y = 10 + 2 + 10 + 5 = 27.
		assertEquals(new java.awt.Rectangle(84, 27, 20, 10), panel.getComponent(3).getBounds());
	}
}
