package unnamed;

/**
 * One login: the ClientWindowController over a GameContext. The creator supplies the session's
 * window helper (createDialogs), adds its listeners with getListeners() and calls start().
 */
public abstract class GameSession extends ClientWindowController {
    public GameSession(String user, String password, short type, Connection connection) {
        super(user, password, type, connection);
    }

    public AppContext createSession(String user, String password, short type, long cookie,
                                    TaskQueue2 queue, Connection connection) {
        return new GameContext(user, password, type, cookie, queue, connection);
    }

    public AdRegistry getListeners() {
        return getSession().getListeners();
    }

    /** Connects and logs in on the session's thread; the outcome arrives as event 86 or 87. */
    public void start() {
        ((GameContext) getSession()).start();
    }

    public ViewPanel createPanel() {
        return new ViewPanel();
    }

    public View createView(EventAction action, AppContext context, GameWindow window, ViewPanel panel) {
        return new View(action, context, panel);
    }

    public void handleChat(ChatMessage message, AppWindow owner, AppContext context) {
    }

    /** A request always put to the user (event 121). */
    public ToolPanel createRequest(Request request) {
        return new RequestTask(new PendingRequest(getSession().getConnection(), request, true), getSession(),
            getWindow());
    }

    /**
     * A game joined (event 15 of an item watched): its window opens; it closes once the game is
     * left (16).
     */
    public void showGame(FileItem item) {
        final GameState game = (GameState) item;
        GameFrame frame = new GameFrame(-903340719, getWindow(), null);
        final GamePanel panel = new GamePanel(getSession(), game, frame);
        panel.initialize();
        frame.setContent(null, panel);
        GameListeners.register(getSession(), frame);
        game.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                if (e.kind == 16) {
                    game.removeListener(this);
                    panel.closeWindow(2);
                }
            }
        });
    }

    public void showMatch(Packet packet) {
    }
}
