package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/** Asks for the text of a label on a point and puts it on the panel's current node. */
public class LabelDialog extends BaseDialog implements ActionListener {
    private final Point2 point;
    private final BasePanel panel;
    private final TextField field;

    /** @param info the text the field starts with (a String), or null */
    public LabelDialog(Point2 point, BasePanel panel, Object info) {
        super(StringTable.getString(1096335357), panel);
        this.point = point;
        this.panel = panel;
        field = new TextField(info == null ? "" : info.toString(), 8, this);
        getContentPanel().add("xGrow=f", new JLabel(StringTable.getFormattedValue(1096335360,
            point.toText(panel.getBoard().size))));
        getContentPanel().add("xGrow=t", field);
        addButton(StringTable.getString(1436228518), this);
        addCloseButton(StringTable.getString(1436228510));
        centerOn(panel);
        setVisible(true);
    }

    /** OK or Enter: the text replaces the point's label; an empty text only removes it. */
    public void actionPerformed(ActionEvent e) {
        String text = field.getText().trim();
        NodeProperty old = panel.getTreeHolder().getCurrentNode().findProperty(19, point);
        // The remove and the add sit between beginUpdate and endUpdate. The finally block makes
        // sure endUpdate still runs when either of them throws.
        panel.beginUpdate();
        try {
            // The old label goes before the new one is added, so OK with a changed text leaves a
            // single label of kind 19 on the point.
            if (old != null)
                panel.removeProperty(old);
            // A blank or spaces-only field ends here, so it only clears the label.
            if (text.length() > 0)
                panel.addProperty(new NodeProperty(19, point, text));
        } finally {
            panel.endUpdate();
        }
        dispose();
    }
}
