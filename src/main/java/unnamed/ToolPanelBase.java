package unnamed;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A view of the main window with a header row (a CellGridLayout panel holding the subclass's
 * title, its extra component and its button) above its content.
 */
public abstract class ToolPanelBase extends JPanel {
    protected final JPanel header = new JPanel(new CellGridLayout());
    protected final JComponent extra = new JPanel();
    protected final JButton button = new JButton(StringTable.getString(1436228521));

    /**
     * Tells the main window that shows the view: 65537 asks for the user's attention, 65538 drops
     * that request, 65540 closes the view.
     */
    public void sendCode(int code) {
        if (SwingUtilities.getWindowAncestor(this) instanceof GameWindow)
            ((GameWindow) SwingUtilities.getWindowAncestor(this)).viewCode(this, code);
    }

    /** The view id under which the window keeps the panel. */
    public abstract String getIdentifier();

    /** Whether the panel stays when the user closes views. */
    public abstract boolean isFixed();

    /** The button's action. */
    public abstract void doAction();
}
