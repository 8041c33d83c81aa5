package unnamed;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The users watching a game, by name. A right click on one selects it and opens the menu of the
 * items added with addMenuItem, which act on the selected user.
 */
public class BranchPanel extends JPanel {
    private final DefaultListModel users = new DefaultListModel();
    private final JList list = new JList(users);
    private final JPopupMenu menu = new JPopupMenu();

    public BranchPanel(AppContext context, Collection initial) {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(6);
        // Sets the width for ten wide letters without measuring the names.
        list.setPrototypeCellValue("MMMMMMMMMM");
        add(new JScrollPane(list));
        for (Iterator i = initial.iterator(); i.hasNext();)
            addUser((NameValidator) i.next());
        list.addMouseListener(new MouseAdapter() {
            // Popup triggers come on press on some platforms and on release on others, so both are
            // checked.
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
    }

    private void popup(MouseEvent e) {
        int row = list.locationToIndex(e.getPoint());
        // locationToIndex gives -1 only for an empty list; a click below the rows gets the last
        // row. There is no menu while no items have been added.
        if (!e.isPopupTrigger() || row < 0 || menu.getComponentCount() == 0)
            return;
        // Selects the row first, so the menu items act on the clicked user.
        list.setSelectedIndex(row);
        menu.show(list, e.getX(), e.getY());
    }

    public void addMenuItem(JMenuItem item) {
        menu.add(item);
    }

    /** Adds the user, in name order, unless listed. */
    public void addUser(NameValidator user) {
        if (users.contains(user))
            return;
        int i = 0;
        // Inserts before the first name not less than it, ignoring case, so "bob" goes before an
        // existing "Bob".
        while (i < users.size() && ((NameValidator) users.get(i)).name.compareToIgnoreCase(user.name) < 0)
            i++;
        users.add(i, user);
    }

    public void removeUser(NameValidator user) {
        users.removeElement(user);
    }

    /** The selected user, or null. */
    public NameValidator getSelectedUser() {
        return (NameValidator) list.getSelectedValue();
    }
}
