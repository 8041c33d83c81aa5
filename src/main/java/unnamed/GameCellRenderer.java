/*
 * Paints one row of a Swing list, for either a group entry or a game entry, and reuses this single
 * component for every row. getListCellRendererComponent stores the row's value and pair flag,
 * picks a hover background and builds an HTML tooltip. Swing then calls paint, which draws from
 * that stored state, and getMinimumSize sizes the row from the same flag. Columns run left to
 * right: x advances by widths derived from the font height and Metrics.columnWidth.
 */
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
 * A ListCellRenderer for game and group entries in a list.
 */
public class GameCellRenderer extends JComponent implements ListCellRenderer {
	/**
	 * One instance paints every row, so item and paired hold whatever the last
	 * getListCellRendererComponent call set.
	 */
	private final Font labelFont = UIManager.getFont("Label.font");
	private final Font boldFont = labelFont.deriveFont(Font.BOLD);
	private Item item = null;
	private boolean paired;
	private final GameOwner iconSource;
	private final boolean showIcons;
	/**
	 * fontHeight is the unit for column offsets and row height: a row is one fontHeight tall, or
	 * two for GameType.PAIR entries.
	 */
	private final int fontHeight = UIManager.getInt("org.igoweb.fontH");

	/**
	 * Constructs a new GameCellRenderer object.
	 * 
	 * @param iconSource
	 *            A GameOwner used to look up the action shown for each entry.
	 * @param showIcons
	 *            true if the action column should be shown.
	 */
	public GameCellRenderer(GameOwner iconSource, boolean showIcons) {
		this.iconSource = iconSource;
		this.showIcons = showIcons;
	}

	/*
	 * @see
	 * javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList
	 * , java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		// value must be an Item and list must be an ListScrollPane.ListBox, or these casts throw.
		item = (Item)value;
		// paired is true only for PAIRED entries, whatever isSelected says; it gives the row a
		// second line and double height.
		paired = item != null && item.type == GameType.PAIR;
		// The hover test compares the row's item with the stored item by identity, not by
		// isSelected, so selection has no effect on the background.
		String bgKey =
			((ListScrollPane.ListBox)list).getHoveredValue() == item ? "org.igoweb.selTextBg"
				: "org.igoweb.inputBg";
		setBackground(UIManager.getColor(bgKey));
		if (item == null)
			setToolTipText(null);
		else {
			// Entries of type NodeType.NONE are built as group tooltips and all others as game
			// tooltips; the plain text is then converted by HtmlEntities.toHtml.
			String ttText =
				HtmlEntities.toHtml(
					item.type == NodeType.NONE
						? groupTooltip((GroupItem)item)
						: itemTooltip((GameState)item),
					false,
					true);
			setToolTipText(ttText);
		}
		return this;
	}

	/**
	 * Builds newline-separated lines: the note when it is non-empty, a private line for private
	 * groups, and last the stats summary.
	 */
	private String groupTooltip(GroupItem group) {
		StringBuffer tooltip = new StringBuffer();
		String note = group.getNote();
		if (note != null && note.length() > 0)
			tooltip.append(note).append('\n');
		if (group.getDetails().isPrivate())
			tooltip.append(StringTable.getString(-903340529)).append('\n');
		return tooltip.append(((DeserializedNode)group.getDetails()).getStats().getSummary())
			.toString();
	}

	/**
	 * Starts with the type's label, looked up at an offset by type index. It then adds one line
	 * each for suspended, private and marked games, and the action label when icons are shown and
	 * an action exists.
	 */
	private String itemTooltip(GameState item) {
		StringBuffer tooltip =
			new StringBuffer(StringTable.getString(-1388380729 + item.type.index));
		if (item.isSuspended())
			tooltip.append('\n').append(StringTable.getString(-903340481));
		if (item.isPrivate())
			tooltip.append('\n').append(StringTable.getString(-903340529));
		if (item.isMarked())
			tooltip.append('\n').append(StringTable.getString(-903340480));
		if (showIcons) {
			EventAction a = iconSource.actionFor(item);
			if (a != null)
				tooltip.append('\n').append(a.getLabel());
		}
		return tooltip.toString();
	}

