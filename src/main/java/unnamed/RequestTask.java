package unnamed;

import java.awt.BorderLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;

/**
 * The main window's panel for a request the user decides (ClientWindowController, events 94 and
 * 121): the request's title by its level, what the asking user says, the game or proposal it is
 * about, and the buttons that accept (Yes) or refuse (No) it. Either answer closes the panel.
 */
public class RequestTask extends ToolPanel {
    public final PendingRequest pending;
    public final AppContext session;
    public final GameWindow window;

    public RequestTask(PendingRequest pending, AppContext session, GameWindow window) {
        super(session, pending);
        this.pending = pending;
        this.session = session;
        this.window = window;
        // BorderLayout puts the request text in the centre and the refuse button to the east.
        extra.setLayout(new BorderLayout());
        extra.add(new HeaderLabel(pending.request.id + ": " + pending.request.text, 30));
        JButton refuse = new JButton(StringTable.getString(1436228522));
        refuse.addActionListener(e -> {
            // The request is cancelled before the code that closes the panel is sent.
            pending.cancel();
            // The same code as doAction, so both answers close the panel.
            sendCode(65540);
        });
        extra.add(refuse, BorderLayout.EAST);
    }

    public ItemMenu createView(ToolConfig config, AppContext controller, int flags) {
        return new ItemMenu((PendingRequest) config, controller, flags, new DefaultListCellRenderer()) {
            // Choosing an item here does nothing; the panel answers only through its buttons.
            public void onItemChosen(FolderItem item) {
            }
        };
    }

    /** Accepts; the panel closes. */
    public void doAction() {
        // The accept goes out through the superclass before the panel closes.
        super.doAction();
        sendCode(65540);
    }
}
