package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SessionTest.mainWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * What the server asks of the user and keeps for the user: requests (events 94 and 121), stored
 * messages (event 100) and the monthly entries, against the stand-in server on a free port.
 */
class RequestsTest extends ClientTestBase {
    /** alice and bob without authority levels or ranks, carol privileged in the rooms. */
    String accounts() {
        return "alice secret\nbob secret\ncarol secret 2\n";
    }

    void logIn() throws Exception {
        new SessionTest().logIn("alice", "secret");
        waitFor(() -> mainWindow() != null && server.client("alice") != null);
    }

    /** The request panel showing in the main window, or null. */
    static RequestTask task() {
        return find(mainWindow(), RequestTask.class);
    }

    void press(int text) throws Exception {
        onEdt(() -> {
            button(mainWindow(), text).doClick();
            return null;
        });
    }

    /** Clicks the main window's Tools menu item of the text id. */
    static void tool(int text) throws Exception {
        onEdt(() -> {
            JMenu tools = mainWindow().getJMenuBar().getMenu(0);
            for (int i = 0; i < tools.getItemCount(); i++)
                if (tools.getItem(i).getText().equals(StringTable.getString(text)))
                    tools.getItem(i).doClick();
            return null;
        });
    }

    @Test
    void aRequestShowsInTheRequestPanelAndTheServerHearsTheAnswer() throws Exception {
        logIn();
        int number = server.store.request("bob", "alice", 1, false, false, "challenges you.", 0);
        waitFor(() -> task() != null);
        assertEquals(StringTable.getString(1689845737), onEdt(() -> task().getName()));
        press(1436228521);
        waitFor(() -> server.store.answers.get(number) != null);
        assertEquals(true, server.store.answers.get(number));
        assertNull(onEdt(() -> task()));

        int offered = server.store.request("bob", "alice", 0, false, true, "offers a game.", 0);
        waitFor(() -> task() != null);
        press(1436228522);
        waitFor(() -> server.store.answers.get(offered) != null);
        assertEquals(false, server.store.answers.get(offered));
    }

    @Test
    void theListsDecideARequestUnlessItIsUrgentOrOfAHighLevel() throws Exception {
        server.store.setList("alice", 1, "bob", "carol");
        server.store.setList("alice", 0, "carol");
        logIn();
        int accepted = server.store.request("bob", "alice", 2, false, false, "watch my game.", 0);
        waitFor(() -> server.store.answers.get(accepted) != null);
        assertEquals(true, server.store.answers.get(accepted));
        assertNull(onEdt(() -> task()));

        server.store.request("carol", "alice", 1, false, false, "always asks.", 0);
        server.store.request("bob", "alice", 1, true, false, "urgent.", 0);
        server.store.request("bob", "alice", 3, false, false, "other.", 0);
        waitFor(() -> mainWindow().views.getTabCount() == 3);
        assertEquals(1, server.store.answers.size());
    }

    @Test
    void storedMessagesAreListedKeptAndCleared() throws Exception {
        server.store.leaveMessage("alice", "bob", 1700000000000L, "See you at the club.");
        logIn();
        waitFor(() -> shown(GameHistoryDialog.class) != null);
        String shown = onEdt(() -> find(shown(GameHistoryDialog.class), javax.swing.JTextPane.class).getText());
        assertTrue(shown.contains("bob, ") && shown.contains("See you at the club."), shown);
        onEdt(() -> {
            button(shown(GameHistoryDialog.class), -903340522).doClick();
            return null;
        });
        waitFor(() -> shown(GameHistoryDialog.class) == null);
        assertEquals(1, server.store.messages("alice").size());

        tool(-903340524);
        waitFor(() -> shown(GameHistoryDialog.class) != null);
        onEdt(() -> {
            button(shown(GameHistoryDialog.class), -903340521).doClick();
            return null;
        });
        waitFor(() -> server.store.messages("alice").isEmpty());
    }

    /** Opens the calendar (on the month of the last entry). */
    DateRangePanel calendar() throws Exception {
        tool(-903340459);
        waitFor(() -> shown(DateRangePanel.class) != null);
        return onEdt(() -> shown(DateRangePanel.class));
    }

    /** The entries the calendar lists once it lists n. */
    static ListModel rows(DateRangePanel p, int n) throws Exception {
        waitFor(() -> find(p, ListScrollPane.class).getModel2().getSize() == n);
        return onEdt(() -> find(p, ListScrollPane.class).getModel2());
    }

