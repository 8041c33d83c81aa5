/*
 * Drives several logged-in clients against the server through their Swing windows. The tests
 * create rooms, toggle sound, post and accept a game proposal, and then play, capture, keep turn
 * order, run byo-yomi and Canadian clocks, resign and watch a game. Component access goes through
 * onEdt, and each effect that arrives later is awaited with waitFor. Helpers find the Create Room
 * item, the proposal editor, a seat's colour button, and whether a clock panel is blinking.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import server.Games;

/**
 * Games between two clients on the stand-in server: a proposal posted in a room and accepted,
 * which opens the game for both.
 */
class GamesTest extends ClientTestBase {
    @Test
    void createRoomChecksItsFieldsAndShowsTheServersAnswer() throws Exception {
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        // alice: a name that is not a user name is refused before anything is sent; then "Go" is made.
        CreateGameDialog dialog = createRoom(alice, "9 lives");
        waitFor(() -> showing(ErrorDialog.class).size() == 1);
        onEdt(() -> {
            showing(ErrorDialog.class).get(0).dispose();
            // The second TextField of the dialog holds the room name. Button 1436228518 is the OK
            // that createRoom presses.
            findAll(dialog, TextField.class, new ArrayList<>()).get(1).setText("Go");
            button(dialog, 1436228518).doClick();
            return null;
        });
        // On success a dialog with this string's text shows, the create dialog closes, the Create
        // Room item is disabled, and both clients list Go.
        waitFor(() -> dialog(StringTable.getString(-903340810)) != null);
        assertTrue(onEdt(() -> !dialog.isShowing() && !createRoomItem(alice).isEnabled()));
        waitFor(() -> rooms(alice).contains("Go") && rooms(bob).contains("Go"));
        // bob: the name is taken; the failure is shown and the dialog stays for another try.
        CreateGameDialog second = createRoom(bob, "Go");
        // A taken name brings a different message. The dialog stays open with OK enabled, so
        // another name can be tried.
        waitFor(() -> dialog(StringTable.getString(-903340800)) != null);
        assertTrue(onEdt(() -> second.isShowing() && button(second, 1436228518).isEnabled()));
        // bob makes an unlisted room instead: only his list shows it.
        boolean[] synced = new boolean[1];
        onEdt(() -> {
            findAll(second, TextField.class, new ArrayList<>()).get(1).setText("Den");
            // Index 0 of the combo box is expected to make the room unlisted.
            find(second, JComboBox.class).setSelectedIndex(0);
            button(second, 1436228518).doClick();
            return null;
        });
        waitFor(() -> rooms(bob).contains("Den"));
        // The flag is set by a task on alice's session, so the check that Den is absent waits
        // until that session has run the task instead of passing at once.
        alice.getSession().addTask(() -> synced[0] = true);
        waitFor(() -> synced[0]);
        assertFalse(rooms(alice).contains("Den"));
    }

    @Test
    void soundInTheToolsMenuTurnsTheProgramsSoundOffAndOn() throws Exception {
        GameSession alice = logIn("alice", "secret");
        // The sound item is found by string id in the first menu's popup. It starts selected with
        // sound on, and each click flips StringTable's sound setting.
        AbstractButton sound = onEdt(() -> button(alice.getWindow().getJMenuBar().getMenu(0).getPopupMenu(), -903340438));
        assertTrue(sound.isSelected() && StringTable.isSoundEnabled());
        LiveGameTest.click(sound);
        assertFalse(StringTable.isSoundEnabled());
        LiveGameTest.click(sound);
        assertTrue(StringTable.isSoundEnabled());
    }

