package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A game window's menu item that copies the current node to the program's clipboard.
 */
public class CopyItem {
    private CopyItem() {
    }

    public static JMenuItem create(final GamePanel panel) {
        JMenuItem item = new JMenuItem(StringTable.getString(-451068467));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The node is read at click time, so the item copies whatever node is current
                // then.
                Toolbar.getClipboard().setContents(
                    new NodeCopy(panel.getTreeHolder().getCurrentNode(), panel));
            }
        });
        return item;
    }
}
