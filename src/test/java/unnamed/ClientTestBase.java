package unnamed;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import server.GameServer;
import server.Games;

/**
 * What the tests of the client's main window share: the stand-in server, started by each test on
 * a free port (alice has authority level 4 and a rank, carol level 2, bob neither), logging in
 * through the login window, and driving lists and menus as the mouse does.
 */
abstract class ClientTestBase extends Gui {
    /**
     * Static, so one directory serves the whole class; the accounts file in it is rewritten before
     * each test, so a subclass's own accounts() still takes effect.
     */
    @TempDir
    static Path dir;
    GameServer server;
    /** The room startGame makes. */
    int lobby;

    @BeforeAll
    static void install() throws Exception {
        // Set once, before any window exists, so that the windows the tests close or dispose do
        // not act on exitOnClose.
        AppWindow.exitOnClose = false;
        // Texts come from the US bundle, so dialog messages and menu texts the tests compare by
        // equality match it.
        StringTable.setBundle(new DefaultMessages(Locale.US));
        onEdt(() -> {
            Main.installDefaults();
            return null;
        });
    }

    @BeforeEach
    void startServer() throws Exception {
        Path accounts = dir.resolve("accounts");
        Files.writeString(accounts, accounts());
        // Port 0 leaves the choice of port to the server; getPort then gives the one it took.
        server = new GameServer(0, accounts.toString());
        server.start();
        // Must follow start, as the port is known only once the server listens.
        SessionTest.usePort(server.getPort());
    }

    /** The server's accounts: a name and a password a line, then an authority level and a rank. */
    String accounts() {
        // alice: level 4, rank 25; bob: neither; carol: level 2 with no rank.
        return "alice secret 4 25\nbob secret\ncarol secret 2\n";
    }

