package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import server.Games;

/**
 * Games between two clients on the stand-in server: a proposal posted in a room and accepted,
 * which opens the game for both.
 */
class GamesTest extends ClientTestBase {
    @Test
    void proposalAcceptedOpensTheGameForBoth() throws Exception {
        server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        View va = openRoom(alice, "Lobby");
        View vb = openRoom(bob, "Lobby");

        // alice writes a free 9x9 game with komi 0.5 in which she is white, and posts it.
        onEdt(() -> {
            button(va, -382651066).doClick();
            return null;
        });
        waitFor(() -> editor() != null);
        ProposalPanel editor = editor();
        for (int i = 0; i < 2; i++)
            onEdt(() -> {
                colourButton(editor.getSeat(0)).doClick();
                return null;
            });
        onEdt(() -> {
            RulesPanel rules = find(editor, RulesPanel.class);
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
            button(editor.getTopLevelAncestor(), 2031923713).doClick();
            return null;
        });
        waitFor(() -> items(vb).size() == 1);

        // bob opens it and sends it back with his seat taken: the game opens for both.
        click(vb.games.getList(), items(vb).get(0), false, 1);
        waitFor(() -> editor() != null);
        onEdt(() -> {
            button(editor().getTopLevelAncestor(), 2031923713).doClick();
            return null;
        });
        waitFor(() -> panels().size() == 2);
        for (GamePanel p : panels())
            onEdt(() -> {
                GameState g = p.getGame();
                assertEquals("alice", g.getPlayer(MoveKind.primaryA).name);
                assertEquals("bob", g.getPlayer(MoveKind.secondaryA).name);
                assertEquals(9, g.getRules().size);
                assertEquals(0.5f, g.getRules().getKomi());
                return null;
            });
        assertTrue(items(va).size() == 1 && items(va).get(0) instanceof GameState);
    }

    @Test
    void movesAndPassesInTurnShowOnBothBoards() throws Exception {
        GameSession[] players = startGame(new Games.Node());
        GamePanel white = panel(players[0]), black = panel(players[1]);

        // Out of turn: white's click does nothing. In turn: black plays, then white.
        play(white, 2, 2);
        play(black, 2, 2);
        waitFor(() -> white.getBoard().getColor(Point2.of(2, 2)) == 0);
        assertEquals(2, onEdt(() -> black.getBoard().getColor(Point2.of(3, 3))));
        play(white, 2, 2);
        play(white, 3, 3);
        waitFor(() -> black.getBoard().getColor(Point2.of(3, 3)) == 1);
        // A pass, then an illegal move (the occupied point) that white's board refuses.
        onEdt(() -> {
            black.getBoardView().doneButton.doClick();
            return null;
        });
        waitFor(() -> white.getTreeHolder().getCurrentNode().getMoveNumber() == 3);
        play(white, 2, 2);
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

    /**
     * Starts a 9x9 game of the set-up in the room Lobby between alice (white) and bob (black),
     * which both open from the room's list; returns their sessions.
     */
    GameSession[] startGame(Games.Node node) throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        node.size = 9;
        server.games.addGame(lobby, 4, "alice", "bob", node);
        for (GameSession s : new GameSession[] { alice, bob }) {
            View v = openRoom(s, "Lobby");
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

    /** A press and release on the board point, as the mouse gives them. */
    static void play(GamePanel p, int x, int y) throws Exception {
        onEdt(() -> {
            java.awt.Component b = p.getBoardView().getComponent(y * p.getBoard().size + x);
            int mods = java.awt.event.InputEvent.BUTTON1_MASK;
            b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
            b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, mods, 2, 2, 1, false,
                java.awt.event.MouseEvent.BUTTON1));
            b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, mods, 2, 2, 1, false,
                java.awt.event.MouseEvent.BUTTON1));
            b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_EXITED, 0, 0, 2, 2, 0, false));
            return null;
        });
    }

    static ProposalPanel editor() {
        for (BaseDialog d : showing(BaseDialog.class)) {
            ProposalPanel p = find(d, ProposalPanel.class);
            if (p != null)
                return p;
        }
        return null;
    }

    static List<GamePanel> panels() {
        List<GamePanel> found = new ArrayList<>();
        for (GameFrame f : showing(GameFrame.class))
            found.addAll(findAll(f, GamePanel.class, new ArrayList<>()));
        return found;
    }

    static AbstractButton colourButton(GameSeat seat) {
        List<AbstractButton> buttons = findAll(seat, AbstractButton.class, new ArrayList<>());
        return buttons.get(buttons.size() - 1);
    }
}
