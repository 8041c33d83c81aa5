package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The board: a grid with a ToolButton on every point, showing the position of a Game and the marks
 * of the tree's current node. Clicks go to the input handler; a click beside the grid, or the done
 * button, is a click on Point2.NONE.
 */
public class BoardView extends JComponent {
    static final Color BOARD_COLOUR = new Color(0xDC, 0xB0, 0x60);

    /** Clicks off the grid (a pass while playing); a panel places it among its buttons. */
    public final JButton doneButton = new JButton();
    private final Game game;
    private final Delegate tree;
    private final ToolButton[][] points;
    private InputHandler handler;
    /**
     * When set, points marked dead are drawn as empty (variant 2).
     */
    private boolean flattened;
    private int zoom = 100;
    private Glyph gridGlyph;

    public BoardView(Game game, Delegate tree) {
        this.game = game;
        this.tree = tree;
        setLayout(null);
        points = new ToolButton[game.size][game.size];
        for (int y = 0; y < game.size; y++)
            for (int x = 0; x < game.size; x++)
                add(points[x][y] = new ToolButton(Point2.of(x, y), 0, 2, game.size));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Ignored while disabled or before a handler is set. The modifiers pass through,
                // and shift is also given as a flag.
                if (handler != null && isEnabled())
                    handler.click(Point2.NONE, e.getModifiers(),
                        (e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
            }
        });
        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (handler != null && isEnabled())
                    handler.click(Point2.NONE, 0, false);
            }
        });
        refresh();
    }

    public void setInputHandler(InputHandler handler) {
        // Buttons are made without a handler, so each one gets this one.
        this.handler = handler;
        for (int y = 0; y < game.size; y++)
            for (int x = 0; x < game.size; x++)
                points[x][y].setListener(handler);
    }

    public InputHandler getInputHandler() {
        return handler;
    }

    /** The flag word of the point (see Glyph). */
    public int getFlags(Point2 p) {
        return points[p.x][p.y].getFlags();
    }

    /** The label shown at the point, or null. */
    public String getLabel(Point2 p) {
        return points[p.x][p.y].getLabel();
    }

    /** What a label dialog for the point starts with: the label shown there, or null. */
    public Object getLabelInfo(Point2 p) {
        return getLabel(p);
    }

    /** True shows the stones marked dead as taken off the board. */
    public void setFlattened(boolean flattened) {
        this.flattened = flattened;
        refresh();
    }

    /** The board's size as a share of its normal size, in percent. */
    public int getZoom() {
        return zoom;
    }

    public void setZoom(int percent) {
        zoom = percent;
        // Only revalidates. The zoom takes effect through getPreferredSize at the next layout.
        revalidate();
    }

    /** The board flag of a property of the node on display, or 0 for one the board doesn't show. */
    public static int flagOf(NodeProperty prop) {
        switch (prop.type) {
            case 15: return 0x10;
            case 19: return 0x2;
            case 20: return 0x4;
            case 21: return 0x8;
            // Colour 0 gives 0x20, any other colour 0x40.
            case 22: return prop.getColor() == 0 ? 0x20 : 0x40;
            case 23: return 0x80;
            default: return 0;
        }
    }

    /** Shows the game's position and the marks of the tree's current node again. */
    public void refresh() {
        GameNode node = tree.getCurrentNode();
        for (int y = 0; y < game.size; y++)
            for (int x = 0; x < game.size; x++) {
                // Every point is cleared first, so marks of the previously shown node don't stay.
                points[x][y].resetFlags();
                points[x][y].setVariant(game.getColor(Point2.of(x, y)));
            }
        for (Iterator i = node.properties(); i.hasNext(); ) {
            NodeProperty prop = (NodeProperty)i.next();
            int flag = flagOf(prop);
            if (flag == 0 || prop.getPoint() == Point2.NONE)
                continue;
            ToolButton b = points[prop.getPoint().x][prop.getPoint().y];
            // Flag 2 is a label and carries text instead of a mark bit.
            if (flag == 2)
                b.setLabel(prop.getText());
            else
                b.setFlagBits(flag);
            // Only the drawing changes; the game keeps the stone.
            if (flag == 0x80 && flattened)
                b.setVariant(2);
        }
        NodeProperty move = node.getProperty(14);
        // Type 14 is the node's move. flagOf never returns 0x100, so no other property sets this
        // bit.
        if (move != null && move.getPoint() != Point2.NONE)
            points[move.getPoint().x][move.getPoint().y].setFlagBits(0x100);
        repaint();
    }

    private int cell() {
        Insets in = getInsets();
        int side = Math.min(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        // One spare cell gives a half-cell margin on each side, with a minimum of 1 px. 400 px on
        // 19x19 gives 400 / 20 = 20.
        return Math.max(side / (game.size + 1), 1);
    }

    public void doLayout() {
        int cell = cell();
        Insets in = getInsets();
        // Splits the leftover space evenly. 410 px wide with cell 20 on 19x19 gives (410 - 380) /
        // 2 = 15.
        int x0 = in.left + (getWidth() - in.left - in.right - cell * game.size) / 2;
        int y0 = in.top + (getHeight() - in.top - in.bottom - cell * game.size) / 2;
        for (int y = 0; y < game.size; y++)
            for (int x = 0; x < game.size; x++)
                points[x][y].setBounds(x0 + x * cell, y0 + y * cell, cell, cell);
    }

    public Dimension getPreferredSize() {
        // Two font heights per cell at 100%, multiplied before dividing. Font height 12 at 150%
        // gives 36.
        int cell = UIManager.getInt("org.igoweb.fontH") * 2 * zoom / 100;
        Insets in = getInsets();
        return new Dimension((game.size + 1) * cell + in.left + in.right,
            (game.size + 1) * cell + in.top + in.bottom);
    }

    public Dimension getMinimumSize() {
        Insets in = getInsets();
        // Keeps at least 8 px per cell.
        return new Dimension((game.size + 1) * 8 + in.left + in.right,
            (game.size + 1) * 8 + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        // Works on a copy so the hint doesn't leak to the caller's Graphics. The copy is disposed
        // at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int cell = cell();
        ToolButton corner = points[0][0];
        g2.setColor(BOARD_COLOUR);
        // The wood reaches half a cell past the outer points, which uses the spare cell from
        // cell().
        g2.fillRect(corner.getX() - cell / 2, corner.getY() - cell / 2, cell * (game.size + 1),
            cell * (game.size + 1));
        // Rebuilt only when Glyph.forSize(cell) gives a different size than the cached glyph.
        if (gridGlyph == null || gridGlyph.size != Glyph.forSize(cell).size)
            gridGlyph = new Glyph(cell);
        Glyph glyph = gridGlyph;
        for (int y = 0; y < game.size; y++)
            for (int x = 0; x < game.size; x++) {
                ToolButton b = points[x][y];
                // As on paper, no line runs through a label on an empty point.
                if (b.getVariant() == 2 && (b.getFlags() & 2) != 0)
                    continue;
                Graphics2D cg = (Graphics2D)g2.create();
                cg.translate(b.getX(), b.getY());
                // Each grid piece is drawn in its button's own coordinates.
                glyph.paintGrid(cg, BoardState.edges(b.point, game.size), game.size);
                cg.dispose();
            }
        g2.dispose();
    }
}