    /** Opens Create Room from the Tools menu and presses OK with the name typed. */
    static CreateGameDialog createRoom(GameSession s, String name) throws Exception {
        // Dialogs already showing are noted first, so the one this click opens can be told apart
        // from them; waiting for the count to grow keeps an old dialog from being picked.
        List<CreateGameDialog> before = onEdt(() -> showing(CreateGameDialog.class));
        onEdt(() -> {
            createRoomItem(s).doClick();
            return null;
        });
        waitFor(() -> showing(CreateGameDialog.class).size() > before.size());
        return onEdt(() -> {
            List<CreateGameDialog> now = showing(CreateGameDialog.class);
            now.removeAll(before);
            CreateGameDialog d = now.get(0);
            findAll(d, TextField.class, new ArrayList<>()).get(1).setText(name);
            button(d, 1436228518).doClick();
            return d;
        });
    }

    /**
     * Returns the item of the first menu whose text matches this string id, or null when no item
     * matches.
     */
    static JMenuItem createRoomItem(GameSession s) {
        JMenu tools = s.getWindow().getJMenuBar().getMenu(0);
        for (int i = 0; i < tools.getItemCount(); i++)
            if (StringTable.getString(-903340627).equals(tools.getItem(i).getText()))
                return tools.getItem(i);
        return null;
    }

    @Test
    void proposalAcceptedOpensTheGameForBoth() throws Exception {
        // The Lobby room is added on the server before either client logs in, so both can open it.
        server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        View va = openRoom(alice, "Lobby");
        View vb = openRoom(bob, "Lobby");

        // alice writes a free 9x9 game with komi 0.5 in which she is white, and posts it.
        onEdt(() -> {
            // This button in alice's room view opens a proposal editor in a dialog.
            button(va, -382651066).doClick();
            return null;
        });
        waitFor(() -> editor() != null);
        ProposalPanel editor = editor();
        // Two clicks on seat 0's colour button are expected to leave entry 0 as MoveKind.primaryA
        // and the proposal not defaulted.
        for (int i = 0; i < 2; i++)
            onEdt(() -> {
                colourButton(editor.getSeat(0)).doClick();
                return null;
            });
        onEdt(() -> {
            RulesPanel rules = find(editor, RulesPanel.class);
            // Spinner 0 sets 9 lines and spinner 2 sets komi 0.5.
            List<JSpinner> spinners = findAll(rules, JSpinner.class, new ArrayList<>());
            spinners.get(0).setValue(9);
            spinners.get(2).setValue(0.5);
            return null;
        });
        onEdt(() -> {
            assertEquals(MoveKind.primaryA, editor.currentGame().getEntry(0).getKind());
            assertTrue(!editor.currentGame().isDefaulted());
            return null;
        });
        onEdt(() -> {
            // This button on the editor's window posts the proposal; bob's room then lists one
            // item.
            button(editor.getTopLevelAncestor(), 2031923713).doClick();
            return null;
        });
        waitFor(() -> items(vb).size() == 1);

        // bob opens it, closes it, opens it again and sends it back with his seat taken: the game
        // opens for both.
        click(vb.games.getList(), items(vb).get(0), false, 1);
        waitFor(() -> editor() != null);
        onEdt(() -> {
            button(editor().getTopLevelAncestor(), 1436228510).doClick();
            return null;
        });
        waitFor(() -> editor() == null && !items(vb).get(0).isOpen());
        click(vb.games.getList(), items(vb).get(0), false, 1);
        waitFor(() -> editor() != null);
        onEdt(() -> {
            // Sending the proposal back from bob's editor starts the game, and one GamePanel opens
            // for each client.
            button(editor().getTopLevelAncestor(), 2031923713).doClick();
            return null;
        });
        waitFor(() -> panels().size() == 2);
        for (GamePanel p : panels())
            onEdt(() -> {
                GameState g = p.getGame();
                // Both panels must agree: alice holds primaryA and bob secondaryA, on 9 lines with
                // komi 0.5.
                assertEquals("alice", g.getPlayer(MoveKind.primaryA).name);
                assertEquals("bob", g.getPlayer(MoveKind.secondaryA).name);
                assertEquals(9, g.getRules().size);
                assertEquals(0.5f, g.getRules().getKomi());
                return null;
            });
        // alice's list now holds the game itself, a GameState, in place of the proposal.
        assertTrue(items(va).size() == 1 && items(va).get(0) instanceof GameState);
    }

