/*
 * Exercises the client's room features against the server the base class provides. Each test adds
 * rooms, games or proposals through server.rooms, logs users in, opens a room's view and then
 * waits until the client's list shows the change. The helpers read the list's popup menu,
 * right-click a row and press a menu entry by its number, and collect the rows' titles so that
 * orders can be compared. Updates arrive asynchronously, so most checks poll with waitFor; the
 * cases that must show that nothing happened sleep briefly and then assert.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** The room list, a room's games and proposals, and their menu. */
class RoomsTest extends ClientTestBase {
    /**
     * Reads the popup field on the event thread. The cast assumes the view's games list is a
     * ListScrollPane.ListBox; any other list class fails here with ClassCastException.
     */
    static ContextMenu menu(View v) throws Exception {
        return onEdt(() -> ((ListScrollPane.ListBox) v.games.getList()).popupMenu);
    }

    /** Right-clicks the item's row and chooses the menu entry. */
    static void choose(View v, Item item, int entry) throws Exception {
        // The true argument gives the right-click; the entry is pressed only once the menu is
        // visible, so the click never lands before the menu has opened for this row.
        click(v.games.getList(), item, true, 1);
        waitFor(() -> menu(v).isVisible());
        onEdt(() -> {
            // When the menu lacks the entry, button returns null (the proposal test relies on
            // this), and this line then throws NullPointerException.
            button(menu(v), entry).doClick();
            return null;
        });
    }

