package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The game tree: a NodeCell per node, each line of play running to the right, each further
 * variation on a row of its own below. It follows the tree's changes and keeps the current node
 * in sight.
 */
public class TreeView extends JComponent {
    private final Delegate tree;
    private final JPopupMenu popup;
    private ActionListener itemAction;
    private final HashMap cells = new HashMap();
    private int columns, rows;

    public TreeView(Delegate tree, JPopupMenu popup) {
        this.tree = tree;
        this.popup = popup;
        // With no layout manager, cells keep the bounds that place gives them.
        setLayout(null);
        // Not opaque, so the container's background shows between the cells and the lines.
        setOpaque(false);
        tree.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                // Events 2, 3 and 5 rebuild every cell, and 7 only brings the current node into
                // sight. Every event repaints.
                if (e.kind == 2 || e.kind == 3 || e.kind == 5)
                    rebuild();
                else if (e.kind == 7)
                    showCurrent();
                repaint();
            }
        });
        rebuild();
    }

    /** Hears clicks on nodes (the event's source is the node); null makes the tree read-only. */
    public void setItemAction(ActionListener action) {
        itemAction = action;
    }

    public ActionListener getItemAction() {
        return itemAction;
    }

    public JPopupMenu getPopup() {
        return popup;
    }

    public Delegate getTree() {
        return tree;
    }

    /** The cell of the node, or null. */
    public NodeCell getCell(GameNode node) {
        return (NodeCell)cells.get(node);
    }

    /**
     * A cell is one and a half font heights square. With fontH 12 that is 18 pixels.
     */
    private int cellSize() {
        return UIManager.getInt("org.igoweb.fontH") * 3 / 2;
    }

    private void rebuild() {
        removeAll();
        // Clear and reset before placing, because place only ever grows columns and rows.
        cells.clear();
        columns = rows = 0;
        place(tree.root, 0, 0);
        revalidate();
        showCurrent();
    }

    /** Places the node and its main line on the row, and each other variation on a new row. */
    private void place(GameNode node, int column, int row) {
        int c = cellSize();
        for (; node != null; column++) {
            NodeCell cell = new NodeCell(this, node);
            cell.setBounds(column * c, row * c, c, c);
            add(cell);
            cells.put(node, cell);
            columns = Math.max(columns, column + 1);
            rows = Math.max(rows, row + 1);
            // Each other variation starts on row rows, the first free row below everything placed
            // so far. Its own variations therefore push the later ones further down. A root whose
            // children are A and B puts A at column 1, row 0 and B at column 1, row 1.
            for (int i = 1; i < node.getChildCount(); i++)
                place(node.getChild(i), column + 1, rows);
            // Child 0 continues the line on the same row; a node with no children ends it.
            node = node.getChildCount() == 0 ? null : node.getChild(0);
        }
    }

    private void showCurrent() {
        NodeCell cell = getCell(tree.getCurrentNode());
        if (cell != null)
            scrollRectToVisible(cell.getBounds());
    }

    /** The tree's scroll pane keeps room for a few rows, where split panes first put their divider. */
    public void addNotify() {
        super.addNotify();
        java.awt.Container pane = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        // A minimum that was set elsewhere is kept. The default room is six cells wide and five
        // high.
        if (pane != null && !pane.isMinimumSizeSet())
            pane.setMinimumSize(new Dimension(cellSize() * 6, cellSize() * 5));
    }

    public Dimension getPreferredSize() {
        int c = cellSize();
        // Growing with the grid lets a scroll pane offer the whole tree.
        return new Dimension(columns * c, rows * c);
    }

    /** Draws the lines from each node to its children under the cells. */
    protected void paintComponent(Graphics g) {
        // Half a cell, so lines join the centres of the cells.
        int h = cellSize() / 2;
        g.setColor(Color.darkGray);
        for (Iterator i = cells.values().iterator(); i.hasNext(); ) {
            NodeCell cell = (NodeCell)i.next();
            // The root has no line to a parent.
            if (cell.node.parent == null)
                continue;
            NodeCell up = getCell(cell.node.parent);
            int x0 = up.getX() + h, y0 = up.getY() + h, x1 = cell.getX() + h, y1 = cell.getY() + h;
            // A variation leaves its parent's line straight down, then turns right to its first node.
            g.drawLine(x0, y0, x0, y1);
            g.drawLine(x0, y1, x1, y1);
        }
    }
}
