package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The main window's view of an opened room (event 15): a tab named after the room.
 */
public class View extends JPanel {
    public final EventAction action;
    public final AppContext context;
    public final ViewPanel panel;

    public View(EventAction action, AppContext context, ViewPanel panel) {
        super(new BorderLayout());
        this.action = action;
        this.context = context;
        this.panel = panel;
        setName(action.getName());
    }
}
