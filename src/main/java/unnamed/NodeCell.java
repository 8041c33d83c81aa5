/*
 * Draws one node of a game tree and turns mouse input on it into tree actions. A popup trigger
 * shows the tree's popup at the cursor, and a left click hands the node to the tree's item action.
 * Painting reads the node's move (type 14) and setup (type 17) properties, and it reads the tree's
 * current node for the highlight.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * One node in a TreeView: a stone with its move number for a move, a small square for any other
 * node. A click hands the node to the tree's item action; the popup menu opens with this cell as
 * its invoker.
 */
public class NodeCell extends JComponent {
    public final GameNode node;
    private final TreeView tree;
    /**
     * A per-cell id from Glyph.nextId, passed to every draw of this cell's stone.
     */
    private final int fontKey = Glyph.nextId();

    public NodeCell(TreeView tree, GameNode node) {
        this.tree = tree;
        this.node = node;
        addMouseListener(new MouseAdapter() {
            // Some platforms flag the popup trigger on press and others on release, so both
            // handlers check it.
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                // A popup-trigger release opens only the menu, and a release outside the cell
                // fires nothing.
                if (!popup(e) && e.getButton() == MouseEvent.BUTTON1 && contains(e.getPoint())
                        && NodeCell.this.tree.getItemAction() != null)
                    NodeCell.this.tree.getItemAction().actionPerformed(
                        new ActionEvent(NodeCell.this.node, ActionEvent.ACTION_PERFORMED, null));
            }
        });
    }

    private boolean popup(MouseEvent e) {
        if (!e.isPopupTrigger() || tree.getPopup() == null)
            return false;
        tree.getPopup().show(this, e.getX(), e.getY());
        return true;
    }

    protected void paintComponent(Graphics g) {
        // Works on a copy, so the hint and the translate stay out of the caller's Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        if (tree.getTree().getCurrentNode() == node) {
            g2.setColor(UIManager.getColor("List.selectionBackground"));
            g2.fillRoundRect(0, 0, w, getHeight(), w / 3, w / 3);
        }
        NodeProperty move = node.getProperty(14);
        // For w = 24, the inset is 3 and the inner side is 18, so the square is 9 pixels wide at
        // offset 4.5.
        int inset = w / 8;
        g2.translate(inset, inset);
        if (move == null) {
            double s = w - 2 * inset;
            g2.setColor(node.getProperty(17) == null ? Color.gray : Color.darkGray);
            g2.fill(new Rectangle2D.Double(s / 4, s / 4, s / 2, s / 2));
        } else {
            // Divides by 1 + padding so that the stone and its padding fit the inner width.
            Glyph.forSize((int)((w - 2 * inset) / (1 + Glyph.padding))).draw(g2, move.getColor(),
                0x2, fontKey, Integer.toString(node.getMoveNumber()), 0);
        }
        g2.dispose();
    }
}
