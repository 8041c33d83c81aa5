/*
 * Wraps the view's own layout manager and forwards every LayoutManager2 call to it unchanged.
 * After each layout pass, while the view is showing, it pulls the keyboard focus into the view if
 * the focus is anywhere outside it. The constructor reads the view's current layout, so the view's
 * layout must already be set. A layout that is not a LayoutManager2 makes the constructor's cast
 * throw.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager2;

import javax.swing.SwingUtilities;

/**
 * The layout of a game's tab: the view's own layout, and the keyboard focus brought into the view
 * when the tab is shown, so that typing goes to the game shown.
 */
public class FocusLayout implements LayoutManager2 {
    private final GamePanel view;
    private final LayoutManager2 layout;

    public FocusLayout(GamePanel view) {
        this.view = view;
        layout = (LayoutManager2) view.getLayout();
        // requestFocusInWindow fails on a component that is not focusable, so this lets the view
        // itself take the focus.
        view.setFocusable(true);
    }

    public void layoutContainer(Container parent) {
        layout.layoutContainer(parent);
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Focus already on the view or one of its children is left alone, so a field being typed
        // into inside the view keeps it.
        if (view.isShowing() && (focus == null || !SwingUtilities.isDescendingFrom(focus, view)))
            view.requestFocusInWindow();
    }

    /**
     * These members only delegate, so sizes and alignment stay exactly those of the wrapped
     * layout.
     */
    public void addLayoutComponent(Component comp, Object constraints) { layout.addLayoutComponent(comp, constraints); }
    public void addLayoutComponent(String name, Component comp) { layout.addLayoutComponent(name, comp); }
    public void removeLayoutComponent(Component comp) { layout.removeLayoutComponent(comp); }
    public Dimension preferredLayoutSize(Container parent) { return layout.preferredLayoutSize(parent); }
    public Dimension minimumLayoutSize(Container parent) { return layout.minimumLayoutSize(parent); }
    public Dimension maximumLayoutSize(Container target) { return layout.maximumLayoutSize(target); }
    public float getLayoutAlignmentX(Container target) { return layout.getLayoutAlignmentX(target); }
    public float getLayoutAlignmentY(Container target) { return layout.getLayoutAlignmentY(target); }
    public void invalidateLayout(Container target) { layout.invalidateLayout(target); }
}
