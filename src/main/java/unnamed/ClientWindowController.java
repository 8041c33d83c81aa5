package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Subclasses supply the session, dialogs, views and panels; this class is the session's listener
 * and builds the main window.
 */
public abstract class ClientWindowController implements GameListener {

    public ClientWindowController(String s, String s1, short type, Connection connection) {
        // The long defaults to the value kind 106 last saved, or 0 when nothing was saved.
        this(s, s1, type, connection, Preferences.get("Z}TC_?~D", 0L));
    }

    public ClientWindowController(String s, String s1, short type, Connection connection, long l) {
        // Fields are set before createSession, because that abstract call runs before any subclass
        // field initializers.
        shown = false;
        pending = new WindowTracker();
        listener = new GameListener() {

            public void onEvent(GameEvent gameevent) {
                dispatchEvent(ClientWindowController.this, gameevent);
            }

        };
        session = createSession(s, s1, type, l, new MessageQueue(), connection);
        int i = 0;
        createDialogs(session);
        // Set last, so this controller receives no session events until the dialogs exist.
        session.setListener(this);
    }

    public void disconnect() {
        session.disconnect();
    }

    /**
     * Most cases use window, which stays null until kind 86 has arrived.
     */
    public void onEvent(GameEvent gameevent) {
        switch (gameevent.kind) {
            case 86: // 'V'
                // Kind 86 creates the main window, its panel, and a listener that refreshes the
                // window on any session event.
                window = new GameWindow(session);
                window.setVisible(true);
                window.init();
                panel = createPanel();
                session.getListeners().addListener(new GameListener() {

                    public void onEvent(GameEvent gameevent1) {
                        getWindowOf(ClientWindowController.this).refresh();
                    }

                });
                break;

            case 87: // 'W'
                // With no message and no dialog shown yet, only the main window is closed;
                // otherwise every unmarked window is disabled.
                if (!shown && gameevent.detail == null) {
                    if (window != null) {
                        window.dispose();
                    }
                } else {
                    disableOtherWindows();
                }
                // Only the first message is shown; once shown is set, later messages are dropped.
                if (!shown && gameevent.detail != null) {
                    registerWindow(GameListeners.createDialog((String)gameevent.detail, 14, null));
                }
                break;

            case 88: // 'X'
                handleChat((ChatMessage)gameevent.detail, window, session);
                break;

            case 90: // 'Z'
                ((EventAction)gameevent.detail).apply(this);
                break;

            case 91: // '['
                HistoryPanel.deliver(gameevent, window);
                break;

            case 93: // ']'
                registerWindow(GameListeners.createDialog((String)gameevent.detail, 14, null));
                break;

            case 94: // '^'
                PendingRequest pendingrequest = (PendingRequest)gameevent.detail;
                // Non-urgent requests of level below 3 whose id is not in list 0 are decided here:
                // cancelled if the window refuses them, completed if the id is in list 1.
                if (!pendingrequest.urgent && !session.getList(0).contains(pendingrequest.request.id) && pendingrequest.request.getLevel() < 3) {
                    if (!window.accept(pendingrequest.request)) {
                        pendingrequest.cancel();
                        pendingrequest = null;
                    } else if (session.getList(1).contains(pendingrequest.request.id)) {
                        pendingrequest.complete();
                        pendingrequest = null;
                    }
                }
                // A request still pending here is shown to the user; urgent ones always reach this
                // point.
                if (pendingrequest != null) {
                    window.showRequest(new RequestTask(pendingrequest, session, window), pendingrequest.urgent);
                }
                break;

            case 95: // '_'
                MessageDialog messagedialog = GameListeners.createDialog(StringTable.getString(-903340806), 13, window);
                // Closing this notice leaves the session.
                messagedialog.addWindowListener(new WindowAdapter() {

                    public void windowClosed(WindowEvent windowevent) {
                        getSessionOf(ClientWindowController.this).disconnect();
                    }

                });
                break;

            case 96: // '`'
                ((Item)gameevent.detail).addListener(listener);
                break;

            case 97: // 'a'
                GameListeners.createDialog(StringTable.getString(2031923640), 13, window);
                break;

            case 29: // '\035'
                GameListeners.createDialog(StringTable.getFormattedValue(-903340603, Config.getText("webHost")), 13, window);
                break;

            case 100: // 'd'
                new GameHistoryDialog(window, (ArrayList)gameevent.detail, session);
                break;

            case 104: // 'h'
                final PacketSink sink = (PacketSink)gameevent.detail;
                String buttons[] = new String[2];
                buttons[0] = StringTable.getString(1436228521);
                buttons[1] = StringTable.getString(1436228522);
                // Only the first button acts; the command is matched by its label text, so both
                // must come from the same string id.
                new MessageDialog(
                    StringTable.getString(-903340640),
                    StringTable.getFormattedValue(2031923639, sink.toText(Messages.getInstance())),
                    3,
                    window,
                    buttons,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent actionevent) {
                            if (actionevent.getActionCommand().equals(StringTable.getString(1436228521))) {
                                getSessionOf(ClientWindowController.this).connect(sink.target);
                            }
                        }
                    });
                break;

