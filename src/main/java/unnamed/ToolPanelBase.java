package unnamed;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel of the main window with a header row (a CellGridLayout panel holding the subclass's
 * title, its extra component and its button) above its content.
 */
public abstract class ToolPanelBase extends JPanel {
    protected final JPanel header = new JPanel(new CellGridLayout());
    protected final JComponent extra = new JPanel();
    protected final JButton button = new JButton(StringTable.getString(1436228521));

    /**
     * Tells the window the panel is in: 65537 the panel wants attention (its tab turns red), 65538
     * no longer, 65540 the panel is closed (it leaves the window).
     */
    public void sendCode(int code) {
        Container parent = getParent();
        // A panel that is in no container has no window to tell, so every code does nothing.
        if (parent == null)
            return;
        // This is -1 when the parent is no tabbed pane; there only 65540 has any effect.
        int tab = parent instanceof JTabbedPane ? ((JTabbedPane) parent).indexOfComponent(this) : -1;
        if (code == 65540) {
            parent.remove(this);
            // Validate and repaint at once, so the rest of the window takes the room.
            parent.validate();
            parent.repaint();
        } else if (tab >= 0)
            ((JTabbedPane) parent).setForegroundAt(tab, code == 65537 ? Color.red : null);
    }

    /** The view id under which the window keeps the panel. */
    public abstract String getIdentifier();

    /** Whether the panel stays when the user closes views. */
    public abstract boolean isFixed();

    /** The button's action. */
    public abstract void doAction();
}
