package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Shows a list of log entries. The list is stored in the context so that reopening with a null
 * list shows the same entries again.
 */
public class GameHistoryDialog extends BaseDialog implements ActionListener {
    private static final Object STORED_LIST_KEY = new Object();
    public static final Object PARENT_KEY = new Object();
    private AppContext manager;
    private JButton okButton;

    public GameHistoryDialog(Component parentComponent, ArrayList list,
      AppContext manager) {
        super(StringTable.getString(-903340524), parentComponent);
        this.manager = manager;
        GameListeners.register(manager, this);

        if (list == null) {
            // A null list requires a list stored by an earlier call; otherwise the loop below
            // throws.
            list = (ArrayList)manager.properties.get(STORED_LIST_KEY);
        } else {
            manager.properties.put(STORED_LIST_KEY, list);
        }

        JComponent parentPanel = (JComponent)manager.properties.get(PARENT_KEY);

        if (parentPanel != null) {
            parentPanel.setEnabled(false);
        }

        JComponent contentPanel = getContentPanel();

        contentPanel.add("yGrow=f,xGrow=t",
            new HeaderLabel(StringTable.getString(-903340523), 40));

        HistoryPanel histPanel = new HistoryPanel(manager, null, 0);

        contentPanel.add("x=0,yGrow=t", histPanel);

        // One array is reused across rows; it fills only the first two of the three slots.
        Object[] format = new Object[3];

        for (Iterator i = list.iterator(); i.hasNext();) {
            LogEntry entry = (LogEntry)i.next();
            format[0] = entry.player.name;
            format[1] = new Date(entry.timestamp);
            histPanel.appendText(StringTable.getFormattedArray(-903340515, format),
                1, true);
            histPanel.appendText(entry.message, 0,
                false);
        }

        addButton(StringTable.getString(-903340522), this);
        okButton = addButton(StringTable.getString(-903340521), this);
        centerOn(parentComponent);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
        // Only OK closes the context and discards the stored list; the other button keeps it for
        // reopening.
        if (evt.getSource() == okButton) {
            manager.close();
            manager.properties.remove(STORED_LIST_KEY);
        }

        dispose();
    }

    public void dispose() {
        JComponent parentPanel =
            (JComponent)manager.properties.get(PARENT_KEY);

        if (parentPanel != null) {
            // The parent is enabled again only while a stored list still exists.
            parentPanel.setEnabled(hasStoredList(manager));            
        }

        super.dispose();
    }

    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        int prefHeight = prefSize.height;

        // Keeps the height at least the width divided by the square root of 2.
        if (prefHeight * 1414 < prefSize.width * 1000) {
            prefHeight = (prefSize.width * 1000 + 707) / 1414;
        }

        return new Dimension(prefSize.width, prefHeight);
    }

    public static boolean hasStoredList(AppContext manager) {
        return manager.properties.containsKey(STORED_LIST_KEY);
    }
}