            case 110: // 'n'
                String s1 = StringTable.getFormattedValue(
                        !StringTable.isStandalone() ? -903340476 : -903340475,
                        StringTable.getString(2031923656));
                GameListeners.createDialog(s1, 13, window);
                break;

            case 105: // 'i'
                showError((Throwable)gameevent.detail);
                break;

            case 106: // 'j'
                // Saved so the next controller built without a long starts from this value.
                Preferences.set("Z}TC_?~D", ((Long)gameevent.detail).longValue());
                break;

            case 107: // 'k'
                GameListeners.createDialog(StringTable.getFormattedValue(-903340490, gameevent.detail), 12, window);
                break;

            case 108: // 'l'
                GameListeners.createDialog(StringTable.getFormattedValue(-903340489, gameevent.detail), 12, window);
                break;

            case 109: // 'm'
                Object args[] = (Object[])gameevent.detail;
                EventAction event = (EventAction)args[0];
                final FileItem item = (FileItem)args[1];
                boolean done = ((Boolean)args[2]).booleanValue();
                String confirmButtons[] = new String[2];
                confirmButtons[0] = StringTable.getString(1436228521);
                confirmButtons[1] = StringTable.getString(1436228522);
                MessageDialog messagedialog2 = new MessageDialog(
                    StringTable.getString(!done ? -903340709 : -903340547),
                    StringTable.getFormattedValue(!done ? -903340487 : -903340488, event.getName()),
                    3,
                    window,
                    confirmButtons,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent actionevent) {
                            if (actionevent.getActionCommand().equals(StringTable.getString(1436228521))) {
                                item.accept();
                            }
                        }
                    });
                // The confirmation dialog is handed to the tracker.
                pending.setWindow(messagedialog2);
                break;

            case 120: // 'x'
                ((Packet)gameevent.detail).addListener(listener);
                break;

            case 15: // '\017'
                // Uses the panel built on kind 86.
                window.showView(createView((EventAction)gameevent.source, session, window, panel), true);
                break;

            case 111: // 'o'
                String s2 = StringTable.getFormattedValue(
                        !StringTable.isStandalone() ? -903340474 : -903340473,
                        StringTable.getString(2031923656));
                registerWindow(GameListeners.createDialog(s2, 14, null));
                break;

            case 112: // 'p'
            case 113: // 'q'
                window.showPanel(session.getPanel());
                break;

            case 121: // 'y'
                window.showView(createRequest((Request)gameevent.detail), true);
                break;

            case 127: // '\177'
                String s3 = (String)gameevent.detail;
                GameListeners.createDialog(StringTable.getFormattedValue(2031923674, s3), 14, window);
                break;

            case 129:
                window.reset();
                break;

            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
                GameListeners.dispatch(gameevent, window);
                break;
        }
    }

    public GameWindow getWindow() {
        return window;
    }

    /**
     * Handles events forwarded from registered items and packets; other kinds are ignored.
     */
    private void handleInternal(GameEvent gameevent) {
        Object obj = gameevent.source;
        switch (gameevent.kind) {
            default:
                return;

            case 15: // '\017'
                if (obj instanceof FileItem) {
                    FileItem item = (FileItem)obj;
                    // Only top-level file items, with no parent, open a game.
                    if (item.getParent() == null) {
                        showGame(item);
                    }
                } else if (obj instanceof Packet) {
                    Packet packet = (Packet)obj;
                    showMatch(packet);
                }
                return;

            case 29: // '\035'
                GameListeners.createDialog(StringTable.getFormattedValue(2031923658, Config.getText("webHost")), 13, window);
                return;
        }
    }

    public AppContext getSession() {
        return session;
    }

    public abstract AppContext createSession(String s, String s1, short type, long l, TaskQueue2 queue, Connection connection);
    public abstract GameListeners createDialogs(AppContext context);
    public abstract ToolPanel createRequest(Request request);
    public abstract void showGame(FileItem item);

    public abstract void showMatch(Packet packet);
    public abstract View createView(EventAction action, AppContext context, GameWindow gameWindow, ViewPanel viewPanel);
    public abstract ViewPanel createPanel();
    public abstract void handleChat(ChatMessage message, AppWindow owner, AppContext context);

    /**
     * Sets shown so kind 87 adds no second dialog; closing this dialog disposes the main window.
     */
    private void registerWindow(MessageDialog messagedialog) {
        shown = true;
        // the name lets disableOtherWindows skip this dialog
        messagedialog.setName("bsYpZ5fJ");
        messagedialog.addWindowListener(new WindowAdapter() {

            public void windowClosed(WindowEvent windowevent) {
                if (getWindowOf(ClientWindowController.this) != null) {
                    getWindowOf(ClientWindowController.this).dispose();
                }
            }

        });
        GameListeners.register(session, messagedialog);
    }

    /**
     * Disables every component in every frame of the session except frames carrying the marker
     * name.
     */
    private void disableOtherWindows() {
        Stack stack = new Stack();
        for (JFrame jframe : (Collection<JFrame>) GameListeners.forSession(session).frames.getFrames()) {
            if (!"bsYpZ5fJ".equals(jframe.getName())) {
                stack.push(jframe.getContentPane().getComponents());
            }
        }
        Component component = window == null ? null : window.getFocused();
        // walk every component tree, disabling all but the focused component
        while (!stack.isEmpty()) {
            Component acomponent[] = (Component[])stack.pop();
            for (int i = 0; i < acomponent.length; i++) {
                if (acomponent[i] != component) {
                    acomponent[i].setEnabled(false);
                }
                if (acomponent[i] instanceof Container) {
                    stack.push(((Container)acomponent[i]).getComponents());
                }
            }

        }
    }

    /**
     * Prints the trace to standard error and shows it, with version and Java details, in a new
     * window.
     */
    public static void showError(Throwable throwable) {
        throwable.printStackTrace();
        CharArrayWriter chararraywriter = new CharArrayWriter();
        throwable.printStackTrace(new PrintWriter(chararraywriter, true));
        AppWindow appwindow = new AppWindow(StringTable.getString(1436228515));
        String s;
        // Out of memory gets a short message with the admin address only.
        if (throwable instanceof OutOfMemoryError) {
            s = StringTable.getFormattedValue(-903340539, Config.getText("adminEmail"));
        } else {
            String beta = Config.getText("version.beta");
            String bugfix = Config.getText("version.bugfix");
            s = StringTable.getFormattedArray(
                -903340779,
                new Object[] {
                    chararraywriter.toString(),
                    new Integer(Config.getText("version.major")),
                    new Integer(Config.getText("version.minor")),
                    beta != null ? ((Object) (bugfix + beta)) : new Integer(bugfix),
                    System.getProperty("java.vendor"),
                    System.getProperty("java.version"),
                    Config.getText("adminEmail")
            });
        }
        // Vertical scrollbar always shown, horizontal never, so long lines wrap inside the label.
        appwindow.getContentPane().add(new JScrollPane(new HeaderLabel(s, 60), 22, 31));
        appwindow.pack();
        appwindow.setVisible(true);
    }

    private GameWindow window;
    private final AppContext session;
    private boolean shown;
    private ViewPanel panel;
    private final WindowTracker pending;
    private final GameListener listener;

    /**
     * Static accessors let the anonymous listeners reach private state.
     */
    public static GameWindow getWindowOf(ClientWindowController controller) {
        return controller.window;
    }

    public static void dispatchEvent(ClientWindowController controller, GameEvent event) {
        controller.handleInternal(event);
    }

    public static AppContext getSessionOf(ClientWindowController controller) {
        return controller.session;
    }

}