    /**
     * Titles come from each item's toString in list order, so comparing with List.of checks both
     * the content and the order.
     */
    static List<String> titles(View v) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Item i : items(v))
            titles.add(i.toString());
        return titles;
    }

    @Test
    void roomsComeAndGoAndOneOpensToItsView() throws Exception {
        int lecture = server.rooms.addRoom("Lecture", 0);
        server.rooms.addRoom("Lobby", 0);
        GameSession alice = logIn("alice", "secret");
        waitFor(() -> rooms(alice).equals(List.of("Lecture", "Lobby")));
        // Annex is added last but is expected first, so the list is kept in name order, not
        // arrival order.
        server.rooms.addRoom("Annex", 0);
        waitFor(() -> rooms(alice).equals(List.of("Annex", "Lecture", "Lobby")));
        server.rooms.remove(lecture);
        waitFor(() -> rooms(alice).equals(List.of("Annex", "Lobby")));

        View lobby = openRoom(alice, "Lobby");
        // Opening a room also selects its view in the window's tabs.
        assertEquals(lobby, onEdt(() -> alice.getWindow().views.getSelectedComponent()));
        // The view's button leaves the room, and the view goes.
        onEdt(() -> {
            lobby.button.doClick();
            return null;
        });
        waitFor(() -> view(alice, "Lobby") == null);
    }

    @Test
    void aRoomListsItsGamesAndProposalsAndAClickOpensOne() throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        server.rooms.addGame(lobby, 7, "Evening", "alice", "alice", "bob");
        server.rooms.addProposal(lobby, "Challenge", "bob", "Anyone?");
        GameSession bob = logIn("bob", "secret");
        View v = openRoom(bob, "Lobby");
        // Two rows are expected: the game and the proposal added above.
        waitFor(() -> items(v).size() == 2);
        GameState game = (GameState) items(v).stream().filter(i -> i instanceof GameState).findFirst().get();
        GroupItem proposal = (GroupItem) items(v).stream().filter(i -> i instanceof GroupItem).findFirst().get();
        assertEquals("alice [6k] vs. bob", game.toString());

        // Each row paints, and its tooltip tells what it is.
        JList list = v.games.getList();
        List<String> tips = onEdt(() -> {
            List<String> t = new ArrayList<>();
            for (Item i : List.of(game, proposal)) {
                // Each row is rendered directly through the cell renderer at index 0, neither
                // selected nor focused, sized to its preferred size and painted into an offscreen
                // image. Painting errors surface here, and the tooltip is read from the component
                // the renderer has just configured.
                Component row = list.getCellRenderer().getListCellRendererComponent(list, i, 0, false, false);
                row.setSize(row.getPreferredSize());
                row.paint(new BufferedImage(row.getWidth(), row.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                t.add(((javax.swing.JComponent) row).getToolTipText());
            }
            return t;
        });
        assertTrue(tips.get(0).contains("A ranked game"), tips.get(0));
        assertTrue(tips.get(1).contains("Anyone?") && tips.get(1).contains("bob"), tips.get(1));

        // A single left click (false, one click) opens the game; the wait covers the round trip to
        // the server.
        click(list, game, false, 1);
        waitFor(() -> game.isOpen());
        // The menu's Open opens the proposal; a user of a low level has no Delete.
        click(list, proposal, true, 1);
        waitFor(() -> menu(v).isVisible());
        // For bob this entry is absent, so button returns null; the other entry pressed next opens
        // the proposal.
        assertNull(onEdt(() -> button(menu(v), -903340584)));
        onEdt(() -> {
            button(menu(v), -903340708).doClick();
            return null;
        });
        waitFor(() -> proposal.isOpen());
    }

    @Test
    void highLevelUsersHideShowSizesAndDatesAndDeleteAfterAConfirmation() throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        server.rooms.addGame(lobby, 7, "Evening", "bob", "carol", "bob");
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        View a = openRoom(alice, "Lobby");
        View b = openRoom(bob, "Lobby");
        waitFor(() -> items(a).size() == 1 && items(b).size() == 1);
        Item seen = items(b).get(0);

        // Alice acts through her menu while the checks read bob's copy of the same item, so every
        // change must reach another session through the server. The entry pressed first and last
        // toggles hidden on and then off again, and the two entries in between turn on size and
        // date display while hidden stays set.
        choose(a, items(a).get(0), -903340484);
        waitFor(() -> seen.isHidden());
        choose(a, items(a).get(0), -903340483);
        choose(a, items(a).get(0), -903340673);
        waitFor(() -> seen.isShowSize() && seen.isShowDate() && seen.isHidden());
        choose(a, items(a).get(0), -903340484);
        waitFor(() -> !seen.isHidden());

        choose(a, items(a).get(0), -903340584);
        // The confirmation is found by its exact text, built from the string table with the item's
        // kind and title.
        String question = StringTable.getFormattedArray(-903340636, new Object[] { "A group of games", "Evening" });
        waitFor(() -> dialog(question) != null);
        onEdt(() -> {
            // Answering with this button must leave the game in place; the sleep gives any
            // deletion time to arrive before the check that bob still has one row.
            button(dialog(question), 1436228510).doClick();
            return null;
        });
        Thread.sleep(300);
        assertEquals(1, items(b).size());
        choose(a, items(a).get(0), -903340584);
        waitFor(() -> dialog(question) != null);
        onEdt(() -> {
            // The other answer confirms, and the row goes from both sessions.
            button(dialog(question), 1436228521).doClick();
            return null;
        });
        waitFor(() -> items(a).isEmpty() && items(b).isEmpty());
    }

    @Test
    void aRestrictedGameAsksBeforeItOpens() throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        int id = server.rooms.addGame(lobby, 7, "Closed", "bob", "carol", "bob");
        // The flag value set here makes the item report isRestricted, which the wait below
        // confirms before the click.
        server.rooms.setFlags(id, 8);
        GameSession alice = logIn("alice", "secret");
        View v = openRoom(alice, "Lobby");
        waitFor(() -> items(v).size() == 1 && items(v).get(0).isRestricted());
        Item game = items(v).get(0);
        String question = StringTable.getString(-903340468);

        click(v.games.getList(), game, false, 1);
        waitFor(() -> dialog(question) != null);
        onEdt(() -> {
            button(dialog(question), 1436228510).doClick();
            return null;
        });
        Thread.sleep(300);
        // Declining leaves the game neither open nor in the middle of opening.
        assertFalse(game.isOpen() || game.isOpening());
        click(v.games.getList(), game, false, 1);
        waitFor(() -> dialog(question) != null);
        onEdt(() -> {
            button(dialog(question), 1436228521).doClick();
            return null;
        });
        waitFor(() -> game.isOpen());
    }

    @Test
    void sortOrdersFollowTheMenuAndAreKeptForTheNextList() throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        for (String[] players : new String[][] { { "carol", "dave" }, { "bob", "erin" }, { "dave", "bob" } }) {
            // The short sleep keeps the three additions apart in time; the first list shows them
            // in the order they were added.
            server.rooms.addGame(lobby, 7, "Game", "bob", players);
            Thread.sleep(20);
        }
        // Resetting this preference to 0 makes the first view start in arrival order, whatever an
        // earlier test chose.
        Preferences.set("v7Sc6C\\)0", 0);
        GameSession bob = logIn("bob", "secret");
        View v = openRoom(bob, "Lobby");
        waitFor(() -> items(v).size() == 3);
        List<String> arrival = List.of("carol vs. dave", "bob vs. erin", "dave vs. bob");
        assertEquals(arrival, titles(v));

        // Traced on the titles: the first entry gives A to Z (bob, carol, dave), the second Z to A
        // (dave, carol, bob), and after it the preference reads 3; the third entry brings back
        // arrival order.
        choose(v, items(v).get(0), -903340595);
        waitFor(() -> titles(v).equals(List.of("bob vs. erin", "carol vs. dave", "dave vs. bob")));
        choose(v, items(v).get(0), -903340591);
        waitFor(() -> titles(v).equals(List.of("dave vs. bob", "carol vs. dave", "bob vs. erin")));
        assertEquals(3, Preferences.get("v7Sc6C\\)0", 0));
        choose(v, items(v).get(0), -903340592);
        waitFor(() -> titles(v).equals(arrival));
        // Z to A is chosen last, so it is the order the reopened view has to start in.
        choose(v, items(v).get(0), -903340591);

        // The order chosen last is the one the room's next view starts in.
        onEdt(() -> {
            v.button.doClick();
            return null;
        });
        waitFor(() -> view(bob, "Lobby") == null);
        View again = openRoom(bob, "Lobby");
        waitFor(() -> titles(again).equals(List.of("dave vs. bob", "carol vs. dave", "bob vs. erin")));
    }

    @Test
    void anItemRemovedWhileItsMenuIsOpenLeavesTheMenuNothingToActOn() throws Exception {
        int lobby = server.rooms.addRoom("Lobby", 0);
        int id = server.rooms.addGame(lobby, 7, "Evening", "bob", "carol", "bob");
        GameSession alice = logIn("alice", "secret");
        View v = openRoom(alice, "Lobby");
        waitFor(() -> items(v).size() == 1);
        // The menu is open and its entry enabled before the removal; once the list has emptied,
        // none of the three entries checked may stay enabled.
        click(v.games.getList(), items(v).get(0), true, 1);
        waitFor(() -> menu(v).isVisible() && button(menu(v), -903340584).isEnabled());

        server.rooms.remove(id);
        waitFor(() -> items(v).isEmpty());
        assertFalse(onEdt(() -> button(menu(v), -903340708).isEnabled() || button(menu(v), -903340584).isEnabled()
            || button(menu(v), -903340484).isEnabled()));
    }
}
