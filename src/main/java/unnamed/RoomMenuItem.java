package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu of the rooms the user is in (all the rooms the client knows with flag 1). Choosing one
 * tells the listener: an event of the kind, with the room as its source and the detail.
 */
public class RoomMenuItem extends JMenu implements MenuListener {
    private final AppContext context;
    private final int kind;
    private final GameListener listener;
    private final int flags;
    private final Object detail;

    public RoomMenuItem(String text, AppContext context, int kind, GameListener listener, int flags,
                        Object detail) {
        super(text);
        this.context = context;
        this.kind = kind;
        this.listener = listener;
        this.flags = flags;
        this.detail = detail;
        addMenuListener(this);
    }

    /** Lists the rooms each time the menu opens. */
    public void menuSelected(MenuEvent e) {
        // Rebuilt each time the menu opens, so rooms joined or left since then show up.
        removeAll();
        for (Iterator i = context.getConnection().registry.values().iterator(); i.hasNext();) {
            Object o = i.next();
            // With flag bit 1 set every room is listed; without it only joined rooms are.
            if (!(o instanceof EventAction) || ((flags & 1) == 0 && !((EventAction) o).isJoined()))
                continue;
            // Final so the anonymous listener can capture it.
            final EventAction room = (EventAction) o;
            JMenuItem item = new JMenuItem(room.getName());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // Each click sends a new event, with the same kind and detail for every room.
                    listener.onEvent(new GameEvent(room, kind, detail));
                }
            });
            add(item);
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
