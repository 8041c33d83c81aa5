package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.GameServer;

/**
 * Logging in through the login window against the stand-in server, which each test starts on a
 * free port; the connection is pointed at it through the host and port preferences.
 */
class SessionTest {
    @TempDir
    static Path dir;
    GameServer server;
    /** The welcome window's Connect button. */
    JButton connectButton;

    @BeforeAll
    static void install() {
        AppWindow.exitOnClose = false;
        StringTable.setBundle(new DefaultMessages(Locale.US));
    }

    void startServer() throws IOException {
        Path accounts = dir.resolve("accounts");
        Files.writeString(accounts, "alice secret\nbob secret\n");
        server = new GameServer(0, accounts.toString());
        server.start();
        usePort(server.getPort());
    }

    static void usePort(int port) {
        Preferences.set("n0&FI uj", "localhost");
        Preferences.set("ia9sW4oV", port);
    }

    @AfterEach
    void close() throws Exception {
        if (server != null)
            server.stop(null);
        onEdt(() -> {
            for (Frame f : Frame.getFrames())
                f.dispose();
            return null;
        });
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        return (T) result[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !onEdt(condition); i++)
            Thread.sleep(50);
        assertTrue(onEdt(condition));
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container) {
                JButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends Frame> T showing(Class<T> type) {
        for (Frame f : Frame.getFrames())
            if (type.isInstance(f) && f.isShowing())
                return type.cast(f);
        return null;
    }

    /** The text of the message dialog that is showing. */
    static String message() throws Exception {
        return onEdt(() -> (String) find(showing(MessageDialog.class), JOptionPane.class).getMessage());
    }

    /**
     * Presses the welcome window's Connect button, fills in the login window and presses a login
     * button (a null password: the guest button).
     */
    void logIn(String user, String password) throws Exception {
        onEdt(() -> {
            Main.installDefaults();
            connectButton = new WelcomeWindow().getConnectButton();
            connectButton.doClick();
            return null;
        });
        waitFor(() -> showing(AdDialog.class) != null);
        onEdt(() -> {
            AdDialog dialog = showing(AdDialog.class);
            find(dialog, TextField.class).setText(user);
            find(dialog, JPasswordField.class).setText(password == null ? "" : password);
            button(dialog, StringTable.getString(password == null ? -903340715 : 1436228518)).doClick();
            return null;
        });
    }

    static GameWindow mainWindow() {
        return showing(GameWindow.class);
    }

    @Test
    void userLogsInAndClosingTheMainWindowEndsTheSession() throws Exception {
        startServer();
        logIn("alice", "secret");
        waitFor(() -> mainWindow() != null);
        assertEquals("alice", onEdt(() -> find(mainWindow(), JLabel.class).getText()));

        onEdt(() -> {
            GameWindow w = mainWindow();
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor(() -> mainWindow() == null && connectButton.isEnabled());
        assertEquals(null, onEdt(() -> showing(MessageDialog.class)));
    }

    @Test
    void guestLogsIn() throws Exception {
        startServer();
        logIn("visitor", null);
        waitFor(() -> mainWindow() != null);
        assertEquals("visitor", onEdt(() -> find(mainWindow(), JLabel.class).getText()));
    }

    @Test
    void wrongPasswordEndsInTheMessageDialog() throws Exception {
        startServer();
        logIn("alice", "guess");
        waitFor(() -> showing(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals("Wrong password for alice.", message());
        assertEquals(null, onEdt(SessionTest::mainWindow));
    }

    @Test
    void serverNotRunningEndsInTheMessageDialog() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        usePort(port);
        logIn("alice", "secret");
        waitFor(() -> showing(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals(StringTable.getFormattedValue(2031923678, "localhost"), message());
    }

    @Test
    void serverEndingTheSessionDisablesItsWindows() throws Exception {
        startServer();
        logIn("bob", "secret");
        waitFor(() -> mainWindow() != null);
        assertTrue(server.endSession("bob", "Closed for the night."));
        waitFor(() -> showing(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals("Closed for the night.", message());
        assertFalse(onEdt(() -> find(mainWindow(), JLabel.class).isEnabled()));

        onEdt(() -> {
            showing(MessageDialog.class).dispose();
            return null;
        });
        waitFor(() -> mainWindow() == null);
    }
}
