package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * The panel the main window's views share (ClientWindowController.createPanel).
 */
public class ViewPanel extends JComponent {
    public ViewPanel() {
        setLayout(new BorderLayout());
    }
}
