/*
 * Drives the client through notices from the server, a session the server ends, and a message the
 * client cannot read, then checks the dialogs, windows and report that result. Each test logs in
 * through the ClientTestBase helpers and has the test server push something to the user's
 * connection. It then polls with waitFor until the expected Swing component shows, and reads that
 * component inside onEdt so the read runs on the event dispatch thread. The notice helper links
 * these steps: it sends from the server, waits for the dialog by its text, reads the JOptionPane
 * message type, and dismisses the dialog before returning.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The session's notices, a closed session, and the error report. */
class NoticesTest extends ClientTestBase {
    /** Has the server send the notice and waits for its dialog; returns the dialog's message type. */
    int notice(int kind, String detail, String shown) throws Exception {
        // Asserting the boolean result makes the test fail here at once, instead of later as a
        // waitFor timeout.
        assertTrue(server.notice("alice", kind, detail));
        waitFor(() -> dialog(shown) != null);
        // The dialog is looked up again inside onEdt and its type is read there, because Swing
        // components are read on the event dispatch thread.
        int type = onEdt(() -> find(dialog(shown), JOptionPane.class).getMessageType());
        onEdt(() -> {
            // Clicking the button of text id 1436228518 dismisses the dialog, so the next call
            // starts with this one gone.
            button(dialog(shown), 1436228518).doClick();
            return null;
        });
        return type;
    }

    @Test
    void eachNoticeShowsItsDialog() throws Exception {
        // The room is added before login so that openRoom can find the Lobby later in the test.
        server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        // The name and the web host are read up front because the expected texts of kinds 110 and
        // 29 are formatted from them.
        String name = StringTable.getString(2031923656);
        String web = Config.getText("webHost");
        // Kinds 12, 13 and 14 show the detail text itself, as a warning, an information and an
        // error dialog.
        assertEquals(JOptionPane.WARNING_MESSAGE, notice(12, "Mind the clock.", "Mind the clock."));
        assertEquals(JOptionPane.INFORMATION_MESSAGE, notice(13, "New rooms tonight.", "New rooms tonight."));
        assertEquals(JOptionPane.ERROR_MESSAGE, notice(14, "That failed.", "That failed."));
        // With an empty detail, kinds 97, 29 and 110 show only table strings, formatted where
        // needed with the web host or the name.
        assertEquals(JOptionPane.INFORMATION_MESSAGE, notice(97, "", StringTable.getString(2031923640)));
        assertEquals(JOptionPane.INFORMATION_MESSAGE, notice(29, "", StringTable.getFormattedValue(-903340603, web)));
        assertEquals(JOptionPane.INFORMATION_MESSAGE, notice(110, "", StringTable.getFormattedValue(-903340475, name)));
        // Kinds 107, 108 and 127 place the detail inside a formatted table string, so erin or busy
        // appears within a longer message.
        assertEquals(JOptionPane.WARNING_MESSAGE, notice(107, "erin", StringTable.getFormattedValue(-903340490, "erin")));
        assertEquals(JOptionPane.WARNING_MESSAGE, notice(108, "erin", StringTable.getFormattedValue(-903340489, "erin")));
        assertEquals(JOptionPane.ERROR_MESSAGE, notice(127, "busy", StringTable.getFormattedValue(2031923674, "busy")));
        // An announcement goes to the open rooms' chat, or to a dialog when none is open.
        notice(91, "Tournament at eight.", "Tournament at eight.");
        View lobby = openRoom(alice, "Lobby");
        // Once a room view is open, the same kind 91 goes into that room's chat.
        server.notice("alice", 91, "Tournament at nine.");
        waitFor(() -> chat(lobby.chat).contains("Tournament at nine."));
        // No MessageDialog showing confirms that the second announcement did not also open a
        // dialog.
        assertEquals(0, onEdt(() -> showing(MessageDialog.class).size()));
        // Closing this notice ends the session.
        notice(95, "", StringTable.getString(-903340806));
        // A null client shows that the server dropped alice after the dialog was dismissed.
        waitFor(() -> server.client("alice") == null);
    }

    @Test
    void aFatalNoticeClosesTheMainWindowWithIt() throws Exception {
        GameSession alice = logIn("alice", "secret");
        // Kind 93 shows its detail as an error, and dismissing it disposes the main window, so
        // isDisplayable turns false.
        assertEquals(JOptionPane.ERROR_MESSAGE, notice(93, "Account locked.", "Account locked."));
        waitFor(() -> !alice.getWindow().isDisplayable());
    }

    @Test
    void aClosedSessionDisablesTheSessionsWindows() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        View lobby = openRoom(alice, "Lobby");
        // The packet carries the false flag, the text, and then the name alice, in the order the
        // CHAT reader reads them.
        PacketWriter line = new PacketWriter(Openable.CHAT);
        line.writeBoolean(false);
        line.writeUTF("Still there?");
        line.writeUTF("alice");
        // bob sends the line so that alice has a talk window named pbob open before her session
        // ends.
        bob.getSession().getConnection().send(line);
        waitFor(() -> showing(AppWindow.class).stream().anyMatch(w -> "pbob".equals(w.getName())));

        // endSession ends only alice's session, and its reason text is what the dialog must show.
        server.endSession("alice", "Closed for the night.");
        waitFor(() -> dialog("Closed for the night.") != null);
        // The OR makes the assertion fail if either the chat input or the games list is still
        // enabled.
        assertFalse(onEdt(() -> lobby.chat.getInputField().isEnabled() || lobby.games.isEnabled()));
        // get() throws if no pbob window is showing, which also fails the test.
        AppWindow talk = onEdt(() -> showing(AppWindow.class).stream().filter(w -> "pbob".equals(w.getName())).findFirst().get());
        assertFalse(onEdt(() -> find(talk, HistoryPanel.class).getInputField().isEnabled()));
        // bob's session goes on.
        assertTrue(onEdt(() -> find(bob.getWindow(), ViewPanel.class).getList().isEnabled()));
    }

    @Test
    void anErrorInAMessageShowsTheErrorReport() throws Exception {
        // addRoom returns the room number, which addresses the item message below to that room.
        int lobby = server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        openRoom(alice, "Lobby");
        // An item of a type that does not exist.
        server.client("alice").send(EventAction.ITEM, lobby, out -> {
            out.writeByte(0);
            out.writeInt(99);
            out.writeByte(99);
        });
        // The error window is recognised by its title, the table string 1436228515, and it must
        // also hold a HeaderLabel, because the report text is read from that label.
        waitFor(() -> showing(AppWindow.class).stream().anyMatch(w -> StringTable.getString(1436228515).equals(w.getTitle())
            && find(w, HeaderLabel.class) != null));
        String report = onEdt(() -> showing(AppWindow.class).stream()
            .filter(w -> StringTable.getString(1436228515).equals(w.getTitle())).findFirst()
            .map(w -> find(w, HeaderLabel.class).getText()).get());
        // The report itself is the failure message, so a mismatch prints what the user would see.
        assertTrue(report.contains("ArrayIndexOutOfBoundsException") && report.contains(Config.getText("adminEmail")), report);
    }
}
