/*
 * Prints a game's board as one square page and also serves as a one-page Pageable. print rebuilds
 * the position from the document's tree into a fresh BoardState, then passes it to paintBoard.
 * paintBoard is static, so callers can draw any state at any size.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * This make Pageable or Printable pages containing a board.
**/
public class BoardPrinter implements Printable, Pageable
{
	private final SgfDocument game;
	
	public BoardPrinter(SgfDocument game) { this.game = game; }

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		if (pageIndex != 0) return NO_SUCH_PAGE;
		// The side is the smaller of the imageable width and height, so the square board fits the
		// page; for example, 468 by 648 gives 468.
		double size = pageFormat.getImageableWidth();
		if (pageFormat.getImageableHeight() < size)
			size = pageFormat.getImageableHeight();
		
		Graphics2D g2d = (Graphics2D) g;
		// Moves the origin to the imageable area's top-left corner, so cell offsets start at zero.
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		Game position = new Game(game.tree.getNode(0).getRules());
		BoardState state = new BoardState(position);
		// The loader object is not kept; only state is used afterwards.
		new BoardLoader(state, game, false, null, null);
		paintBoard(g2d, state, size);
		return PAGE_EXISTS;
	}
	
	public static void paintBoard(Graphics2D g2d, BoardState state, double size)
	{
		state.refresh();
		int boardSize = state.getRules().size;
		// The cell side divides the board evenly: 468 over a 19-line board gives about 24.6 per
		// cell, and the font height is half of that.
		double sz = size / boardSize;
		
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 1).deriveFont((float) (sz * 0.5)));
		
		Glyph glyph = new Glyph(sz);
		for (int y=0; y<boardSize; y++)
			for (int x=0; x<boardSize; x++)
			{
				// Each cell gets its own Graphics copy, so per-cell translations don't add up; the
				// copy is disposed after drawing.
				Graphics2D g = (Graphics2D) g2d.create();
				g.translate(x * sz, y * sz);
				BoardPoint point = state.getPoint(Point2.of(x, y));
				// The grid is skipped only for color 2 with flag bit 2 set.
				if (!(point.getColor() == 2
					&& (point.getFlags() & 2) != 0))
					glyph.paintGrid(g, point.edges, boardSize);
				// Clears flag bits 0x001, 0x200 and 0x400 before drawing.
				glyph.draw(g, point.getColor(), point.getFlags() & ~0x601, Glyph.styleFor(0), point.getLabel(), 0);
				g.dispose();
			}
	}
	
	public int getNumberOfPages() { return 1; }
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
	{
		if (pageIndex != 0) throw new IndexOutOfBoundsException();
		return this;
	}
	
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
	{
		if (pageIndex != 0) throw new IndexOutOfBoundsException();
		return new PageFormat();	
	}
}
