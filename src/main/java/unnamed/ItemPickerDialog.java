/*
 * Lists the model's nodes that carry property 28, sorted by that property's text with a locale
 * Collator. A model listener, added in the constructor and removed in dispose, keeps the list in
 * step with the model. An event from the list makes its node the model's current node. The
 * renderer draws the current node in bold and the hovered node on the selection background.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ItemPickerDialog extends BaseDialog {

    public ItemPickerDialog(Delegate parentModel, Component parentComponent) {
        super(StringTable.getString(1096335322), parentComponent);
        this.model = parentModel;

        ActionListener action = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };

        addButton(StringTable.getString(1436228518), action);

        // The listener is added before the scan, so property changes that arrive while the dialog
        // is open still reach the list.
        model.addListener(listener);
        getContentPanel().add("xGrow=t,yGrow=t", list);

        // The initial scan adds only the nodes that already have property 28, and sorts once at
        // the end.
        GameNode.NodeIterator iter = model.iterator();
        while (iter.hasNext()) {
            GameNode item = iter.nextNode();
            if (item.getProperty(28) != null) {
                items.add(item);
            }
        }
        items.sort();
        pack();
        setVisible(true);
    }

    public void dispose() {
        model.removeListener(listener);
        super.dispose();
    }

    /**
     * Kinds 0 and 1 add or remove the source node when property 28 is involved, then sort again.
     * Kind 7 refreshes the source node and the node at the detail index, so both rows are redrawn
     * with the right font.
     */
    private void handleEvent(GameEvent event) {
        switch (event.kind) {
            default:
                return;

            case 0:
                if (((NodeProperty)event.detail).type == 28) {
                    items.add((GameNode)event.source);
                    items.sort();
                }
                return;

            case 1:
                if (((NodeProperty)event.detail).type == 28) {
                    items.remove(event.source);
                    items.sort();
                }
                return;

            case 7:
                items.fireChanged((GameNode)event.source);
                items.fireChanged(model.getNode(((Integer)event.detail).intValue()));
                return;
        }
    }

    private class ItemCellRenderer extends JComponent implements ListCellRenderer {

        public ItemCellRenderer() {
            plainFont = UIManager.getFont("Label.font");
            boldFont = plainFont.deriveFont(Font.BOLD);
        }

        public Component getListCellRendererComponent(JList jlist, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            node = (GameNode)value;
            ListScrollPane.ListBox listbox = (ListScrollPane.ListBox)jlist;
            setBackground(UIManager.getColor(listbox.getHoveredValue() == node ? "org.igoweb.selTextBg" : "org.igoweb.inputBg"));
            setEnabled(jlist.isEnabled());
            return this;
        }

        /**
         * The width is 8.5 font heights, rounded down. A font height of 12 gives (204 + 1) / 2 =
         * 102 by 12.
         */
        public Dimension getMinimumSize() {
            int i = UIManager.getInt("org.igoweb.fontH");
            return new Dimension(((i * 17) + 1) / 2, i);
        }

        public Dimension getPreferredSize() {
            return getMinimumSize();
        }

        public void paint(Graphics g) {
            // Nothing is painted until the list has handed this renderer a node.
            if (node == null) {
                return;
            }
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            Font font;
            if (node == model.getCurrentNode()) {
                font = boldFont;
            } else {
                font = plainFont;
            }
            g.setFont(font);
            g.setColor(UIManager.getColor("Label.foreground"));
            g.drawString(node.getProperty(28).getText(), 2, g.getFontMetrics().getAscent());
        }

        private final Font plainFont;
        private final Font boldFont;
        private GameNode node;
    }

    public String getPersistKey() {
        return "^Ict' 3E";
    }

    private final Delegate model;
    private final SelectionModel items = new SelectionModel(comparator);
    private final ListScrollPane list = new ListScrollPane(new ItemCellRenderer(), 3, new GameListener() {
        public void onEvent(GameEvent event) {
            model.setCurrentNode((GameNode)event.detail);
        }
    }, items);
    private final GameListener listener = new GameListener() {
        public void onEvent(GameEvent event) {
            handleEvent(event);
        }
    };

    /**
     * This relies on both nodes having property 28, which holds because nodes are added only when
     * they have that property.
     */
    private static final Comparator comparator = new Comparator() {

        public int compare(Object a, Object b) {
            String first = ((GameNode)a).getProperty(28).getText();
            String second = ((GameNode)b).getProperty(28).getText();
            return collator.compare(first, second);
        }

        private final Collator collator = Collator.getInstance();
    };
}