	/*
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// A null item paints nothing at all, not even the background.
		if (item == null)
			return;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (item instanceof GroupItem)
			paintGroup(g, (GroupItem)item);
		else
			paintItem(g, (GameState)item);
	}
	/**
	 * Draws one bold line: the action label in a fixed column eight font heights wide, then the
	 * type label and member count, then a count line whose format depends on whether the group has
	 * a note.
	 */
	private void paintGroup(Graphics g, GroupItem group) {
		g.setColor(UIManager.getColor("Label.foreground"));
		int x = 2;
		int a = g.getFontMetrics().getAscent();
		int col = Metrics.columnWidth(false);
		DeserializedNode n = (DeserializedNode)group.getDetails();
		String type =
			StringTable.getString(
				n.isPrivate() ? -903340635 : -266865813 + n.getType().index);
		g.setFont(boldFont);
		if (showIcons) {
			// With the action column present, the other columns shrink to two thirds; for example,
			// a width of 90 becomes 60. The 8-fontHeight offset is added even when no action
			// exists, which keeps rows aligned.
			col = (col * 2) / 3;
			EventAction ea = iconSource.actionFor(group);
			if (ea != null) {
				int availW = fontHeight * 8;
				g.drawString(TextWrap.fit(ea.getLabel(), g, availW), x, a);
			}
			x += fontHeight * 8;
		}
		String nGames = group.getSlot(MoveKind.MEMBERS).format(Messages.getInstance());
		if (group.getSlot(MoveKind.MEMBERS).isApproximate())
			nGames = StringTable.getFormattedValue(-903340512, nGames);
		g.drawString(type, x, a);
		x += fontHeight;
		g.drawString(nGames, x, a);
		x += col * 2;
		// args[1] stays the Integer 0 unless the group has a non-empty note, which then replaces
		// it.
		Object[] args = new Object[2];
		args[0] = new Integer(n.getStats().getCount());
		args[1] = new Integer(0);
		if (group.getNote() != null && group.getNote().length() != 0) {
			args[1] = group.getNote();
			g.drawString(StringTable.getFormattedArray(-903340666, args), x, a);
		} else
			g.drawString(StringTable.getFormattedArray(-669080762, args), x, a);
	}
	/**
	 * For pair entries the second players go on a second line at a + fontHeight. The single-line
	 * columns (status, count, result and time) are drawn at y2, half a fontHeight lower, so they
	 * sit between the two lines.
	 */
	private void paintItem(Graphics g, GameState item) {
		g.setColor(
			item.isInactive()
				? UIManager.getColor("org.igoweb.stdBg").darker()
				: UIManager.getColor("Label.foreground"));
		int x = 2;
		int a = g.getFontMetrics().getAscent();
		int y2 = a;
		if (paired)
			y2 += fontHeight / 2;
		int col = Metrics.columnWidth(false);
		String status =
			StringTable.getString(
				item.isSuspended()
					? -903340482
					: (item.isPrivate() ? -903340635 : -266865813 + item.type.index));
		g.setFont(labelFont);
		if (showIcons) {
			EventAction ea = iconSource.actionFor(item);
			if (ea != null) {
				int availW = fontHeight * 8;
				g.drawString(TextWrap.fit(ea.getLabel(), g, availW), x, a);
			}
			x += fontHeight * 8;
		}
		Messages locale = Messages.getInstance();
		String primaryA = null;
		// SINGLE shows the setup player. TRIPLE and QUINTUPLE join three or five names into one
		// string fitted to two column widths. Any other type shows primaryA here and secondaryA as
		// primaryB in the next column.
		if (item.type == GameType.SINGLE)
			primaryA = item.getPlayer(MoveKind.SETUP).format(locale);
		else if (item.type == GameType.TRIPLE)
			primaryA =
				TextWrap.fit(
					StringTable.getFormattedArray(
						-669080763,
						new Object[] {
							item.getPlayer(MoveKind.SETUP).format(locale),
							item.getPlayer(MoveKind.primaryA).format(locale),
							item.getPlayer(MoveKind.secondaryA).format(locale) }),
					g,
					col * 2);
		else if (item.type == GameType.QUINTUPLE)
			primaryA =
				TextWrap.fit(
					StringTable.getFormattedArray(
						696435397,
						new Object[] {
							item.getPlayer(MoveKind.SETUP).format(locale),
							item.getPlayer(MoveKind.primaryA).format(locale),
							item.getPlayer(MoveKind.primaryB).format(locale),
							item.getPlayer(MoveKind.secondaryA).format(locale),
							item.getPlayer(MoveKind.secondaryB).format(locale)}),
					g,
					col * 2);
		else
			primaryA = item.getPlayer(MoveKind.primaryA).format(locale);
		String primaryB = null;
		if (item.type != GameType.SINGLE
			&& item.type != GameType.TRIPLE
			&& item.type != GameType.QUINTUPLE)
			primaryB = item.getPlayer(MoveKind.secondaryA).format(locale);
		g.drawString(status, x, y2);
		x += fontHeight;
		g.drawString(primaryA, x, a);
		if (paired)
			g.drawString(
				item.getPlayer(MoveKind.primaryB).format(locale),
				x,
				a + fontHeight);
		x += col;
		if (primaryB != null)
			g.drawString(primaryB, x, a);
		if (paired)
			g.drawString(
				item.getPlayer(MoveKind.secondaryB).format(locale),
				x,
				a + fontHeight);
		x += col;
		String ngGames =
			StringTable.getFormattedArray(
				-669080762,
				new Object[] {
					new Integer(item.getDetails().getCount()),
					new Integer(item.getDetails().getTotal())});
		g.drawString(ngGames, x, y2);
		// The count column is five and a half font heights wide in integer arithmetic; for
		// example, fontHeight 16 gives 11*16/2 = 88. The result column is then 5 font heights
		// wide.
		x += 11 * fontHeight / 2;
		// A finished game shows its formatted result only when the type allows primaryA, and a
		// dash otherwise. An unfinished game shows its move number once that is above zero.
		if (item.isOver()) {
			String seenKind =
				item.type.allows(MoveKind.primaryA)
					? locale.formatResult(item.getResult())
					: "-";
			g.drawString(seenKind, x, y2);
		} else if (item.getMoveNumber() > 0)
			g.drawString(
				StringTable.getFormattedNumber(-903340683, item.getMoveNumber()),
				x,
				y2);
		x += 5 * fontHeight;

		g.drawString(
			StringTable.getFormattedValue(-903340665, item.getTime()),
			x,
			y2);
	}
	/*
	 * @see java.awt.Component#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		// The size uses the pair flag from the last value set: 2 plus 18 font heights wide, and
		// one font height tall, or two for pair entries.
		return new Dimension(
			2 + fontHeight * 18,
			paired ? fontHeight * 2 : fontHeight);
	}
	/*
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
}
