/*
 * Logs several users into one server and checks what their history panes show. Room lines reach
 * every user, and a private line opens one window on each side. Only permitted users' "!" lines
 * become commands, which are shown bold, and over-long lines are refused. Lines can also be held
 * in and posted from the output history.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/** Chat in a room and in private, commands, the length limit and the output history. */
class ChatTest extends ClientTestBase {
    /** The private chat window of the session with the other user, or null. */
    static AppWindow talk(GameSession s, String other) throws Exception {
        // Runs on the event thread; all sessions live in this JVM, so a window named "p" plus the
        // other user is taken only when it is among this session's own frames.
        return onEdt(() -> {
            for (AppWindow w : showing(AppWindow.class))
                if (("p" + other).equals(w.getName()) && GameListeners.forSession(s.getSession()).frames.getFrames().contains(w))
                    return w;
            return null;
        });
    }

    @Test
    void aLineTypedInARoomReachesEveryUserInIt() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        View a = openRoom(logIn("alice", "secret"), "Lobby");
        View b = openRoom(logIn("bob", "secret"), "Lobby");
        say(b.chat, "Hello all");
        waitFor(() -> chat(a.chat).contains("bob: Hello all") && chat(b.chat).contains("bob: Hello all"));
    }

    @Test
    void privateChatOpensItsWindowAndFeedsIt() throws Exception {
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        // Alice's private line goes out as a raw packet on her connection: a boolean, the text,
        // then the name "bob".
        PacketWriter line = new PacketWriter(Openable.CHAT);
        line.writeBoolean(false);
        line.writeUTF("Hi bob");
        line.writeUTF("bob");
        alice.getSession().getConnection().send(line);
        // Both users must have a private window for the other before either pane is read.
        waitFor(() -> talk(bob, "alice") != null && talk(alice, "bob") != null);
        HistoryPanel bobsPane = onEdt(() -> find(talk(bob, "alice"), HistoryPanel.class));
        assertTrue(chat(bobsPane).contains("alice: Hi bob"));

        say(bobsPane, "Hi alice");
        HistoryPanel alicesPane = onEdt(() -> find(talk(alice, "bob"), HistoryPanel.class));
        waitFor(() -> chat(alicesPane).contains("bob: Hi alice") && chat(bobsPane).contains("bob: Hi alice"));
        // Bob's reply must not open a second window named pbob.
        assertEquals(1, onEdt(() -> showing(AppWindow.class).stream().filter(w -> "pbob".equals(w.getName())).count()));
    }

    @Test
    void onlyUsersAllowedToSendCommandsSendThem() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        View bob = openRoom(logIn("bob", "secret"), "Lobby");
        View alice = openRoom(logIn("alice", "secret"), "Lobby");
        View carol = openRoom(logIn("carol", "secret"), "Lobby");
        // bob has neither the rank nor the room's privilege: his "!" goes as a line.
        say(bob.chat, "!kick");
        // alice's rank lets her; carol is privileged in the room.
        say(alice.chat, "!Welcome");
        say(carol.chat, "!Quiet please");
        // Each user's line comes through a connection of its own, in no set order.
        waitFor(() -> chat(bob.chat).contains("carol: ") && chat(bob.chat).contains("alice: ")
            && chat(bob.chat).contains("bob: "));
        String text = chat(bob.chat);
        assertTrue(text.contains("carol: Quiet please"), text);
        // Bob's line keeps its "!" as plain text, while alice's arrives without it.
        assertTrue(text.contains("bob: !kick") && text.contains("alice: Welcome") && !text.contains("!Welcome"), text);
        // The first "Welcome" in the text is alice's line, so its character attributes show
        // whether her command line is bold.
        int at = text.indexOf("Welcome");
        assertTrue(onEdt(() -> StyleConstants.isBold(bob.chat.getDocument().getCharacterElement(at).getAttributes())));
    }

    @Test
    void aLineOverTheLengthLimitIsRefused() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        View v = openRoom(logIn("bob", "secret"), "Lobby");
        // The limit is 1000 characters: 1001 raise the error dialog and stay in the input field,
        // while exactly 1000 go through.
        String longest = "x".repeat(1000);
        say(v.chat, longest + "y");
        String error = StringTable.getFormattedNumber(-903340583, 1000);
        waitFor(() -> dialog(error) != null);
        assertEquals(longest + "y", onEdt(() -> v.chat.getInputField().getText()));
        say(v.chat, longest);
        waitFor(() -> chat(v.chat).contains("bob: " + longest));
        assertFalse(chat(v.chat).contains(longest + "y"));
    }

    @Test
    void theOutputHistoryHoldsLinesAndPostsTheChosenOne() throws Exception {
        // The room is of kind 4; dave logs in with no password, as a guest.
        server.rooms.addRoom("Lecture", 4);
        View carol = openRoom(logIn("carol", "secret"), "Lecture");
        View bob = openRoom(logIn("bob", "secret"), "Lecture");
        View dave = openRoom(logIn("dave", null), "Lecture");
        OutputPanel output = onEdt(() -> find(carol, OutputPanel.class));
        // With the second tab of carol's OutputPanel selected, bob's question lands in her output
        // history and not in the room that dave sees.
        onEdt(() -> {
            ((JTabbedPane) find(carol, OutputPanel.class).getTabs()).setSelectedIndex(1);
            return null;
        });
        say(bob.chat, "What about the corner?");
        waitFor(() -> chat(output).contains("bob: What about the corner?"));
        // The question is not the room's line yet.
        assertFalse(chat(dave.chat).contains("corner"));

        onEdt(() -> {
            // After the first click, bob's next line reaches the room and not the output; after
            // the second click the output holds that line too.
            button(carol, -903340495).doClick();
            return null;
        });
        say(bob.chat, "And the side?");
        waitFor(() -> chat(carol.chat).contains("bob: And the side?"));
        assertFalse(chat(output).contains("side"));
        onEdt(() -> {
            button(carol, -903340495).doClick();
            return null;
        });
        assertTrue(chat(output).contains("bob: And the side?"));

        // A click chooses a line and Post sends it back; a double-click sends at once.
        clickLine(output, "corner", 1);
        onEdt(() -> {
            button(carol, -903340541).doClick();
            return null;
        });
        // Dave had not seen the question before; it now comes to him through the room.
        waitFor(() -> chat(dave.chat).contains("bob: What about the corner?"));
        clickLine(output, "side", 2);
        waitFor(() -> chat(dave.chat).contains("bob: And the side?"));
    }

    /**
     * Dispatches count clicks at the start and mid-height of the first match of text, with click
     * counts 1, 2 and so on, so a second click counts as a double-click.
     */
    static void clickLine(HistoryPanel pane, String text, int count) throws Exception {
        onEdt(() -> {
            Rectangle r = pane.getTextPane().modelToView(chat(pane).indexOf(text));
            for (int i = 1; i <= count; i++)
                pane.getTextPane().dispatchEvent(new MouseEvent(pane.getTextPane(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    r.x, r.y + r.height / 2, i, false, MouseEvent.BUTTON1));
            return null;
        });
    }
}
