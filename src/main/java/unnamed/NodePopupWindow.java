package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A small window that follows the current node of a tree: its move (stone, point and move number)
 * and its name, which can be typed in (Enter sets it; an empty name removes it). Named nodes are
 * the ones the node picker lists.
 */
public class NodePopupWindow extends AppWindow implements GameListener, ActionListener {
    private final Delegate tree;
    private final JLabel moveLabel = new JLabel();
    private final TextField nameField = new TextField(16);

    public NodePopupWindow(Delegate tree, int x, int y) {
        super(StringTable.getString(-451068466));
        this.tree = tree;
        JPanel panel = createPanel(new CellGridLayout());
        panel.add("xSpan=2,xGrow=t", moveLabel);
        panel.add("x=0,xSpan=1,xGrow=f", new JLabel(StringTable.getString(1096335359)));
        panel.add("xGrow=t", nameField);
        nameField.addActionListener(this);
        getContentPane().add(panel);
        // The listener is removed only in dispose, so hiding the window does not stop its updates.
        tree.addListener(this);
        // Fills the labels before pack, so the window is sized to their contents. The event is not
        // read.
        onEvent(null);
        pack();
        setLocation(x, y);
        setVisible(true);
    }

    public void dispose() {
        tree.removeListener(this);
        super.dispose();
    }

    /** Shows the current node again after any change of the tree. */
    public void onEvent(GameEvent e) {
        GameNode node = tree.getCurrentNode();
        NodeProperty move = node.getProperty(14);
        String number = Integer.toString(node.getMoveNumber());
        if (move == null) {
            moveLabel.setIcon(null);
            moveLabel.setText(number);
        } else {
            moveLabel.setIcon(new PlayerIcon(move.getColor(), 0));
            // A move with no point shows a text instead of coordinates, followed by the move
            // number in parentheses.
            moveLabel.setText((move.getPoint() == Point2.NONE ? StringTable.getString(-1337055796)
                : move.getPoint().toText(node.getRules().size)) + "  (" + number + ")");
        }
        NodeProperty name = node.getProperty(28);
        String text = name == null ? "" : name.getText();
        // The text is set only when it differs, so an update that does not rename the node leaves
        // the caret and the typing alone.
        if (!nameField.getText().equals(text))
            nameField.setText(text);
    }

    /** Enter in the name field names the current node. */
    public void actionPerformed(ActionEvent e) {
        GameNode node = tree.getCurrentNode();
        String text = nameField.getText().trim();
        NodeProperty old = node.getProperty(28);
        // An unchanged name makes no edit, so no remove and add reach the tree's listeners.
        if (old != null && old.getText().equals(text))
            return;
        // The old name goes before the new one is added, so the node keeps a single name property.
        // An empty text only removes the name.
        if (old != null)
            node.removeProperty(old);
        if (text.length() > 0)
            node.addProperty(new NodeProperty(28, text));
    }
}