    @Test
    void movesAndPassesInTurnShowOnBothBoards() throws Exception {
        GameSession[] players = startGame(4, new Games.Node());
        GamePanel white = panel(players[0]), black = panel(players[1]);

        // Out of turn: white's click does nothing. In turn: black plays, then white.
        play(white, 2, 2);
        play(black, 2, 2);
        waitFor(() -> white.getBoard().getColor(Point2.of(2, 2)) == 0);
        assertEquals(2, onEdt(() -> black.getBoard().getColor(Point2.of(3, 3))));
        // White's click on the occupied (2,2) is ignored, and (3,3) is played and reaches black's
        // board as colour 1.
        play(white, 2, 2);
        play(white, 3, 3);
        waitFor(() -> black.getBoard().getColor(Point2.of(3, 3)) == 1);
        // A pass, then an illegal move (the occupied point) that white's board refuses.
        onEdt(() -> {
            // The done button passes for black, making move 3.
            black.getBoardView().doneButton.doClick();
            return null;
        });
        waitFor(() -> white.getTreeHolder().getCurrentNode().getMoveNumber() == 3);
        play(white, 2, 2);
        // The pause gives a wrongly accepted move at (2,2) time to appear before both boards are
        // checked: still at move 3, with the pass on top and colour 1 to move.
        Thread.sleep(300);
        for (GamePanel p : new GamePanel[] { white, black })
            onEdt(() -> {
                GameNode node = p.getTreeHolder().getCurrentNode();
                assertEquals(3, node.getMoveNumber());
                assertEquals(Point2.NONE, node.getProperty(14).getPoint());
                assertEquals(Point2.of(3, 3), node.parent.getProperty(14).getPoint());
                assertEquals(1, p.getBoard().getToMove());
                return null;
            });
    }

    @Test
    void aCaptureCountsInThePlayersPanelOnBothBoards() throws Exception {
        GameSession[] players = startGame(4, new Games.Node());
        GamePanel white = panel(players[0]), black = panel(players[1]);
        // Black (1,0), white (0,0), black (0,1) leave the corner stone without liberties, so the
        // DigitalDisplay of player panel 0 shows one capture on both panels.
        LiveGameTest.move(black, white, 1, 0);
        LiveGameTest.move(white, black, 0, 0);
        LiveGameTest.move(black, white, 0, 1);
        for (GamePanel p : new GamePanel[] { white, black })
            waitFor(() -> find(p.getPlayerPanel(0).asComponent(), DigitalDisplay.class).getValue() == 1);
    }

    @Test
    void theServerRelaysOnlyTheMovesOfThePlayerToMove() throws Exception {
        GameSession[] players = startGame(4, new Games.Node());
        GamePanel white = panel(players[0]), black = panel(players[1]);
        // White's client sends a move while black is to play: the server drops it. A chat line
        // sent after it on the same connection tells when the server has dealt with the move.
        onEdt(() -> {
            white.getGame().playMove(Point2.of(4, 4));
            ChatInput input = find(white, ChatInput.class);
            input.setText("after the move");
            input.postActionEvent();
            return null;
        });
        ChatPanel chat = onEdt(() -> find(black, ChatPanel.class));
        // Seeing the chat line means the earlier move has been handled: (4,4) stays at colour 2
        // and black's move number stays 0.
        waitFor(() -> chat(chat).contains("after the move"));
        assertEquals(2, onEdt(() -> black.getBoard().getColor(Point2.of(4, 4))));
        assertEquals(0, onEdt(() -> black.getGame().getMoveNumber()));
        // Black's own move is relayed, so white's move number reaches 1.
        play(black, 2, 2);
        waitFor(() -> white.getGame().getMoveNumber() == 1);
    }

