/*
 * Drives two clients through live games; most tests start one with startGame, passing a game kind
 * number and a Games.Node of settings, and take s[0]'s panel as white and s[1]'s as black. One
 * client acts through its panel's buttons and menu entries, which are looked up by the text of a
 * StringTable id. The test then polls with waitFor until the windows show the result, because each
 * action passes through the server before the other side changes. Component reads and clicks go
 * through onEdt. ClockPanel's warning settings are static and outlive a test, so the test that
 * changes them sets them back in a finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import server.Games;

/** What a game window offers besides moves, between two clients on the stand-in server. */
class LiveGameTest extends ClientTestBase {
    /**
     * Black's stone at 2,2 reads 0 on white's board. The undo request is made twice from black's
     * menu. Its dialog, found by the text formatted with bob's name, is answered first with one
     * button and then with the other.
     */
    @Test
    void anUndoAskedForAndAllowedTakesTheLastMoveFromBothBoards() throws Exception {
        GameSession[] s = startGame(4, new Games.Node());
        GamePanel white = panel(s[0]), black = panel(s[1]);
        play(black, 2, 2);
        waitFor(() -> white.getBoard().getColor(Point2.of(2, 2)) == 0);
        String asks = StringTable.getFormattedValue(-903340578, "bob");
        // bob asks; his own consent counts for nothing, and alice says No: the move stays.
        click(item(black, -903340561));
        onEdt(() -> {
            black.getGame().acceptUndo();
            return null;
        });
        // The dialog shows only after the request has passed through the server, so it is polled
        // for rather than looked up at once.
        waitFor(() -> dialog(asks) != null);
        click(button(dialog(asks), 1436228522));
        // The second request's dialog is awaited before the boards are read, so the check below
        // sees the state after the refusal and before any answer.
        click(item(black, -903340561));
        waitFor(() -> dialog(asks) != null);
        for (GamePanel p : new GamePanel[] { white, black })
            assertEquals(0, onEdt(() -> p.getBoard().getColor(Point2.of(2, 2))));
        // Asked again and allowed: the move goes from both boards, and black is to play again.
        click(button(dialog(asks), 1436228518));
        // The undo must rewind more than the board. On each client the point leaves 0 for 2, the
        // move number falls to 0, and the tree holder's current node is the root again.
        for (GamePanel p : new GamePanel[] { white, black })
            waitFor(() -> p.getBoard().getColor(Point2.of(2, 2)) == 2 && p.getGame().getMoveNumber() == 0
                && p.getTreeHolder().getCurrentNode() == p.getTreeHolder().root);
        // Black plays again. Had the turn stayed with white, this stone would not reach white's
        // board and the wait would fail after its ten seconds.
        play(black, 3, 3);
        waitFor(() -> white.getBoard().getColor(Point2.of(3, 3)) == 0);
    }

    /**
     * The resignation goes through a confirmation dialog. Only after its button is pressed do both
     * clients show the result message and report the same result code.
     */
    @Test
    void resigningAfterTheConfirmationEndsTheGameForBothWithTheResult() throws Exception {
        GameSession[] s = startGame(4, new Games.Node());
        GamePanel white = panel(s[0]);
        click(button(white, -903340623));
        String question = StringTable.getString(-903340622);
        waitFor(() -> dialog(question) != null);
        click(button(dialog(question), -903340655));
        String result = StringTable.getFormattedArray(2031923654, new Object[] { "bob (Black)", "alice (White)" });
        // Both clients run in this JVM, so showing() sees the windows of each; a count of 2 means
        // one result message per client, matched on its whole text.
        waitFor(() -> showing(MessageDialog.class).stream().filter(d -> text(d).equals(result)).count() == 2);
        for (GameSession p : s)
            assertEquals(16384, onEdt(() -> panel(p).getGame().getResult()));
    }

