package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The options menu of a board panel: the window that shows the current node, and whether the
 * board marks the last move (the optional mark of ToolButton, kept in the preferences).
 */
public class ToolMenuFactory {
    public static JMenuItem createMenu(final BasePanel panel) {
        JMenu menu = new JMenu(StringTable.getString(1096335345));
        JMenuItem nodeItem = new JMenuItem(StringTable.getString(1096335346));
        nodeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The node window belongs to the panel; the menu only asks for it.
                panel.showNodeWindow();
            }
        });
        menu.add(nodeItem);
        final JCheckBoxMenuItem lastMove = new JCheckBoxMenuItem(StringTable.getString(1096335347),
            Preferences.get(ToolButton.lastMoveMarkKey, true));
        lastMove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The choice is stored before the repaint, so the board shows the mark, or drops
                // it, at once.
                Preferences.set(ToolButton.lastMoveMarkKey, lastMove.isSelected());
                panel.getBoardView().repaint();
            }
        });
        menu.add(lastMove);
        return menu;
    }
}
