package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenuItem;

/**
 * A game window's menu item that pastes the copied node (CopyItem, the editor's tree) as a new
 * node after the current one, through the game's edits.
 */
public class PasteItem {
    private PasteItem() {
    }

    public static JMenuItem create(final GamePanel panel) {
        JMenuItem item = new JMenuItem(StringTable.getString(1096335324));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Anything else on the clipboard, or nothing at all, only rings the bell.
                Object copy = Toolbar.getClipboard().getContents();
                if (!(copy instanceof NodeCopy)) {
                    StringTable.playBell();
                    return;
                }
                GameNode node = ((NodeCopy) copy).node;
                // beginUpdate and endUpdate bracket the new node and all its properties as one
                // update.
                panel.beginUpdate();
                // Only a copied node without a move (14) gets a node added here. A node with a
                // move passes its properties straight to addProperty.
                if (node.getProperty(14) == null)
                    panel.addNode(panel.getTreeHolder().getCurrentNode(), true);
                for (Iterator i = node.properties(); i.hasNext();)
                    panel.addProperty(null, (NodeProperty) i.next());
                panel.endUpdate();
            }
        });
        return item;
    }
}
