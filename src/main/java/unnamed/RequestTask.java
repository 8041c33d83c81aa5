package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The main window's panel for a request the user decides (ClientWindowController, event 94).
 */
public class RequestTask extends JPanel {
    public final PendingRequest pending;
    public final AppContext session;
    public final GameWindow window;

    public RequestTask(PendingRequest pending, AppContext session, GameWindow window) {
        super(new BorderLayout());
        this.pending = pending;
        this.session = session;
        this.window = window;
    }
}