    /**
     * Black walls column 3, white column 4, and black's stone at 7,7 is left in white's area. The
     * estimate counts it as it stands; after two passes black marks it dead, both press Done, and
     * the game ends with white ahead by 36 points, a captured stone and komi against 27.
     */
    @Test
    void afterTwoPassesTheDeadStonesMarkedAreCountedAndTheResultShown() throws Exception {
        GameSession[] s = startGame(7, new Games.Node());
        GamePanel white = panel(s[0]), black = panel(s[1]);
        // Nine rows give black the stones of column 3 and white those of column 4. move() waits on
        // the other board after each stone, so the turns stay strictly black, then white.
        for (int y = 0; y < 9; y++) {
            move(black, white, 3, y);
            move(white, black, 4, y);
        }
        move(black, white, 7, 7);
        // While 7,7 stands, black's 27.0 comes from columns 0 to 2, 3 × 9 points, and white's
        // columns 5 to 8 add nothing, which leaves white only the 6.5 komi.
        click(button(black, -1337055794));
        waitFor(() -> showing(InfoDialog.class).size() == 1);
        assertTrue(labels(showing(InfoDialog.class).get(0)).containsAll(java.util.List.of("6.5 (White)", "27.0 (Black)")));
        // The done button acts as the pass here. Each side's press is awaited until that side's
        // game has left PLAY before the other side presses.
        for (GamePanel p : new GamePanel[] { white, black }) {
            onEdt(() -> {
                p.getBoardView().doneButton.doClick();
                return null;
            });
            waitFor(() -> p.getGame().getMode() != ViewMode.PLAY);
        }
        // The stone is marked only after both games are in SCORE and their boards are scoring.
        for (GamePanel p : new GamePanel[] { white, black })
            waitFor(() -> p.getGame().getMode() == ViewMode.SCORE && p.getBoard().isScoring());
        // In scoring, a press on black's stone marks it dead instead of placing a stone.
        play(black, 7, 7);
        // White's new total is 43.5: 36 for columns 5 to 8 with 7,7 now counted, 1 for the
        // captured stone and 6.5 komi. The wait reads white's board, so the marking has crossed
        // the server. Bit 0x80 of the view's flags at 7,7 is awaited too.
        waitFor(() -> white.getBoard().getScore(1) == 43.5 && (white.getBoardView().getFlags(Point2.of(7, 7)) & 0x80) != 0);
        // Both players press Done, black first, to accept the marked count.
        for (GamePanel p : new GamePanel[] { black, white })
            click(p.getBoardView().doneButton);
        // The margin 16.5 is 43.5 − 27.0. The breakdown's first arguments are the traced 43.5, 36
        // and 1, with 6.5 sixth.
        String margin = StringTable.getFormattedArray(-903340610, new Object[] { "alice (White)", 16.5f, 2 });
        String breakdown = StringTable.getFormattedArray(2031923677, new Object[] { 43.5f, 36f, 1f, 0f, 0f, 6.5f, 0f, 0f, 1f });
        for (GamePanel p : new GamePanel[] { white, black }) {
            waitFor(() -> p.getGame().isOver() && showing(MessageDialog.class).stream().anyMatch(
                d -> text(d).contains(margin) && text(d).contains(breakdown)));
            // Once the game is over, both clients hold the same result code.
            assertEquals(-33, onEdt(() -> p.getGame().getResult()));
            // Player panel 1 is white's and panel 0 is black's, so each shows its own side's final
            // score.
            assertTrue(labels(p.getPlayerPanel(1).asComponent()).contains("43.5"));
            assertTrue(labels(p.getPlayerPanel(0).asComponent()).contains("27.0"));
        }
    }