    static void click(DateRangePanel p, Object entry) throws Exception {
        onEdt(() -> {
            find(p, ListScrollPane.class).notifySelected(entry);
            return null;
        });
    }

    static long march(int day) {
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    void theMonthsEntriesAreListedAndAnOwnEntryIsDeleted() throws Exception {
        server.store.addEntry("alice", march(10), "Club night", false, "alice");
        server.store.addEntry("alice", march(11), "Lesson", true, "alice");
        server.store.addEntry("alice", march(40), "April meeting", false, "bob");
        logIn();
        DateRangePanel p = calendar();
        assertEquals("April meeting", ((Entry) rows(p, 1).getElementAt(0)).title.getText(null));

        onEdt(() -> {
            // the second box holds the months
            ((JComboBox) find(p, JComboBox.class).getParent().getComponent(2)).setSelectedIndex(Calendar.MARCH);
            return null;
        });
        Entry lesson = (Entry) rows(p, 2).getElementAt(1);
        assertEquals("Lesson", lesson.title.getText(null));
        click(p, lesson);
        rows(p, 1);
        assertEquals(2, server.store.entries("alice").size());
        assertTrue(!server.store.entries("alice").containsKey(lesson.time));
    }

    @Test
    void anEntryTheUserMayNotDeleteShowsAWarning() throws Exception {
        server.store.addEntry("alice", march(10), "Tournament", true, "bob");
        logIn();
        DateRangePanel p = calendar();
        click(p, rows(p, 1).getElementAt(0));
        waitFor(() -> shown(MessageDialog.class) != null);
        assertTrue(SessionTest.message().startsWith("Only the owner"));
        assertEquals(1, server.store.entries("alice").size());
    }

    /** Types the name into the InputDialog and presses OK. */
    static void type(String name) throws Exception {
        onEdt(() -> {
            find(shown(InputDialog.class), TextField.class).setText(name);
            button(shown(InputDialog.class), 1436228518).doClick();
            return null;
        });
    }

    @Test
    void aCheckedNameAsksThatUserForAGame() throws Exception {
        List<PendingRequest> asked = new ArrayList<>();
        GameContext bob = new GameContext("bob", "secret", (short) 1, 0, new MessageQueue(),
            new SocketConnection("localhost", server.getPort()));
        bob.getListeners().addListener(e -> {
            if (e.kind == 94)
                asked.add((PendingRequest) e.detail);
        });
        bob.start();
        logIn();
        waitFor(() -> server.client("bob") != null);
        tool(-903340440);
        waitFor(() -> shown(InputDialog.class) != null);
        type("9lives");
        waitFor(() -> shown(ErrorDialog.class) != null);
        type("bob");
        waitFor(() -> asked.size() == 1);
        assertEquals("alice", asked.get(0).request.id);
        onEdt(() -> {
            asked.get(0).complete();
            return null;
        });
        waitFor(() -> shown(MessageDialog.class) != null);
        assertTrue(SessionTest.message().contains("bob accepted"));
        bob.disconnect();
    }

    @Test
    void aPrivilegedUserTypesTheUsersOfTheSeatsOfANewProposal() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        View room = openRoom(logIn("carol", "secret"), "Lobby");
        onEdt(() -> {
            button(room, -382651066).doClick();
            return null;
        });
        waitFor(() -> GamesTest.editor() != null);
        ProposalPanel editor = GamesTest.editor();
        onEdt(() -> {
            List<NameEntryAction> seats = findAll(editor, NameEntryAction.class,
                new ArrayList<>());
            assertEquals("carol", ((TextField) seats.get(0).getComponent(1)).getText());
            TextField field = (TextField) seats.get(1).getComponent(1);
            assertEquals("", field.getText());
            field.setText("bob");
            field.postActionEvent();
            assertEquals("bob", editor.getSeat(1).getUser().name);
            button(editor.getTopLevelAncestor(), 2031923713).doClick();
            return null;
        });
        waitFor(() -> items(room).size() == 1);
        GroupItem proposal = (GroupItem) items(room).get(0);
        assertEquals("bob", onEdt(() -> ((BaseNode) proposal.getCurrentNode()).getEntry(1).getPlayer().name));
    }
}