    @Test
    void byoYomiClocksRunForTheSideToMoveBlinkWarnAndStopAtTheEnd() throws Exception {
        Games.Node node = new Games.Node();
        // No main time and three periods of 2 s, so the clock starts inside its periods, under the
        // ten-second mark from the start.
        node.mainTime = 0;
        node.periodTime = 2;
        node.periods = 3;
        Path sound = dir.resolve("warning.raw");
        // The warning sound is expected in this file. Sound is switched on and the ClockPanel
        // flags are set to 3; the finally block puts the sound setting and the property back and
        // sets the flags to 1, even when the game fails.
        System.setProperty("stub.sound.output", sound.toString());
        boolean soundWas = StringTable.isSoundEnabled();
        StringTable.setSoundEnabled(true);
        ClockPanel.setFlags(3);
        try {
            byoYomiGame(node, sound);
        } finally {
            ClockPanel.setFlags(1);
            StringTable.setSoundEnabled(soundWas);
            System.clearProperty("stub.sound.output");
        }
    }

    private void byoYomiGame(Games.Node node, Path sound) throws Exception {
        GameSession[] players = startGame(4, node);
        GamePanel black = panel(players[1]);
        // On black's panel, player panel 0 is taken as black's clock and panel 1 as white's; black
        // moves first, so only black's clock runs.
        ClockPanel blackClock = (ClockPanel) onEdt(() -> black.getPlayerPanel(0));
        ClockPanel whiteClock = (ClockPanel) onEdt(() -> black.getPlayerPanel(1));
        assertTrue(onEdt(() -> blackClock.getClock().isRunning() && !whiteClock.getClock().isRunning()));
        // Under ten seconds the running clock blinks, and warns its player.
        waitFor(() -> blinking(blackClock));
        waitFor(() -> Files.exists(sound) && Files.size(sound) > 0);
        assertTrue(onEdt(() -> !blinking(whiteClock)));
        // The pause lets black's period run partly before the move, so the refill can be seen.
        Thread.sleep(500);
        play(black, 4, 4);
        waitFor(() -> whiteClock.getClock().isRunning() && !blackClock.getClock().isRunning());
        // Black's move ended inside a period: that period is given back whole.
        long left = onEdt(() -> blackClock.getClock().getTimeLeft(0));
        // Each period is 2000 ms, so a whole-period refill leaves a multiple of 2000, at most 3 ×
        // 2000 = 6000.
        assertTrue(left > 0 && left <= 6000 && left % 2000 == 0, "" + left);
        // White lets all three periods run out: black wins on time and both clocks stop.
        waitFor(() -> black.getGame().isOver());
        assertEquals(16385, onEdt(() -> black.getGame().getResult()));
        assertTrue(onEdt(() -> !whiteClock.getClock().isRunning() && whiteClock.getClock().getTimeLeft(0) == 0));
    }

    @Test
    void canadianClocksGiveANewPeriodAfterItsMovesAndStopOnResigning() throws Exception {
        Games.Node node = new Games.Node();
        node.timeSystem = 3;
        node.mainTime = 0;
        node.periodTime = 20;
        node.periods = 2;
        GameSession[] players = startGame(4, node);
        GamePanel white = panel(players[0]), black = panel(players[1]);
        // Player panel 0 of white's panel gives the clock checked here, starting with a count of
        // 2.
        RepeatingTimeline clock = (RepeatingTimeline) onEdt(() -> white.getPlayerPanel(0).getClockLabel());
        assertEquals(2, onEdt(() -> clock.getCurrentCount()));
        play(black, 2, 2);
        // After black's move the count drops to 1 and this clock stops, keeping less than the full
        // 20 s.
        waitFor(() -> clock.getCurrentCount() == 1 && !clock.isRunning());
        long left = onEdt(() -> clock.getTimeLeft(0));
        assertTrue(left < 20000, "" + left);
        play(white, 6, 6);
        waitFor(() -> clock.isRunning());
        play(black, 2, 6);
        // Two moves made in the period: a new one starts with its full time.
        waitFor(() -> clock.getCurrentCount() == 2 && !clock.isRunning());
        assertEquals(20000, onEdt(() -> clock.getTimeLeft(0)));

        // White resigns: black wins and both clocks stop.
        onEdt(() -> {
            // This button asks the question with string -903340622; answering with button
            // -903340655 resigns.
            button(white, -903340623).doClick();
            return null;
        });
        String question = StringTable.getString(-903340622);
        waitFor(() -> dialog(question) != null);
        onEdt(() -> {
            button(dialog(question), -903340655).doClick();
            return null;
        });
        waitFor(() -> black.getGame().isOver());
        assertEquals(16384, onEdt(() -> black.getGame().getResult()));
        for (int i = 0; i < 2; i++) {
            // colour copies i because the lambda needs an effectively final variable.
            int colour = i;
            assertTrue(onEdt(() -> !black.getPlayerPanel(colour).getClockLabel().isRunning()));
        }
    }

