package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The main window's view of an opened room (event 15): the room's games and proposals (an
 * ItemMenu painted by GameCellRenderer) above its chat and output history (OutputPanel's tabs).
 * Its button leaves the room; once left (16) the view closes. New Game opens the editor of a
 * proposal to post in the room; opening a proposal of the list opens its editor to answer it.
 */
public class View extends ToolPanelBase implements GameListener, GameOwner {
    public final EventAction room;
    public final AppContext context;
    public final ViewPanel panel;
    public final ItemMenu games;
    public final HistoryPanel chat;

    public View(EventAction room, AppContext context, ViewPanel panel) {
        super();
        this.room = room;
        this.context = context;
        this.panel = panel;
        setLayout(new BorderLayout());
        setName(room.getName());
        // The title takes the width to spare; extra keeps its own size.
        header.add("xGrow=t", new JLabel(room.getName()));
        header.add("xGrow=f", extra);
        JButton propose = new JButton(StringTable.getString(-382651066));
        // New Game opens an empty proposal editor for this room, owned by this view.
        propose.addActionListener(e -> new ProposalPanel(context, room, this).open());
        header.add(propose);
        button.setText(StringTable.getString(1436228514));
        header.add(button);
        button.addActionListener(e -> doAction());
        games = new ItemMenu(room, context, 0, new GameCellRenderer(this, false)) {
            public void onItemChosen(FolderItem proposal) {
                // Chosen items are cast to GroupItem; any other kind of FolderItem throws
                // ClassCastException.
                new ProposalPanel(context, (GroupItem) proposal, View.this).open();
            }
        };
        chat = new HistoryPanel(context, room, 200);
        JPanel chatPanel = new JPanel(new BorderLayout());
        chatPanel.add(chat);
        chatPanel.add(chat.getInputField(), BorderLayout.SOUTH);
        add(header, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, games, OutputPanel.createPanel(context, chatPanel, room));
        // The list and the chat each get half of any extra height.
        split.setResizeWeight(0.5);
        add(split);
        // The listener is added last, so events only reach a view that is fully built.
        room.addListener(this);
    }

    public void onEvent(GameEvent e) {
        if (e.kind == 16) {
            // Stop listening before closing, so a view that has left gets no further events.
            room.removeListener(this);
            sendCode(65540);
        } else if (e.kind == 28 && getParent() instanceof JTabbedPane) {
            ((JTabbedPane) getParent()).setSelectedComponent(this);
        }
    }

    /** Leaves the room. */
    public void doAction() {
        room.leave();
    }

    public String getIdentifier() {
        // Room 7 gives "r 7".
        return "r " + room.id;
    }

    public boolean isFixed() {
        // The view closes along with the other views.
        return false;
    }

    /**
     * Every item acts through this room.
     */
    public EventAction actionFor(Item item) {
        return room;
    }
}
