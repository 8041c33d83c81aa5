package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Paints the rows of a list of game summaries (PacketSink): one instance paints every row, the
 * one set last (current). The hovered row of a ListScrollPane takes the selection colour.
 */
public abstract class CellRenderer extends JComponent implements ListCellRenderer {
	protected PacketSink current;
	protected final int lineHeight = UIManager.getInt("org.igoweb.fontH");
	protected final Font normalFont = UIManager.getFont("Label.font");
	protected final Font emphasisFont = normalFont.deriveFont(Font.BOLD);
	protected final Font altFont = normalFont.deriveFont(Font.ITALIC);

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Only the value is kept. The row is painted later, so the component serves one row at a
		// time.
		current = (PacketSink) value;
		boolean hovered = list instanceof ListScrollPane.ListBox
				? ((ListScrollPane.ListBox) list).getHoveredValue() == value : isSelected;
		setBackground(UIManager.getColor(hovered ? "org.igoweb.selTextBg" : "org.igoweb.inputBg"));
		return this;
	}

	public Dimension getMinimumSize() {
		// 18 font heights plus 2 px wide, one line high. Font height 12 gives 218 x 12.
		return new Dimension(2 + lineHeight * 18, lineHeight);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void paint(Graphics g) {
		// Nothing is painted before the first value is set.
		if (current != null)
			paintCell(g, current);
	}

	/** Paints the row of the summary, background included. */
	public abstract void paintCell(Graphics g, PacketSink item);
}