    @Test
    void aWatcherOpensAListedGameAndItsChatReachesEveryone() throws Exception {
        GameSession[] players = startGame(4, new Games.Node());
        // Black plays (3,3) first, so the watcher has a position to load.
        play(panel(players[1]), 3, 3);
        GameSession carol = logIn("carol", "secret");
        View v = openRoom(carol, "Lobby");
        waitFor(() -> items(v).size() == 1);
        // carol opens the game from Lobby's list. Her panel shows the stone, no role of her own,
        // two ClockPanels, and panel 1's clock running after black's move.
        click(v.games.getList(), items(v).get(0), false, 1);
        waitFor(() -> panel(carol) != null);
        GamePanel watcher = panel(carol);
        // The window: the position, the players with their clocks; the players see who watches.
        waitFor(() -> watcher.getBoard().getColor(Point2.of(3, 3)) == 0);
        onEdt(() -> {
            assertEquals(null, watcher.getGame().getMyRole());
            assertEquals(2, findAll(watcher, ClockPanel.class, new ArrayList<>()).size());
            assertTrue(watcher.getPlayerPanel(1).getClockLabel().isRunning());
            return null;
        });
        GamePanel alice = panel(players[0]);
        // alice's panel lists everyone in the game, carol included, in this order.
        waitFor(() -> rows(find(alice, JList.class).getModel()).equals(List.of("alice", "bob", "carol")));

        onEdt(() -> {
            ChatInput input = find(watcher, ChatInput.class);
            input.setText("Nice move!");
            input.postActionEvent();
            return null;
        });
        // The chat line reaches both players and carol herself, prefixed with her name.
        for (GameSession s : new GameSession[] { players[0], players[1], carol }) {
            ChatPanel chat = onEdt(() -> find(panel(s), ChatPanel.class));
            waitFor(() -> chat(chat).contains("carol: Nice move!"));
        }
        // Closing the window leaves the game: the players see carol go.
        onEdt(() -> {
            // A WINDOW_CLOSING event on carol's window removes her panel and her name from alice's
            // list.
            java.awt.Window w = SwingUtilities.getWindowAncestor(watcher);
            w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor(() -> panel(carol) == null);
        waitFor(() -> rows(find(alice, JList.class).getModel()).equals(List.of("alice", "bob")));
    }

    /**
     * A clock panel counts as blinking when any of its labels has a white background at the moment
     * of the check.
     */
    static boolean blinking(ClockPanel p) {
        for (JLabel l : findAll(p, JLabel.class, new ArrayList<>()))
            if (Color.white.equals(l.getBackground()))
                return true;
        return false;
    }

    /**
     * Returns the ProposalPanel of the first showing BaseDialog that holds one, or null; callers
     * wait on it to see the editor open or close.
     */
    static ProposalPanel editor() {
        for (BaseDialog d : showing(BaseDialog.class)) {
            ProposalPanel p = find(d, ProposalPanel.class);
            if (p != null)
                return p;
        }
        return null;
    }


    /**
     * The colour button is taken to be the last AbstractButton that findAll collects in the seat.
     */
    static AbstractButton colourButton(GameSeat seat) {
        List<AbstractButton> buttons = findAll(seat, AbstractButton.class, new ArrayList<>());
        return buttons.get(buttons.size() - 1);
    }
}
