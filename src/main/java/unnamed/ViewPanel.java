package unnamed;

import java.awt.BorderLayout;
import java.text.Collator;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * The main window's room list (ClientWindowController.createPanel): the rooms that the room list
 * (ObservedObjects) announces (83) until it removes them (84), by name. Choosing a room opens it,
 * or brings its view to the front when it is open.
 */
public class ViewPanel extends JComponent implements GameListener {
    /**
     * Rooms are ordered by name with the collator of the default locale.
     */
    private final SelectionModel rooms = new SelectionModel(new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compare(Object a, Object b) {
            return collator.compare(a.toString(), b.toString());
        }
    });
    private final ListScrollPane list = new ListScrollPane(new DefaultListCellRenderer(), 12, null, rooms, false);

    public ViewPanel(ObservedObjects roomList) {
        setLayout(new BorderLayout());
        // The list is as wide as a room name of ten wide letters, whether or not it holds rooms yet.
        list.getList().setPrototypeCellValue("MMMMMMMMMM");
        add(list);
        list.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                EventAction room = (EventAction) e.detail;
                // An event that carries no room does nothing.
                if (room == null)
                    return;
                // An open room comes to the front. A room being opened is left alone, so a second
                // choice does not start it twice.
                if (room.isOpen())
                    room.toFront();
                else if (!room.isOpening())
                    room.start();
            }
        });
        // Without a room list, nothing fills the list.
        if (roomList != null)
            roomList.addListener(this);
    }

    public void onEvent(GameEvent e) {
        if (e.kind == 83)
            rooms.add(e.detail);
        else if (e.kind == 84)
            rooms.remove(e.detail);
    }

    public ListScrollPane getList() {
        return list;
    }

    /** The panel of a playback window (PlaybackMenu): the comments of the node shown. */
    public ViewPanel(Document model) {
        setLayout(new BorderLayout());
        // The text shares the model, so it follows the node shown. It is 6 rows by 20 columns,
        // read-only, and wraps between words.
        JTextArea text = new JTextArea(model, null, 6, 20);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        add(new JScrollPane(text));
    }
}
