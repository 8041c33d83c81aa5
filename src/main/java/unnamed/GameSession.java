package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One login: the ClientWindowController over a GameContext. The creator supplies the session's
 * window helper (createDialogs), adds its listeners with getListeners() and calls start().
 */
public abstract class GameSession extends ClientWindowController {
    public GameSession(String user, String password, short type, Connection connection) {
        super(user, password, type, connection);
    }

    public AppContext createSession(String user, String password, short type, long cookie,
                                    TaskQueue queue, Connection connection) {
        return new GameContext(user, password, type, cookie, queue, connection);
    }

    public AdRegistry getListeners() {
        return getSession().getListeners();
    }

    /** Connects and logs in on the session's thread; the outcome arrives as event 86 or 87. */
    public void start() {
        ((GameContext) getSession()).start();
    }

    /** The room list, placed in the main window. */
    public ViewPanel createPanel() {
        ViewPanel panel = new ViewPanel(((GameContext) getSession()).getRooms());
        getWindow().setPanel(panel);
        return panel;
    }

    public View createView(EventAction room, AppContext context, GameWindow window, ViewPanel panel) {
        return new View(room, context, panel);
    }

    /**
     * A private chat line (event 88) goes to the window of the conversation with its user, which
     * opens when it is not open; lines typed there go to that user.
     */
    public void handleChat(ChatMessage message, AppWindow owner, AppContext context) {
        // Kept in the context's properties under this key, so later lines from the same user reuse
        // one conversation and its history.
        String key = "p" + message.user.name;
        Openable talk = (Openable) context.properties.get(key);
        if (talk == null) {
            // A final copy, since the anonymous class below captures it.
            final String to = message.user.name;
            talk = new Openable(context.getConnection(), 0) {
                public void sendText(String text, boolean command) {
                    // Body: command flag, the text, then the recipient's name.
                    PacketWriter out = new PacketWriter(CHAT);
                    out.writeBoolean(command);
                    out.writeUTF(text);
                    out.writeUTF(to);
                    conn.send(out);
                }
            };
            context.properties.put(key, talk);
        }
        // A window is built only when nothing listens to the conversation; otherwise the line goes
        // to those already listening.
        if (!talk.hasListeners()) {
            HistoryPanel history = new HistoryPanel(context, talk, 200);
            JPanel content = new JPanel(new BorderLayout());
            content.add(history);
            content.add(history.getInputField(), BorderLayout.SOUTH);
            AppWindow window = new AppWindow(message.user.name, owner);
            window.getContentPane().add(content);
            window.setName(key);
            GameListeners.register(context, window);
            window.pack();
            window.setVisible(true);
        }
        // Fired after any new window is built, so a window just made can receive this line.
        talk.fire(17, message.line);
    }

    /** A request always put to the user (event 121). */
    public ToolPanel createRequest(Request request) {
        return new RequestTask(new PendingRequest(getSession().getConnection(), request, true), getSession(),
            getWindow());
    }

    /** The window of the games the user plays, a tab each, while it is open. */
    private GameTabsWindow tabs;

    /**
     * A game joined (event 15 of an item watched): a game the user plays opens in a tab of the
     * games window, any other in a window of its own; its panel's To Front button brings the main
     * window forward. The tab or window closes once the game is left (16).
     */
    public void showGame(FileItem item) {
        final GameState game = (GameState) item;
        final GamePanel panel = new GamePanel(getSession(), game, getWindow());
        panel.initialize();
        Move side = game.getUserSide();
        // Only the primaryA and secondaryA sides share the tabs window; a watcher (null side) and
        // every other role get a frame of their own.
        if (side != MoveKind.primaryA && side != MoveKind.secondaryA) {
            GameFrame frame = new GameFrame(-903340719, getWindow(), null);
            frame.setContent(null, panel);
            GameListeners.register(getSession(), frame);
        } else if (tabs != null && tabs.isDisplayable())
            tabs.addTab(panel);
        else
            GameListeners.register(getSession(), tabs = new GameTabsWindow(getWindow(), panel));
        game.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                if (e.kind == 16) {
                    // Removed on the first leave, so a later event 16 for this game does not close
                    // the panel again.
                    game.removeListener(this);
                    panel.notifyFrame(2);
                }
            }
        });
    }

    /** The playback window of a recorded game that the server streams. */
    public void showMatch(Packet stream) {
        new GameMenuOwner(getSession(), stream, getWindow());
    }
}