    @AfterEach
    void stop() throws Exception {
        server.stop(null);
        onEdt(() -> {
            // Every window goes, dialogs included, so lookups of showing windows in the next test
            // find only its own.
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /** The message dialog showing the text, or null. */
    static MessageDialog dialog(String text) {
        // The message must equal the text exactly; the first such dialog wins.
        for (MessageDialog d : showing(MessageDialog.class))
            if (text.equals(find(d, JOptionPane.class).getMessage()))
                return d;
        return null;
    }

    /** Logs in through the login window, as the welcome window's Connect does (no password: a guest). */
    static GameSession logIn(String user, String password) throws Exception {
        // A one-slot array, so the close action on the event thread can hand the session to the
        // test thread.
        GameSession[] session = new GameSession[1];
        onEdt(() -> {
            AdDialog login = new AdDialog(null);
            // The session is made only when the login window closes through its button, as the
            // program does.
            login.setCloseAction(e -> {
                session[0] = new GameSession(login.loginPanel.getUser(), login.loginPanel.getPassword(), (short) 1,
                        WelcomeWindow.defaultConnection()) {
                    public GameListeners createDialogs(AppContext gc) {
                        return new GameHandler((GameContext) gc);
                    }
                };
                session[0].start();
                login.dispose();
            });
            find(login, TextField.class).setText(user);
            // With no password the field is emptied and the other button is pressed.
            find(login, JPasswordField.class).setText(password == null ? "" : password);
            button(login, password == null ? -903340715 : 1436228518).doClick();
            return null;
        });
        // The session is set on the event thread later; callers need its main window, so both are
        // awaited.
        waitFor(() -> session[0] != null && session[0].getWindow() != null);
        return session[0];
    }

    /** What a list shows, in its order. */
    static List<String> rows(ListModel model) {
        List<String> rows = new ArrayList<>();
        // Rows are compared by their toString text.
        for (int i = 0; i < model.getSize(); i++)
            rows.add(model.getElementAt(i).toString());
        return rows;
    }

    static List<String> rooms(GameSession s) throws Exception {
        return onEdt(() -> rows(find(s.getWindow(), ViewPanel.class).getList().getListModel()));
    }

    /** A click (or a right-click) on the row of a list, as the mouse gives it. */
    static void click(JList list, Object row, boolean right, int count) throws Exception {
        onEdt(() -> {
            int i = 0;
            // Matched by identity, so pass the model's own element, not an equal one.
            while (list.getModel().getElementAt(i) != row)
                i++;
            Rectangle r = list.getCellBounds(i, i);
            // Five pixels in from the cell's left edge, at its vertical middle.
            int x = r.x + 5, y = r.y + r.height / 2;
            int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
            int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
            // A move comes first, as with a real mouse, so listeners tracking the pointer see the
            // row.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            // The press alone carries the popup flag for a right click; count lets a caller give a
            // double-click.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, count, right, button));
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, count, false, button));
            return null;
        });
    }

    /** Opens the room from the room list and returns its view once it shows. */
    static View openRoom(GameSession s, String name) throws Exception {
        ViewPanel panel = onEdt(() -> find(s.getWindow(), ViewPanel.class));
        // The room arrives from the server, so its row is awaited before it is looked up.
        waitFor(() -> rows(panel.getList().getListModel()).contains(name));
        ListModel model = panel.getList().getListModel();
        Object room = onEdt(() -> model.getElementAt(rows(model).indexOf(name)));
        click(panel.getList().getList(), room, false, 1);
        // The view opens only after the click has gone through, so it is awaited.
        waitFor(() -> view(s, name) != null);
        return view(s, name);
    }

    static View view(GameSession s, String name) throws Exception {
        return onEdt(() -> {
            for (View v : findAll(s.getWindow().views, View.class, new ArrayList<>()))
                if (v.getName().equals(name))
                    return v;
            return null;
        });
    }

    /** The items a room's view lists, in its order. */
    static List<Item> items(View v) throws Exception {
        return onEdt(() -> {
            List<Item> items = new ArrayList<>();
            ListModel model = v.games.getListModel();
            for (int i = 0; i < model.getSize(); i++)
                items.add((Item) model.getElementAt(i));
            return items;
        });
    }

    static String chat(HistoryPanel pane) throws Exception {
        // The pane joins a name to its line with a no-break space.
        return onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).replace('\u00a0', ' '));
    }

    static void say(HistoryPanel pane, String text) throws Exception {
        onEdt(() -> {
            pane.getInputField().setText(text);
            pane.getInputField().postActionEvent();
            return null;
        });
    }

    /**
     * Starts a 9x9 game of the kind (4 free, 7 ranked, 8 teaching: alice owns it) and the set-up
     * in the room Lobby between alice (white) and bob (black), which both open from the room's
     * list; returns their sessions.
     */
    GameSession[] startGame(int type, Games.Node node) throws Exception {
        lobby = server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        // The caller's node is changed: size and owner are always set here.
        node.size = 9;
        node.owner = "alice";
        server.games.addGame(lobby, type, "alice", "bob", node);
        for (GameSession s : new GameSession[] { alice, bob }) {
            View v = openRoom(s, "Lobby");
            // The game just added is the room's only item.
            waitFor(() -> items(v).size() == 1);
            click(v.games.getList(), items(v).get(0), false, 1);
            waitFor(() -> panel(s) != null);
        }
        return new GameSession[] { alice, bob };
    }

    /** The game window of the session's user. */
    static GamePanel panel(GameSession s) throws Exception {
        return onEdt(() -> {
            for (GamePanel p : panels())
                if (p.getGame().connection == s.getSession().getConnection())
                    return p;
            return null;
        });
    }

    /** The game panels shown, in windows of their own or in tabs. */
    static List<GamePanel> panels() {
        List<GamePanel> found = new ArrayList<>();
        for (GameFrame f : showing(GameFrame.class))
            found.addAll(findAll(f, GamePanel.class, new ArrayList<>()));
        return found;
    }
}