    @Test
    void oneAndFiveMinutesGoOnTheOpponentsClock() throws Exception {
        // Only the time system is set; the other node settings keep their defaults.
        Games.Node node = new Games.Node();
        node.timeSystem = 1;
        GameSession[] s = startGame(7, node);
        GamePanel white = panel(s[0]), black = panel(s[1]);
        // The clock is fetched once from black's window, where panel 0 is black's. The time white
        // adds must therefore reach the opponent's client to pass the waits.
        GameClock clock = onEdt(() -> black.getPlayerPanel(0).getClockLabel());
        click(item(white, -903340814));
        // Each wait follows its own entry, so the first threshold is passed before the second
        // entry is clicked.
        waitFor(() -> clock.getTimeLeft(0) > 600000);
        click(item(white, -903340813));
        waitFor(() -> clock.getTimeLeft(0) > 900000);
    }

    /**
     * A teaching game that alice owns: the players set in the Players dialog, the editor role
     * taken, given and returned, a node copied and pasted as a new line, the game locked, and a
     * privilege granted.
     */
    @Test
    void theOwnerSetsThePlayersAndTheEditorLocksTheGameAndGrantsPrivileges() throws Exception {
        GameSession[] s = startGame(8, new Games.Node());
        GamePanel alice = panel(s[0]), bob = panel(s[1]);
        // Both fields empty: the server refuses the name, and alice keeps the game.
        players(alice, "", "");
        // The server's refusal comes back as a single error dialog.
        waitFor(() -> showing(ErrorDialog.class).size() == 1);
        // The name is typed as Carol and awaited as carol in bob's game, so the stored name is
        // lower case.
        players(alice, "Carol", "bob");
        waitFor(() -> "carol".equals(bob.getGame().getPlayer(MoveKind.primaryA).name));
        // Both windows' white panels name carol, as a panel made for her does.
        for (GamePanel p : new GamePanel[] { alice, bob })
            waitFor(() -> Arrays.equals(name(p.getPlayerPanel(1)), name(new ClockPanel(1, p.getBoard(),
                p.getPlayerPanel(1).getClockLabel(), p.getGame().getPlayer(MoveKind.primaryA).getNameWithRank(Messages.getInstance())))));
        // Bob's stone at 2,2 gives the tree a node to copy.
        move(bob, alice, 2, 2);

        // Alice takes the editor role; bob's game must know that someone holds EDIT before she
        // acts as editor.
        click(item(alice, -903340587));
        waitFor(() -> alice.getGame().getMode() == ViewMode.EDIT && bob.getGame().getUserInMode(ViewMode.EDIT) != null);
        // The node is copied while the 2,2 move is current. Alice then goes to the root, and bob's
        // view following her shows that the editor's position is shared.
        click(item(alice, -451068467));
        onEdt(() -> {
            alice.showNode(alice.getTreeHolder().root);
            return null;
        });
        waitFor(() -> bob.getTreeHolder().getCurrentNode() == bob.getTreeHolder().root);
        // Pasting at the root adds a second line: the root gets a second child whose property 14
        // holds the point 2,2.
        click(item(alice, 1096335324));
        waitFor(() -> bob.getGame().getTree().root.getChildCount() == 2);
        assertEquals(Point2.of(2, 2), onEdt(() -> bob.getGame().getTree().root.getChild(1).getProperty(14).getPoint()));

        // The entry formatted with bob's name hands him the editor role, while alice stays OWNER.
        click(item(alice, -903340716, "bob"));
        waitFor(() -> bob.getGame().getMode() == ViewMode.EDIT && alice.getGame().getMode() == ViewMode.OWNER);
        // bob, the editor, gives control on with his own entry.
        click(item(bob, -903340716, "alice"));
        // Bob's entry formatted with alice's name gives the role back.
        waitFor(() -> alice.getGame().getMode() == ViewMode.EDIT && bob.getGame().getMode() != ViewMode.EDIT);
        // Once the role is released, no user holds EDIT and bob has no mode.
        click(item(alice, -903340619));
        waitFor(() -> bob.getGame().getUserInMode(ViewMode.EDIT) == null && bob.getGame().getMode() == null);

        // The notice must reach both chat panels, each found in its own window.
        click(item(alice, -903340514));
        for (GamePanel p : new GamePanel[] { alice, bob }) {
            ChatPanel chat = onEdt(() -> find(p, ChatPanel.class));
            waitFor(() -> chat(chat).contains(StringTable.getString(711957009)));
        }
        // The users list sits in alice's BranchPanel. Its element 1 is clicked with the true flag,
        // and the entry is then sought among showing menu items, so that click must have raised a
        // menu.
        javax.swing.JList users = onEdt(() -> find(find(alice, BranchPanel.class), javax.swing.JList.class));
        click(users, onEdt(() -> users.getModel().getElementAt(1)), true, 1);
        click(onEdt(() -> {
            for (JMenuItem m : findAll(alice.getRootPane(), JMenuItem.class, new ArrayList<>()))
                if (m.isShowing() && m.getText().equals(StringTable.getString(-903340817)))
                    return m;
            return null;
        }));
        // Bob's window shows the message built from alice's name.
        waitFor(() -> showing(MessageDialog.class).stream().anyMatch(d -> text(d).equals("alice gave you privileges in this game.")));
    }

