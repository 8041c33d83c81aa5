package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The client's main window, opened when the session has logged in (event 86). It shows the
 * logged-in user and holds the session's views as tabs. Closing it ends the session.
 */
public class GameWindow extends AppWindow {
    protected final AppContext session;
    protected final JTabbedPane views = new JTabbedPane();
    protected final JLabel userLabel = new JLabel();

    public GameWindow(AppContext session) {
        super(StringTable.getString(2031923656));
        this.session = session;
        setName("mainWindow");
        GameListeners.register(session, this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                getSession(GameWindow.this).disconnect();
            }
        });
    }

    /** Builds the content once the window is showing. */
    public void init() {
        JPanel content = new JPanel(new BorderLayout());
        content.setOpaque(false);
        content.add(userLabel, BorderLayout.NORTH);
        content.add(views, BorderLayout.CENTER);
        getContentPane().add(content);
        JMenu tools = new JMenu(StringTable.getString(-451068472));
        JMenuItem microphoneTest = new JMenuItem(StringTable.getString(-382651048));
        microphoneTest.addActionListener(e -> new RecorderDialog());
        tools.add(microphoneTest);
        JMenuItem calendar = new JMenuItem(StringTable.getString(-903340459));
        calendar.addActionListener(e -> new DateRangePanel(session, this));
        tools.add(calendar);
        // Reopens the stored messages the user kept; GameHistoryDialog enables it while there are some.
        JMenuItem messages = new JMenuItem(StringTable.getString(-903340524));
        messages.addActionListener(e -> new GameHistoryDialog(this, null, session));
        messages.setEnabled(GameHistoryDialog.hasStoredList(session));
        session.properties.put(GameHistoryDialog.PARENT_KEY, messages);
        tools.add(messages);
        // The item stays disabled while its dialog is open, and for good once a room is made.
        JMenuItem createRoom = new JMenuItem(StringTable.getString(-903340627));
        createRoom.addActionListener(e -> {
            createRoom.setEnabled(false);
            new CreateGameDialog(this, session, createRoom);
        });
        tools.add(createRoom);
        // Asks a user for a game: the server puts it to that user as a request.
        JMenuItem ask = new JMenuItem(StringTable.getString(-903340440));
        ask.addActionListener(e -> new InputDialog(-903340439, this, a -> session.ask(a.getActionCommand()), session));
        tools.add(ask);
        JMenuItem announce = new JMenuItem(StringTable.getString(-903340802));
        announce.addActionListener(e -> new NameInputDialog(session, this));
        tools.add(announce);
        // The bell, the stones and the countdown sound only while this is on.
        JCheckBoxMenuItem sound = new JCheckBoxMenuItem(StringTable.getString(-903340438), StringTable.isSoundEnabled());
        sound.addActionListener(e -> StringTable.setSoundEnabled(sound.isSelected()));
        tools.add(sound);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(tools);
        setJMenuBar(menuBar);
        refresh();
        pack();
    }

    /** Brings what the window shows up to the session's state. */
    public void refresh() {
        NameValidator user = session.getUser();
        userLabel.setText(user == null ? "" : user.name);
    }

    /** Drops every view, as when the server resets the session's state (event 129). */
    public void reset() {
        views.removeAll();
    }

    /** Adds a view as a tab (once); select brings it to the front. */
    public void showView(JComponent view, boolean select) {
        if (views.indexOfComponent(view) < 0)
            views.addTab(view.getName(), view);
        if (select)
            views.setSelectedComponent(view);
    }

    /** Places the room list (ClientWindowController.createPanel) beside the views. */
    public void setPanel(ViewPanel panel) {
        getContentPane().add(panel, BorderLayout.WEST);
        pack();
    }

    /** Shows the session's panel (events 112 and 113), when it has one. */
    public void showPanel(JComponent panel) {
        if (panel != null)
            showView(panel, false);
    }

    /** Whether the window lets a request be decided without asking (event 94). */
    public boolean accept(Request request) {
        return true;
    }

    /** Shows a request for the user to decide; an urgent one comes to the front. */
    public void showRequest(RequestTask task, boolean urgent) {
        showView(task, urgent);
    }

    public Component getFocused() {
        return getMostRecentFocusOwner();
    }

    public Dimension getDefaultPreferredSize() {
        return new Dimension(640, 480);
    }

    static AppContext getSession(GameWindow window) {
        return window.session;
    }
}
