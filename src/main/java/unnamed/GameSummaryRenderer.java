/*
 * Paints a summary row for a BoardSummary through CellRenderer's paintCell. Columns run left to
 * right: type label, player names, game count, time, result, and a date-time from the summary's
 * timestamp. Pair-type summaries get a second line of names and double height. The font marks
 * state: one for highlighted items, another for finished or branch-type items, and a third
 * otherwise.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.UIManager;

public class GameSummaryRenderer extends CellRenderer {
	/*
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// Only a pair-type current item gets the two-line size of 2 + 18 line heights by 2 line
		// heights; anything else keeps the inherited size.
		if (current != null && current.getType() == GameType.PAIR)
			return new Dimension(2 + lineHeight * 18, lineHeight * 2);
		return super.getMinimumSize();
	}
	/*
	 * @see CellRenderer#paintCell(Graphics, PacketSink)
	 */
	public void paintCell(Graphics g, PacketSink item) {
		BoardSummary gnode = (BoardSummary)item;
		boolean paired =
			gnode != null && gnode.getType() == GameType.PAIR;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		int x = 2;
		int a = g.getFontMetrics().getAscent();
		int y2 = a;
		if (paired)
			y2 += lineHeight / 2;
		int fontH = UIManager.getInt("org.igoweb.fontH");
		// digitW is half the font height rounded up; for example, fontH 13 gives 7. It sizes the
		// turn dot and the gap before each name.
		int digitW = (fontH + 1) / 2;
		if (gnode.isHighlighted())
			g.setFont(emphasisFont);
		else if (gnode.isOver() || gnode.getType().isBranch())
			g.setFont(normalFont);
		else
			g.setFont(altFont);
		g.setColor(UIManager.getColor("Label.foreground"));
		String type =
			StringTable.getString(
				gnode.isPrivate()
					? -903340635
					: -266865813 + gnode.getType().index);
		g.drawString(type, x, y2);
		x += fontH;
		int col = Metrics.columnWidth(false);
		Messages locale = Messages.getInstance();
		if (gnode.getType() == GameType.SINGLE) {
			x += digitW;
			g.drawString(gnode.getValue(MoveKind.SETUP).format(locale), x, a);
			x += col * 2 + digitW;
		} else if (gnode.getType() == GameType.TRIPLE) {
			x += digitW;
			g.drawString(
				TextWrap.fit(
					StringTable.getFormattedArray(
						-669080763,
						new Object[] {
							gnode.getValue(MoveKind.SETUP).format(locale),
							gnode.getValue(MoveKind.primaryA).format(locale),
							gnode.getValue(MoveKind.secondaryA).format(
								locale)}),
					g,
					(col * 2) + digitW),
				x,
				a);
			x += col * 2 + digitW;
		} else if (gnode.getType() == GameType.QUINTUPLE) {
			x += digitW;
			g.drawString(
				TextWrap.fit(
					StringTable.getFormattedArray(
						696435397,
						new Object[] {
							gnode.getValue(MoveKind.SETUP).format(locale),
							gnode.getValue(MoveKind.primaryA).format(locale),
							gnode.getValue(MoveKind.primaryB).format(locale),
							gnode.getValue(MoveKind.secondaryA).format(locale),
							gnode.getValue(MoveKind.secondaryB).format(locale)}),
					g,
					digitW + (col * 2)),
				x,
				a);
			x += col * 2 + digitW;
		} else {
			// A filled dot before a name marks the side to move; it is centred vertically in a
			// fontH-high band that starts at y2 - a.
			if (gnode.getSideToMove() == MoveKind.primaryA)
				g.fillOval(
					x,
					y2 - a + (fontH - digitW) / 2,
					digitW,
					digitW);
			x += digitW;
			g.drawString(gnode.getValue(MoveKind.primaryA).format(locale), x, a);
			if (paired)
				g.drawString(
					gnode.getValue(MoveKind.primaryB).format(locale),
					x,
					a + lineHeight);
			x += col;
			if (gnode.getSideToMove() == MoveKind.secondaryA)
				g.fillOval(
					x,
					y2 - a + (fontH - digitW) / 2,
					digitW,
					digitW);
			x += digitW;
			g.drawString(
				gnode.getValue(MoveKind.secondaryA).format(locale),
				x,
				a);
			if (paired)
				g.drawString(
					gnode.getValue(MoveKind.secondaryB).format(locale),
					x,
					a + lineHeight);
			x += col;
		}
		int count = gnode.getCount();
		int total = gnode.getTotal();
		String cnt =
			StringTable.getFormattedArray(
				-669080762,
				new Object[] {new Integer(count), new Integer(total), null});
		g.drawString(cnt, x, y2);
		// The count column is 5.5 font heights wide, time 4 and result 5. The result is drawn only
		// for finished games that are not SINGLE, TRIPLE or QUINTUPLE, but its space is always
		// kept.
		x += (11 * fontH) / 2;
		String times =
			StringTable.getFormattedValue(-903340706, gnode.getTime());
		g.drawString(times, x, y2);
		x += 4 * fontH;
		if (gnode.isOver()
			&& gnode.getType() != GameType.SINGLE
			&& gnode.getType() != GameType.TRIPLE
			&& gnode.getType() != GameType.QUINTUPLE) {
			g.drawString(locale.formatResult(gnode.getResult()), x, y2);
		}
		x += 5 * fontH;
		// A new formatter is built on each call, with short date and medium time styles in the
		// default locale; timestamp is taken as milliseconds.
		g.drawString(
			DateFormat
				.getDateTimeInstance(
					DateFormat.SHORT,
					DateFormat.MEDIUM)
				.format(new Date(gnode.timestamp)),
			x,
			y2);
	}
}