    /**
     * A private game: Ctrl-click types the point into the chat; after it is counted alice saves
     * it, exports it to an editor, opens its properties, and resets it to be counted again; To
     * Front brings her main window forward.
     */
    @Test
    void theGameMenuSetsTheClocksWarnings() throws Exception {
        GameSession[] s = startGame(4, new Games.Node());
        GamePanel white = panel(s[0]);
        // ClockPanel's flags and thresholds are static and outlive this test, so the finally block
        // sets them back even when an assertion fails.
        try {
            click(item(white, -903340437));
            click(item(white, -903340436));
            // After the two entries, the flags read 2.
            assertEquals(2, ClockPanel.getFlags());
            click(item(white, -903340435));
            // answer() types into the question that the entry opens; text that is not a number
            // brings up one error dialog.
            answer("soon");
            waitFor(() -> showing(ErrorDialog.class).size() == 1);
            click(item(white, -903340435));
            answer("30");
            // Only threshold 2 takes the 30; threshold 1 stays at 60.
            waitFor(() -> ClockPanel.getThreshold(2) == 30);
            assertEquals(60, ClockPanel.getThreshold(1));
        } finally {
            ClockPanel.setFlags(1);
            ClockPanel.setThreshold(2, 10);
        }
    }

    /** Sets the players through Players... in the game's menu. */
    static void players(GamePanel p, String white, String black) throws Exception {
        // Fields are taken in depth-first order, the first for white and the second for black. The
        // button of id 1436228518 is the same one Gui.answer presses.
        click(item(p, -809883781));
        waitFor(() -> showing(SettingsDialog.class).size() == 1);
        onEdt(() -> {
            SettingsDialog d = showing(SettingsDialog.class).get(0);
            java.util.List<javax.swing.JTextField> fields = findAll(d, javax.swing.JTextField.class, new ArrayList<>());
            fields.get(0).setText(white);
            fields.get(1).setText(black);
            button(d, 1436228518).doClick();
            return null;
        });
    }

