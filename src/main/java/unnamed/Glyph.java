package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * Paints one point of a board at one size: the grid piece, the stone and what is marked on it.
 * The flag word is the board's: 0x1 highlight, 0x2 label, 0x4 triangle, 0x8 square, 0x10 circle,
 * 0x20 and 0x40 black and white territory, 0x80 dead, 0x100 last move, 0x200 and 0x400 a ghost
 * stone of black or white. Colours are 0 black, 1 white, 2 empty.
 */
public class Glyph {
    /** The gap between two stones, as a share of a stone's width. */
    public static double padding = 0.04;
    /**
     * Painters by stone width in pixels, shared by every caller; only used under the class lock.
     */
    private static final HashMap cache = new HashMap();
    private static int lastId = 0;

    /** The stone's width in whole pixels. */
    public final int size;
    private final double cell;
    private final double stone;
    private final StoneIcon stones;
    private StoneIcon grid;
    private final HashMap fonts = new HashMap();

    /** A painter for cells of the given width; the stone leaves the padding free around it. */
    public Glyph(double cell) {
        this.cell = cell;
        // For example, a cell of 26 with padding 0.04 gives a stone of 25, so size is 25.
        stone = cell / (1 + padding);
        size = (int)Math.round(stone);
        stones = new StoneIcon(stone);
    }

    /** The shared painter whose stones are the given number of pixels wide. */
    public static synchronized Glyph forSize(int size) {
        Integer key = new Integer(size);
        Glyph glyph = (Glyph)cache.get(key);
        if (glyph == null)
            cache.put(key, glyph = new Glyph(size * (1 + padding)));
        return glyph;
    }

    /** A new key for the label font of one caller. */
    public static synchronized int nextId() {
        return ++lastId;
    }

    /** The label font key of a shared style; these never clash with the keys of nextId. */
    public static int styleFor(int style) {
        // Style 0 gives -1 and style 2 gives -3; nextId starts at 1, so its keys are positive.
        return -1 - style;
    }

    /**
     * Paints a grid piece over the cell at the origin: edges is the piece as StoneIcon numbers them
     * (0 to 8 corner, edge and centre pieces row by row, 9 a star point).
     */
    public void paintGrid(Graphics2D g, int edges, int boardSize) {
        // The grid painter is built on first use.
        if (grid == null)
            grid = new StoneIcon(cell);
        g.setColor(Color.black);
        grid.paintPiece(g, edges);
    }

    /** Paints the stone of the colour and the marks of the flags over the cell at the origin. */
    public void draw(Graphics2D g, int colour, int flags, int fontKey, String label, int boardSize) {
        Graphics2D g2 = (Graphics2D)g.create();
        // Centres the stone in the cell: a cell of 26 and a stone of 25 leave 0.5 on each side.
        double at = (cell - stone) / 2;
        g2.translate(at, at);
        // A ghost is painted only on an empty point; with both ghost bits set it is black.
        if (colour == 2 && (flags & 0x600) != 0) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            paintStone(g2, (flags & 0x200) != 0 ? 0 : 1);
            g2.setComposite(AlphaComposite.SrcOver);
        } else if (colour != 2) {
            if ((flags & 0x80) != 0)
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            paintStone(g2, colour);
            // Back to opaque, so the marks that follow are not faded.
            g2.setComposite(AlphaComposite.SrcOver);
        }
        // Marks are white on a black stone and black on a white stone or an empty point.
        Color ink = colour == 0 ? Color.white : Color.black;
        g2.setStroke(new BasicStroke((float)(stone / 14)));
        double s = stone;
        if ((flags & 0x60) != 0) {
            Rectangle2D square = new Rectangle2D.Double(s / 3, s / 3, s / 3, s / 3);
            // Black territory gets a black square and white a white one, both outlined in black.
            g2.setColor((flags & 0x20) != 0 ? Color.black : Color.white);
            g2.fill(square);
            g2.setColor(Color.black);
            g2.draw(square);
        }
        g2.setColor(ink);
        if ((flags & 0x4) != 0) {
            GeneralPath triangle = new GeneralPath();
            triangle.moveTo((float)(s / 2), (float)(s * 0.2));
            triangle.lineTo((float)(s * 0.78), (float)(s * 0.7));
            triangle.lineTo((float)(s * 0.22), (float)(s * 0.7));
            triangle.closePath();
            g2.draw(triangle);
        }
        if ((flags & 0x8) != 0)
            g2.draw(new Rectangle2D.Double(s * 0.27, s * 0.27, s * 0.46, s * 0.46));
        if ((flags & 0x10) != 0)
            g2.draw(new Ellipse2D.Double(s * 0.25, s * 0.25, s * 0.5, s * 0.5));
        if ((flags & 0x80) != 0) {
            g2.setColor(Color.red);
            g2.draw(new java.awt.geom.Line2D.Double(s * 0.3, s * 0.3, s * 0.7, s * 0.7));
            g2.draw(new java.awt.geom.Line2D.Double(s * 0.7, s * 0.3, s * 0.3, s * 0.7));
            g2.setColor(ink);
        }
        if ((flags & 0x100) != 0)
            g2.fill(new Ellipse2D.Double(s * 0.38, s * 0.38, s * 0.24, s * 0.24));
        if ((flags & 0x2) != 0 && label != null && label.length() > 0) {
            g2.setFont(fontFor(g2, fontKey, label));
            FontMetrics fm = g2.getFontMetrics();
            // The baseline is the top of the centred text box plus the ascent.
            g2.drawString(label, (float)((s - fm.stringWidth(label)) / 2),
                (float)((s - fm.getHeight()) / 2 + fm.getAscent()));
        }
        // Painted last, so the highlight lies over the stone and every mark.
        if ((flags & 0x1) != 0) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
            g2.setColor(Color.blue);
            g2.fill(new Ellipse2D.Double(0, 0, s, s));
        }
        // The copy takes the translation and composites, so the caller's graphics keep theirs.
        g2.dispose();
    }

    private void paintStone(Graphics2D g, int colour) {
        // Set first because kind 0 is filled in the current colour.
        g.setColor(Color.black);
        // StoneIcon fills kind 0 in the current colour and draws any other kind white with a ring.
        stones.paintStone(g, colour == 0 ? 0 : 2);
    }

    /** The label font of the key at this size, made smaller for labels that would not fit. */
    private Font fontFor(Graphics2D g, int fontKey, String label) {
        // Labels of three or more characters share one font: key 5 with "12" gives 22, with "123"
        // or "1234" 23; the first label of each kind sets the size.
        Integer key = new Integer(fontKey * 4 + Math.min(label.length(), 3));
        Font font = (Font)fonts.get(key);
        if (font == null) {
            font = g.getFont().deriveFont(Font.BOLD, (float)(stone * 0.6));
            double wide = g.getFontMetrics(font).stringWidth(label);
            // Too wide labels are scaled to 85% of the stone: width 30 at stone 25 scales the size
            // by 21.25 / 30.
            if (wide > stone * 0.85)
                font = font.deriveFont((float)(font.getSize2D() * stone * 0.85 / wide));
            fonts.put(key, font);
        }
        return font;
    }
}
