package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Lays out a BasePanel: the top panel across the top; below it the board component, and beside it
 * a column of the button panel over the tree component. That is the forward arrangement, kept
 * while the panel is at least as wide as it is high; in a higher panel the board takes the whole
 * width, with the tree component and the buttons side by side under it. A change of arrangement
 * goes through setForward, which subclasses may extend to rebuild the panel.
 */
public class TreeLayout implements LayoutManager2 {
    protected final BasePanel panel;
    private boolean forward = true;

    public TreeLayout(BasePanel panel) {
        this.panel = panel;
    }

    public JComponent getBoardComponent() {
        return panel.getBoardView();
    }

    public JComponent getTreeComponent() {
        return panel.getSidePanel();
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /**
     * Count a component that is missing, or is not a child of the given parent, as 0 by 0. That
     * way sizes and places stay right while parts are absent or laid out in an inner panel.
     */
    private static Dimension size(Component c, Container parent, boolean min) {
        if (c == null || c.getParent() != parent)
            return new Dimension(0, 0);
        return min ? c.getMinimumSize() : c.getPreferredSize();
    }

    private int columnWidth(Container parent, boolean min) {
        int w = Math.max(size(panel.getButtonPanel(), parent, min).width,
            size(getTreeComponent(), parent, min).width);
        // The column is never narrower than 16 font heights (8 at minimum size). With fontH 12
        // that is 192 preferred and 96 minimum pixels.
        return Math.max(w, UIManager.getInt("org.igoweb.fontH") * (min ? 8 : 16));
    }

    /**
     * The panel's width (dir 0) or height (dir 1) when the board is min pixels wide and high.
     */
    public int computeSize(int dir, int min) {
        // Measure against the container that really holds the top panel, which may be an inner
        // panel. Before it is added, use the panel itself.
        Container parent = panel.getTopPanel().getParent();
        if (parent == null)
            parent = panel;
        Dimension top = size(panel.getTopPanel(), parent, false);
        Dimension buttons = size(panel.getButtonPanel(), parent, false);
        Dimension tree = size(getTreeComponent(), parent, false);
        // Forward, board 400, column 192, top 300 wide: the width is max(300, 400 + 192) = 592.
        if (dir == 0)
            return Math.max(top.width, forward ? min + columnWidth(parent, false)
                : Math.max(min, buttons.width + tree.width));
        return top.height + (forward ? Math.max(min, buttons.height + tree.height)
            : min + Math.max(buttons.height, tree.height));
    }

    private Dimension layoutSize(Container parent, boolean min) {
        Insets in = parent.getInsets();
        // A single board width is used for both sides, since computeSize treats the board as
        // square.
        int board = min ? panel.getBoardView().getMinimumSize().width
            : panel.getBoardView().getPreferredSize().width;
        return new Dimension(computeSize(0, board) + in.left + in.right,
            computeSize(1, board) + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension maximumLayoutSize(Container parent) {
        // There is no upper limit, so the panel takes any size its container gives it.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        layoutComponents(parent, parent.getSize(), parent.getInsets());
    }

    /** Places the children of comp, which is the panel or a panel inside it that uses this layout. */
    public void layoutComponents(Container comp, Dimension size, Insets ins) {
        // Only the panel itself switches arrangement, and never while it has no height yet. The
        // switch runs after this pass, which still uses the old arrangement. run checks again
        // because an earlier queued switch may already have made it.
        if (comp == panel && (size.width >= size.height) != forward && size.height > 0) {
            final boolean wide = size.width >= size.height;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (wide != forward) {
                        setForward(wide);
                        panel.revalidate();
                    }
                }
            });
        }
        int x = ins.left, y = ins.top;
        int w = size.width - ins.left - ins.right, h = size.height - ins.top - ins.bottom;
        Component top = panel.getTopPanel(), buttons = panel.getButtonPanel();
        Component board = getBoardComponent(), tree = getTreeComponent();
        int topH = size(top, comp, false).height;
        place(top, comp, x, y, w, topH);
        y += topH;
        h -= topH;
        Dimension b = size(buttons, comp, false);
        if (forward) {
            // The column takes at most half the width, so the board keeps at least half. For
            // example, w 300 with a column of 192 gives a column of 150.
            int col = Math.min(columnWidth(comp, false), w / 2);
            place(board, comp, x, y, w - col, h);
            place(buttons, comp, x + w - col, y, col, b.height);
            place(tree, comp, x + w - col, y + b.height, col, h - b.height);
        } else {
            // The board side leaves room for the buttons below when it can, is never less than
            // half the height and never more than the width. For example, w 400, h 600 and buttons
            // 40 high give min(400, max(560, 300)) = 400.
            int side = Math.min(w, Math.max(h - b.height, h / 2));
            place(board, comp, x, y, w, side);
            place(buttons, comp, x + w - b.width, y + side, b.width, b.height);
            // The tree fills the strip below the board to the left of the buttons.
            place(tree, comp, x, y + side, w - b.width, h - side);
        }
    }

    private static void place(Component c, Container parent, int x, int y, int w, int h) {
        if (c != null && c.getParent() == parent)
            c.setBounds(x, y, Math.max(w, 0), Math.max(h, 0));
    }

    /**
     * Parts are found through the panel's getters, so names and constraints are not needed.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    public void invalidateLayout(Container target) {
    }
}
