/*
 * Shows a message in a scrolling label below a fixed header, with one button that disposes the
 * dialog. create returns null for a null message; otherwise the dialog is built, centred on the
 * parent and shown at once. getDialogSize keeps a 2:1 shape.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class GameInfoDialog extends BaseDialog {

    private GameInfoDialog(String message, Component parent) {
        super(StringTable.getString(1436228513), parent);
        HeaderLabel header = new HeaderLabel(StringTable.getString(1096335320), 10);
        this.getContentPanel().add("xGrow=t,yGrow=f", header);
        HeaderLabel label = new HeaderLabel(message, 10);
        JScrollPane pane = new JScrollPane(label, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Both pane sides are ten font heights; if the UIManager key is unset, getInt returns 0
        // and both sides become 0.
        int fontHeight = UIManager.getInt("org.igoweb.fontH");
        pane.setMinimumSize(new Dimension(10 * fontHeight, 10 * fontHeight));
        pane.setPreferredSize(new Dimension(10 * fontHeight, 10 * fontHeight));
        this.getContentPanel().add("x=0,yGrow=t", pane);
        this.addButton(StringTable.getString(1436228518), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        this.centerOn(parent);
        this.setVisible(true);
    }

    public static GameInfoDialog create(String message, Component parent) {
        return message == null ? null : new GameInfoDialog(message, parent);
    }

    public Dimension getDialogSize() {
        Dimension size = super.getDialogSize();
        // Grows the smaller side to reach 2:1: 300x200 becomes 400x200, and 501x100 becomes
        // 501x251, since the +1 rounds up.
        if (size.width < size.height * 2) {
            size.width = size.height * 2;
        } else {
            size.height = (size.width + 1) / 2;
        }

        return size;
    }
}