    /** The pixels of the name a player panel shows. */
    static int[] name(InfoPanel p) {
        // getRGB with the image's width as scan size returns width × height ints row by row. Two
        // names therefore compare equal with Arrays.equals only if they are drawn identically and
        // are the same size.
        BufferedImage image = (BufferedImage) find(p.asComponent(), ImagePanel.class).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** alice, the editor of her teaching game, marks bob's stone dead: both windows' panels show her count. */
    @Test
    void theCountOfTheEditorsScoreToolShowsInEveryPlayerPanel() throws Exception {
        GameSession[] s = startGame(8, new Games.Node());
        GamePanel alice = panel(s[0]), bob = panel(s[1]);
        move(bob, alice, 2, 2);
        click(item(alice, -903340587));
        waitFor(() -> alice.getGame().getMode() == ViewMode.EDIT);
        // With the editor's tool of that id chosen, a press on bob's stone marks it and raises
        // white's score above 0.
        click(item(alice, 1639062483));
        play(alice, 2, 2);
        waitFor(() -> alice.getBoard().getScore(1) > 0);
        // The score is formatted with ClockPanel.NUMBER_FORMAT so that the text matches what the
        // player panels show.
        String white = ClockPanel.NUMBER_FORMAT.format(onEdt(() -> alice.getBoard().getScore(1)));
        // Both windows' white panels must show it, bob's included, though only alice marked the
        // stone.
        for (GamePanel p : new GamePanel[] { alice, bob })
            waitFor(() -> labels(p.getPlayerPanel(1).asComponent()).contains(white));
    }

    @Test
    void theGameMenuSavesExportsShowsThePropertiesAndResetsTheCount() throws Exception {
        Games.Node node = new Games.Node();
        node.flags = 1;
        GameSession[] s = startGame(4, node);
        GamePanel white = panel(s[0]), black = panel(s[1]);
        move(black, white, 2, 2);
        move(white, black, 3, 3);
        // With Ctrl held, the press types the point's text and a space into the chat input instead
        // of playing; 2,2 already holds black's stone.
        play(white, 2, 2, java.awt.event.InputEvent.CTRL_MASK);
        assertEquals(Point2.of(2, 2).toText(9) + " ", onEdt(() -> find(white, ChatInput.class).getText()));
        // Done is pressed four times in turn: black, white, black, white. Each press waits for the
        // presser to have a mode, then for it to be scoring or to have no mode.
        for (GamePanel p : new GamePanel[] { black, white, black, white }) {
            waitFor(() -> p.getGame().getMode() != null);
            click(p.getBoardView().doneButton);
            waitFor(() -> p.getGame().getMode() == null || p.getGame().getMode() == ViewMode.SCORE);
        }
        waitFor(() -> white.getGame().isOver() && black.getGame().isOver());
        assertEquals(-13, onEdt(() -> white.getGame().getResult()));

        java.io.File f = new java.io.File(dir.toFile(), "game.sgf");
        JMenuItem save = item(white, -903340612);
        // The save entry is clicked from its own thread. Through onEdt, the click would not return
        // while the modal file chooser stays open, and the test could not reach the chooser.
        new Thread(() -> save.doClick()).start();
        waitFor(() -> showing(javax.swing.JDialog.class).stream().anyMatch(d -> find(d, javax.swing.JFileChooser.class) != null));
        onEdt(() -> {
            for (javax.swing.JDialog d : showing(javax.swing.JDialog.class))
                if (find(d, javax.swing.JFileChooser.class) != null) {
                    find(d, javax.swing.JFileChooser.class).setSelectedFile(f);
                    find(d, javax.swing.JFileChooser.class).approveSelection();
                }
            return null;
        });
        // The file is polled for content because it is written only after the chooser approves the
        // selection.
        waitFor(() -> f.length() > 0);
        String record = java.nio.file.Files.readString(f.toPath());
        // SGF writes a point as two letters counted from a, so 2,2 is cc and 3,3 is dd.
        assertTrue(record.contains(";B[cc]") && record.contains(";W[dd]") && record.contains("PW[alice]"), record);

        click(item(white, -903340570));
        // The export opens a GameFrame holding an EditorWindow. The root's first child's first
        // child, the second move, must carry property 14.
        waitFor(() -> showing(GameFrame.class).stream().anyMatch(w -> find(w, EditorWindow.class) != null
            && find(w, EditorWindow.class).getTreeHolder().root.getChild(0).getChild(0).getProperty(14) != null));
        click(item(white, -903340704));
        waitFor(() -> showing(PropertiesDialog.class).size() == 1);

        // The reset entry reopens the count: both games must be unfinished and back in SCORE.
        click(item(white, -903340757));
        for (GamePanel p : new GamePanel[] { white, black })
            waitFor(() -> !p.getGame().isOver() && p.getGame().getMode() == ViewMode.SCORE);

        click(button(white, -903340783));
    }

    /**
     * alice plays bob and carol: a tab each, lit while it is her move, the auto-select box kept
     * in the preferences. The window refuses to close while carol's game goes on without her;
     * once alice resigns it, closing ends the other game (she leaves it) and the window.
     */
    @Test
    void theGamesWindowHasATabPerGameLitOnTheUsersMoveAndClosesOnlyWhenTheyCanEnd() throws Exception {
        GameSession[] s = startGame(4, new Games.Node());
        Games.Node node = new Games.Node();
        node.size = 9;
        // lobby here names a field; the local View declared on the next line is in scope only from
        // its own declaration on.
        server.games.addGame(lobby, 4, "alice", "carol", node);
        View lobby = view(s[0], "Lobby");
        waitFor(() -> items(lobby).size() == 2);
        // Clicking carol's entry in the list opens her game as a second tab beside bob's in the
        // same window.
        click(lobby.games.getList(), items(lobby).get(1), false, 1);
        waitFor(() -> showing(GameTabsWindow.class).stream().anyMatch(w -> find(w, javax.swing.JTabbedPane.class).getTabCount() == 2));
        GameTabsWindow tabsWindow = onEdt(() -> (GameTabsWindow) javax.swing.SwingUtilities.getWindowAncestor(panel(s[0])));
        javax.swing.JTabbedPane tabs = onEdt(() -> find(tabsWindow, javax.swing.JTabbedPane.class));
        assertEquals(java.util.List.of("bob", "carol"), onEdt(() -> java.util.List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
        java.awt.Color lit = javax.swing.UIManager.getColor("org.igoweb.selTextBg");
        // Before bob's first move, tab 0 is not lit.
        assertTrue(onEdt(() -> !lit.equals(tabs.getBackgroundAt(0))));
        move(panel(s[1]), panel(s[0]), 4, 4);
        // After bob's move, only tab 0, where alice is to play, takes the lit color.
        waitFor(() -> lit.equals(tabs.getBackgroundAt(0)) && !lit.equals(tabs.getBackgroundAt(1)));
        // Ticking this box is what the final Preferences check reads back.
        click(find(tabsWindow, javax.swing.JCheckBox.class));

        // Closing is refused while carol's game goes on: an error dialog shows and both tabs stay.
        closeWindow(tabsWindow);
        waitFor(() -> showing(ErrorDialog.class).size() == 1);
        assertEquals(2, onEdt(() -> tabs.getTabCount()));
        GamePanel carols = onEdt(() -> (GamePanel) tabs.getComponentAt(1));
        // Alice resigns carol's game with the same button and confirmation as in the resignation
        // test.
        click(button(carols, -903340623));
        waitFor(() -> dialog(StringTable.getString(-903340622)) != null);
        click(button(dialog(StringTable.getString(-903340622)), -903340655));
        waitFor(() -> carols.getGame().isOver());
        closeWindow(tabsWindow);
        // The second close drops the finished tab and shows a dialog, which is answered with the
        // button of that id.
        waitFor(() -> tabs.getTabCount() == 1 && dialog(StringTable.getString(-903340741)) != null);
        click(button(dialog(StringTable.getString(-903340741)), -903340654));
        // White owns a free game: leaving it, she is asked whether to end it; No leaves it as it is.
        waitFor(() -> dialog(StringTable.getString(-903340534)) != null);
        click(button(dialog(StringTable.getString(-903340534)), 1436228522));
        // The window ends up disposed, not merely hidden.
        waitFor(() -> !tabsWindow.isDisplayable());
        assertTrue(Preferences.get("ng,<[MI{", false));
    }

    /**
     * A WINDOW_CLOSING event is what the window's close box sends. Unlike dispose(), it lets the
     * window's own closing logic decide, and that logic may refuse.
     */
    static void closeWindow(java.awt.Window w) throws Exception {
        onEdt(() -> {
            w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
    }

    @Test
    void theCountdownBeforeARankedGameCountsToZeroAndThenBlacksClockRuns() throws Exception {
        Games.Node node = new Games.Node();
        node.countdown = 2500;
        GameSession[] s = startGame(7, node);
        // There is one countdown dialog per client, and black's clock is not running while they
        // show.
        waitFor(() -> showing(CountdownDialog.class).size() == 2);
        GameClock clock = onEdt(() -> panel(s[0]).getPlayerPanel(0).getClockLabel());
        assertTrue(onEdt(() -> !clock.isRunning()));
        waitFor(() -> showing(CountdownDialog.class).isEmpty() && clock.isRunning());
    }

    @Test
    void anAnnouncementWrittenUnderTheUsersNameReachesEveryone() throws Exception {
        // Two sessions are logged in without a game; the entry sits in alice's frame menu bar.
        GameSession alice = logIn("alice", "secret");
        GameSession bob = logIn("bob", "secret");
        click(item(alice.getWindow().getJMenuBar(), -903340802));
        waitFor(() -> showing(NameInputDialog.class).size() == 1);
        onEdt(() -> {
            NameInputDialog d = showing(NameInputDialog.class).get(0);
            // The dialog opens with the user's name and a colon already typed.
            assertEquals("alice: ", find(d, TextField.class).getText());
            find(d, TextField.class).setText("alice: Lecture at nine.");
            button(d, 1436228518).doClick();
            return null;
        });
        // Each client shows the text once, so the count is 2.
        waitFor(() -> showing(MessageDialog.class).stream().filter(d -> text(d).equals("alice: Lecture at nine.")).count() == 2);
    }

    /** Plays at the point and waits until the other board shows it. */
    static void move(GamePanel p, GamePanel other, int x, int y) throws Exception {
        // The colour is read before playing, and the wait on the other board keeps moves in order.
        // If it is not p's turn, the wait fails after ten seconds.
        int colour = onEdt(() -> p.getGame().getMyRole().color);
        play(p, x, y);
        waitFor(() -> other.getBoard().getColor(Point2.of(x, y)) == colour);
    }

    static void click(AbstractButton b) throws Exception {
        onEdt(() -> {
            // If the click shows a modal dialog, this call is held until that dialog closes.
            b.doClick();
            return null;
        });
    }

    /**
     * The menu entry with the text of the id (formatted with the argument; a tool's up to its "|")
     * in the container's menus.
     */
    static JMenuItem item(Container c, int id, Object... arg) throws Exception {
        // Only the first argument is formatted in. split keeps the text before the first bar, or
        // all of it when there is none, so an entry text such as Name|tip matches as Name.
        String text = (arg.length == 0 ? StringTable.getString(id) : StringTable.getFormattedValue(id, arg[0])).split("\\|")[0];
        return onEdt(() -> {
            // Only menus under c are searched. Separators give null items, hence the null check.
            for (JMenu m : findAll(c, JMenu.class, new ArrayList<>()))
                for (int i = 0; i < m.getItemCount(); i++)
                    if (m.getItem(i) != null && text.equals(m.getItem(i).getText()))
                        return m.getItem(i);
            return null;
        });
    }

    /** The text of a message dialog. */
    static String text(MessageDialog d) {
        Object m = find(d, JOptionPane.class).getMessage();
        // The message may be a JLabel or another object; anything else is turned into text with
        // String.valueOf.
        return m instanceof JLabel ? ((JLabel) m).getText() : String.valueOf(m);
    }

    static java.util.List<String> labels(java.awt.Component c) throws Exception {
        return onEdt(() -> {
            // The list holds the texts of all labels under c, nested ones included, in depth-first
            // order; callers test only for membership.
            java.util.List<String> texts = new ArrayList<>();
            for (JLabel l : findAll((Container) c, JLabel.class, new ArrayList<>()))
                texts.add(l.getText());
            return texts;
        });
    }
}
