/*
 * Drives the login flow end to end. startServer writes an accounts file with two users into the
 * shared temporary directory, starts a GameServer and points the client's host and port
 * preferences at the port it reports. logIn builds a welcome window, presses its Connect button,
 * then fills in and submits the login dialog. Tests then wait for either the main window or the
 * message dialog and read its text. After each test the server is stopped and every frame is
 * disposed, so the next test starts with no windows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.GameServer;

/**
 * Logging in through the login window against the stand-in server, which each test starts on a
 * free port; the connection is pointed at it through the host and port preferences.
 */
class SessionTest extends Gui {
    @TempDir
    static Path dir;
    GameServer server;
    /** The welcome window's Connect button. */
    JButton connectButton;

    @BeforeAll
    static void install() {
        AppWindow.exitOnClose = false;
        // The US bundle fixes message texts such as the wrong-password line that the tests compare
        // literally.
        StringTable.setBundle(new DefaultMessages(Locale.US));
    }

    void startServer() throws IOException {
        Path accounts = dir.resolve("accounts");
        Files.writeString(accounts, "alice secret\nbob secret\n");
        // The server is given 0 and the port it actually uses is read back with getPort, so tests
        // never depend on a fixed port.
        server = new GameServer(0, accounts.toString());
        server.start();
        usePort(server.getPort());
    }

    /**
     * Static and separate from startServer, so the not-running test can point the client at a port
     * where nothing listens.
     */
    static void usePort(int port) {
        Preferences.set("n0&FI uj", "localhost");
        Preferences.set("ia9sW4oV", port);
    }

    @AfterEach
    void close() throws Exception {
        // Null in the test that never starts a server.
        if (server != null)
            server.stop(null);
        onEdt(() -> {
            // This also disposes the welcome windows that each logIn creates.
            for (Frame f : Frame.getFrames())
                f.dispose();
            return null;
        });
    }

    /** The text of the message dialog that is showing. */
    static String message() throws Exception {
        return onEdt(() -> (String) find(shown(MessageDialog.class), JOptionPane.class).getMessage());
    }

    /**
     * Presses the welcome window's Connect button, fills in the login window and presses a login
     * button (a null password: the guest button).
     */
    void logIn(String user, String password) throws Exception {
        onEdt(() -> {
            Main.installDefaults();
            // The button is kept in a field so that tests can wait until it is enabled again,
            // which marks the end of an attempt.
            connectButton = new WelcomeWindow().getConnectButton();
            connectButton.doClick();
            return null;
        });
        waitFor(() -> shown(AdDialog.class) != null);
        onEdt(() -> {
            AdDialog dialog = shown(AdDialog.class);
            find(dialog, TextField.class).setText(user);
            find(dialog, JPasswordField.class).setText(password == null ? "" : password);
            // A null password empties the field and presses the guest button; otherwise the user's
            // login button is pressed.
            button(dialog, password == null ? -903340715 : 1436228518).doClick();
            return null;
        });
    }

    static GameWindow mainWindow() {
        return shown(GameWindow.class);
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
        // Closing by the user re-enables Connect and, as the next line checks, raises no message
        // dialog.
        waitFor(() -> mainWindow() == null && connectButton.isEnabled());
        assertEquals(null, onEdt(() -> shown(MessageDialog.class)));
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
        waitFor(() -> shown(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals("Wrong password for alice.", message());
        assertEquals(null, onEdt(SessionTest::mainWindow));
    }

    @Test
    void serverNotRunningEndsInTheMessageDialog() throws Exception {
        int port;
        // The socket closes on leaving the try, so nothing listens on this port when the login
        // tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        usePort(port);
        logIn("alice", "secret");
        waitFor(() -> shown(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals(StringTable.getFormattedValue(2031923678, "localhost"), message());

        // A host set as overrideHost in the program's settings takes the place of the preference's.
        java.lang.reflect.Field field = ResourceBase.class.getDeclaredField("table");
        field.setAccessible(true);
        java.util.Properties settings = (java.util.Properties) field.get(null);
        settings.setProperty("overrideHost", "127.0.0.1");
        try {
            onEdt(() -> {
                // The first dialog is disposed so that the wait below finds the new one rather
                // than the old.
                shown(MessageDialog.class).dispose();
                return null;
            });
            logIn("alice", "secret");
            waitFor(() -> shown(MessageDialog.class) != null && connectButton.isEnabled());
            assertEquals(StringTable.getFormattedValue(2031923678, "127.0.0.1"), message());
        } finally {
            settings.remove("overrideHost");
        }
    }

    @Test
    void serverEndingTheSessionDisablesItsWindows() throws Exception {
        startServer();
        logIn("bob", "secret");
        waitFor(() -> mainWindow() != null);
        // endSession reports true for a user who has a session.
        assertTrue(server.endSession("bob", "Closed for the night."));
        waitFor(() -> shown(MessageDialog.class) != null && connectButton.isEnabled());
        assertEquals("Closed for the night.", message());
        // The main window stays shown, with its label disabled, until the message dialog is
        // dismissed; only then does it close.
        assertFalse(onEdt(() -> find(mainWindow(), JLabel.class).isEnabled()));

        onEdt(() -> {
            shown(MessageDialog.class).dispose();
            return null;
        });
        waitFor(() -> mainWindow() == null);
    }
}
