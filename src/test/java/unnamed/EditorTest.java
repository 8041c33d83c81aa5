/*
 * Drives an editor frame opened on small records the tests build. It clicks menu items, tools,
 * board points and tree cells on the event thread, then checks the tree, board colours, labels,
 * status text, preferences and saved files that result. Menu items are found by their string-table
 * text. Dialogs that block the click that opens them are started with invokeLater, so the test
 * thread stays free to find and answer them. Node ids follow reading order, and several tests
 * reach nodes by these ids.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.igoweb.go.Rules;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's jobs on records the tests make, driven through the editor's frame. */
class EditorTest extends EditorTestBase {
    /**
     * In SGF coordinates a letter counts from 0, so ee is (4,4), ec is (4,2), cc is (2,2), dc is
     * (3,2) and gg is (6,6). Read in order, the nodes get ids 0 to 5: 2 is the white move at ec, 3
     * is the move named corner, and 5 is the move at gg.
     */
    static final String RECORD = "(;GM[1]SZ[9]GN[Small]PB[Lee]PW[Kim]C[start];B[ee];W[ec]"
        + "(;B[cc]N[corner];W[dc])(;B[gg]))";

    /**
     * The editor's tree view, found by searching the editor's components for its class.
     */
    TreeView treeView() {
        return find(editor, TreeView.class);
    }

    @Test
    void moveNumberSetsTheNumberOfTheNodeAndRefusesOtherText(@TempDir File dir) throws Exception {
        open(write(dir, "small.sgf", RECORD));
        item(1096335362).doClick();
        // Text that is not a number is answered with an ErrorDialog and changes nothing.
        answer("x");
        waitFor(() -> showing(ErrorDialog.class).size() == 1);
        item(1096335362).doClick();
        // A number is stored on the current node as property 26 with that int value, and the board
        // then reports it as its move number.
        answer("40");
        waitFor(() -> current().getProperty(26) != null && current().getProperty(26).getIntValue() == 40);
        assertEquals(40, (int) onEdt(() -> editor.getBoard().getMoveNumber()));
    }

    @Test
    void recordOpenedFromAFileShowsBoardTreeAndInformation(@TempDir File dir) throws Exception {
        // Opening through a file sets the frame title from the game name, shows the root's comment
        // in the editor's view, and also opens a GameInfoDialog.
        open(write(dir, "small.sgf", RECORD));
        assertEquals("Game Record: Small", frame.getTitle());
        assertEquals("start", ((JTextArea)editor.getView()).getText());
        HeaderLabel info = find(await(w -> w instanceof GameInfoDialog), HeaderLabel.class);
        assertNotNull(info);
        // One cell per node of RECORD gives six components.
        assertEquals(6, (int)onEdt(() -> treeView().getComponentCount()));

        GameNode corner = editor.getTreeHolder().getNode(3);
        NodeCell cell = onEdt(() -> treeView().getCell(corner));
        // A button-1 press and release on the cell of node 3 makes that node current.
        run(() -> {
            cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
            cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0,
                InputEvent.BUTTON1_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
        });
        assertSame(corner, current());
        // At node 3 the stone at cc (2,2) is colour 0 and the white stone at ec (4,2) is colour 1.
        // Three moves stand, so the status names move 3 with White to play.
        assertEquals(0, editor.getBoard().getColor(p(2, 2)));
        assertEquals(1, editor.getBoard().getColor(p(4, 2)));
        assertEquals("Move 3, White to play. Captures: Black 0, White 0.", editor.getStatusText());
    }

    @Test
    void newRecordTakesTheChoicesOfTheNewRecordWindow() throws Exception {
        NewGameWindow window = onEdt(() -> new NewGameWindow());
        // The first JSpinner sets the board to 13 lines. The spinner at index 3 of the same parent
        // is set to 3, and three colour-0 stones are then expected at (9,3), (3,9) and (9,9), with
        // colour 1 to move.
        run(() -> {
            JSpinner size = find(window, JSpinner.class);
            size.setValue(13);
            ((JSpinner)size.getParent().getComponent(3)).setValue(3);
            button(window, "OK").doClick();
        });
        // OK disposes the window, and its content then opens as a new record.
        assertFalse(window.isDisplayable());
        open(new SgfDocument(window.getContent()));
        assertEquals(13, editor.getBoard().size);
        for (Point2 stone : new Point2[] {p(9, 3), p(3, 9), p(9, 9)})
            assertEquals(0, editor.getBoard().getColor(stone));
        assertEquals(1, editor.getBoard().getToMove());

        NewGameWindow cancelled = onEdt(() -> new NewGameWindow());
        run(() -> button(cancelled, "Cancel").doClick());
        // Cancel leaves the window with no content.
        assertNull(cancelled.getContent());
    }

    @Test
    void theEightToolsEditTheRecord() throws Exception {
        open(new SgfDocument(new Delegate(new Rules(9))));
        // With the default tool, each click plays a move; the second one, by colour 1, becomes the
        // node white.
        click(2, 2);
        click(3, 3);
        GameNode white = current();
        assertEquals(1, white.getProperty(14).getColor());
        run(() -> editor.showNode(white.parent));
        // Clicking the same point again from the parent adds no node: the existing child becomes
        // current and the parent keeps one child.
        click(3, 3);
        assertSame(white, current());
        assertEquals(1, white.parent.getChildCount());
        run(() -> {
            // A click at pixel (1,1) of the board view is expected to record a move whose point is
            // Point2.NONE.
            BoardView board = editor.getBoardView();
            board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
        assertSame(Point2.NONE, current().getProperty(14).getPoint());

        // Tool 1 places stones without making a move: a plain click gives colour 0 and a shift
        // click gives colour 1.
        tool(1);
        click(5, 5);
        click(6, 6, InputEvent.SHIFT_MASK);
        assertEquals(0, editor.getBoard().getColor(p(5, 5)));
        assertEquals(1, editor.getBoard().getColor(p(6, 6)));

        // Tool 2 adds property 23 at the point, sets bit 0x80 of the board view's flags there and
        // switches the status text to a score.
        tool(2);
        click(2, 2);
        assertNotNull(current().findProperty(23, p(2, 2)));
        assertEquals(0x80, editor.getBoardView().getFlags(p(2, 2)) & 0x80);
        assertTrue(editor.getStatusText().startsWith("Score: "));

        // Tools 3, 4 and 5 add properties 20, 21 and 15 at (0,0), (0,1) and (0,2) in turn. A
        // second click at (0,2) with tool 5 removes its property again, so that tool toggles.
        int[] types = {20, 21, 15};
        for (int i = 0; i < 3; i++) {
            tool(3 + i);
            click(0, i);
            assertNotNull(current().findProperty(types[i], p(0, i)));
        }
        click(0, 2);
        assertNull(current().findProperty(15, p(0, 2)));

        // Tool 6 labels with letters: a plain click takes A, and a shift click opens a LabelDialog
        // whose typed text becomes the label.
        tool(6);
        click(1, 0);
        assertEquals("A", editor.getBoardView().getLabel(p(1, 0)));
        click(8, 8, InputEvent.SHIFT_MASK);
        LabelDialog dialog = (LabelDialog)await(w -> w instanceof LabelDialog);
        run(() -> {
            find(dialog, TextField.class).setText("Z");
            button(dialog, "OK").doClick();
        });
        assertEquals("Z", editor.getBoardView().getLabel(p(8, 8)));

        // Tool 7 labels with numbers, counting 1 then 2 across plain and shift clicks.
        tool(7);
        click(2, 0);
        click(3, 3, InputEvent.SHIFT_MASK);
        assertEquals("1", editor.getBoardView().getLabel(p(2, 0)));
        assertEquals("2", editor.getBoardView().getLabel(p(3, 3)));

        // A control click at (2,2), where the first move of this test stands, is expected to make
        // that move's node current again.
        click(2, 2, InputEvent.CTRL_MASK);
        assertSame(white.parent, current());
    }

    @Test
    void setupStoneThatWouldBeSuicideIsRefused() throws Exception {
        // White stones at ba (1,0) and ab (0,1) leave (0,0) no liberty. A colour-0 setup stone
        // there is therefore refused: the point stays at colour 2 and no property 17 is added.
        open(new SgfDocument(SgfReader.parse("(;SZ[9]AW[ba][ab])")));
        tool(1);
        click(0, 0);
        assertEquals(2, editor.getBoard().getColor(p(0, 0)));
        assertNull(current().findProperty(17, p(0, 0)));
    }

    @Test
    void setupStoneCapturesAGroupInAtari() throws Exception {
        // White's aa (0,0) and ba (1,0) have one liberty, at (0,1), because black holds ca (2,0)
        // and bb (1,1). A colour-0 setup stone at (0,1) takes both stones, leaving their points at
        // colour 2.
        open(new SgfDocument(SgfReader.parse("(;SZ[9]AW[aa][ba]AB[ca][bb])")));
        tool(1);
        click(0, 1);
        assertEquals(0, editor.getBoard().getColor(p(0, 1)));
        assertEquals(2, editor.getBoard().getColor(p(0, 0)));
        assertEquals(2, editor.getBoard().getColor(p(1, 0)));
    }

    @Test
    void letterToolTakesTheNextFreeLetter() throws Exception {
        // With labels A and C already placed, the letter tool fills the gap and takes B.
        open(new SgfDocument(SgfReader.parse("(;SZ[9]LB[aa:A][bb:C])")));
        tool(6);
        click(4, 4);
        assertEquals("B", editor.getBoardView().getLabel(p(4, 4)));
    }

    @Test
    void pasteOfACutNodeKeepsItsSubtree(@TempDir File dir) throws Exception {
        open(write(dir, "tree.sgf", RECORD));
        // Node 2 holds the two variations; cutting the first one leaves it with one child.
        GameNode move2 = editor.getTreeHolder().getNode(2);
        run(() -> editor.showNode(move2.getChild(0)));
        item(1096335311).doClick();
        assertEquals(1, move2.getChildCount());
        run(() -> editor.showNode(editor.getTreeHolder().root));
        // Pasting at the root adds the cut node as the root's second child, keeping its name and
        // its reply. (3,2) is the point of dc.
        item(1096335324).doClick();
        GameNode pasted = current().getChild(1);
        assertEquals("corner", pasted.getProperty(28).getText());
        assertEquals(1, pasted.getChildCount());
        assertEquals(p(3, 2), pasted.getChild(0).getProperty(14).getPoint());
    }

    /**
     * Sends a move, press and release at (x, y) on the event thread. Only the press carries the
     * popup flag, and any button other than button 1 is sent with the button-3 mask.
     */
    void press(java.awt.Component c, int x, int y, int button, boolean popup) throws Exception {
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_MASK : InputEvent.BUTTON3_MASK;
        run(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, popup, button));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, mask, x, y, 1, false, button));
        });
    }

    /** Starts the menu item's job, which opens a file chooser, and chooses the file in it. */
    void choose(JMenuItem item, File f) throws Exception {
        // The click is queued rather than waited for, so this thread stays free to find the
        // chooser the job opens and answer it.
        SwingUtilities.invokeLater(item::doClick);
        JFileChooser chooser = awaitComponent(JFileChooser.class);
        run(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
    }

    @Test
    void treeGoesToNodesCopiesThemMovesVariationsAndChangesLayout(@TempDir File dir) throws Exception {
        open(write(dir, "tree.sgf", RECORD));
        Delegate tree = editor.getTreeHolder();
        JPopupMenu popup = onEdt(() -> treeView().getPopup());
        // A popup-flagged right press on node 5's cell shows the tree's popup; its first item
        // makes that node current.
        press(onEdt(() -> treeView().getCell(tree.getNode(5))), 3, 3, MouseEvent.BUTTON3, true);
        assertTrue(popup.isVisible());
        run(() -> ((JMenuItem)popup.getComponent(0)).doClick());
        assertSame(tree.getNode(5), current());

        // The popup's second item puts node 3, with its one-child subtree, on the toolbar
        // clipboard as a NodeCopy.
        press(onEdt(() -> treeView().getCell(tree.getNode(3))), 3, 3, MouseEvent.BUTTON3, true);
        run(() -> ((JMenuItem)popup.getComponent(1)).doClick());
        NodeCopy copy = (NodeCopy)Toolbar.getClipboard().getContents();
        assertEquals("corner", copy.node.getProperty(28).getText());
        assertEquals(1, copy.node.getChildCount());

        // These two items move the current node's variation. Node 5 first becomes the first child
        // of node 2, then the second child again.
        item(1096335337).doClick();
        assertSame(tree.getNode(5), tree.getNode(2).getChild(0));
        item(1096335312).doClick();
        assertSame(tree.getNode(5), tree.getNode(2).getChild(1));

        // The button in the lower right corner of the tree's scroll pane cycles a layout mode kept
        // in Preferences.
        JButton layout = onEdt(() -> (JButton)((JScrollPane)SwingUtilities.getAncestorOfClass(
            JScrollPane.class, treeView())).getCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER));
        int mode = Preferences.get("Zu<BcY/d", 1);
        // Each click advances the stored mode by one, modulo 3; starting from 1, the clicks give
        // 2, 0, 1. In mode 2 the editor is expected to hold one component, and in the other modes
        // four.
        for (int i = 1; i <= 3; i++) {
            run(layout::doClick);
            assertEquals((mode + i) % 3, Preferences.get("Zu<BcY/d", -9));
            assertEquals((mode + i) % 3 == 2 ? 1 : 4, (int)onEdt(() -> editor.getComponentCount()));
        }
    }

    @Test
    void saveSaveAsAndClosingAskBeforeChangesAreLost(@TempDir File dir) throws Exception {
        File f = write(dir, "game.sgf", RECORD);
        open(f);
        // Save writes back to the same file, so the move at (6,2) appears there as B[gc].
        click(6, 2);
        run(() -> button(editor, "Save").doClick());
        assertTrue(Files.readString(f.toPath()).contains("B[gc]"));

        File copy = new File(dir, "copy.sgf");
        click(7, 7);
        // Save As runs through invokeLater because it waits on a file chooser. W[hh] is white's
        // move at (7,7), written to the chosen copy.
        SwingUtilities.invokeLater(() -> button(editor, "Save As").doClick());
        JFileChooser chooser = awaitComponent(JFileChooser.class);
        run(() -> {
            chooser.setSelectedFile(copy);
            chooser.approveSelection();
        });
        waitFor(() -> copy.exists() && Files.readString(copy.toPath()).contains("W[hh]"));

        // With an unsaved move at (0,0), closing asks a question. Cancel keeps the frame, and No
        // closes it without writing, so the copy never gets [aa].
        click(0, 0);
        String[] answers = {"Cancel", "No"};
        for (String answer : answers) {
            run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            MessageDialog ask = (MessageDialog)await(w -> w instanceof MessageDialog);
            run(() -> button(ask, answer).doClick());
        }
        waitFor(() -> !frame.isDisplayable());
        assertFalse(Files.readString(copy.toPath()).contains("[aa]"));

        open(copy);
        click(1, 1);
        run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        MessageDialog ask = (MessageDialog)await(w -> w instanceof MessageDialog);
        // Answering Yes saves before closing, so the move at (1,1) reaches the file as [bb].
        run(() -> button(ask, "Yes").doClick());
        waitFor(() -> !frame.isDisplayable());
        assertTrue(Files.readString(copy.toPath()).contains("[bb]"));
    }

    @Test
    void printLeavesAPageShowingTheBoard(@TempDir File dir) throws Exception {
        File page = new File(dir, "page.png");
        // The test expects the printed page to be written as an image to the file named by the
        // printer.file system property.
        System.setProperty("printer.file", page.getPath());
        open(write(dir, "game.sgf", RECORD));
        run(() -> editor.showNode(editor.getTreeHolder().getNode(2)));
        JMenuItem print = item(1096335326);
        // Printing opens a dialog with a default button; pressing that button prints.
        SwingUtilities.invokeLater(print::doClick);
        java.awt.Window dialog = await(w -> w instanceof javax.swing.JDialog
            && ((javax.swing.JDialog)w).getRootPane().getDefaultButton() != null);
        run(() -> ((javax.swing.JDialog)dialog).getRootPane().getDefaultButton().doClick());
        waitFor(() -> page.length() > 0);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(page);
        // A Letter page at 150 dpi; the board fills the imageable width from one inch in.
        double cell = 468.0 / 9 * 150 / 72, edge = 150;
        // At node 2, black stands at (4,4) and white at (4,2). Their centres fall at 150 + 4.5 ×
        // 108.3 ≈ 637 and 150 + 2.5 × 108.3 ≈ 420.
        int blackX = (int)(edge + 4.5 * cell), whiteY = (int)(edge + 2.5 * cell);
        // The mask drops alpha: black's centre pixel must be pure black and white's pure white.
        assertEquals(0, image.getRGB(blackX, blackX) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(blackX, whiteY) & 0xffffff);
    }

    @Test
    void importAddsTheVariationsOfAnotherFileUnderTheRoot(@TempDir File dir) throws Exception {
        open(write(dir, "main.sgf", "(;SZ[9];B[ee])"));
        GameNode root = editor.getTreeHolder().root;
        // A same-size file adds its two variations under the root, giving three children. dd (3,3)
        // is the reply in the first imported line.
        choose(item(1096335339), write(dir, "same.sgf", "(;SZ[9](;B[cc];W[dd])(;B[gg]))"));
        waitFor(() -> root.getChildCount() == 3);
        assertEquals(p(3, 3), root.getChild(1).getChild(0).getProperty(14).getPoint());

        // A root that itself holds a setup stone and B[aa] is added as one child carrying that
        // move at (0,0). Going to its child shows colour 0 at (0,0) and colour 1 at (1,1).
        choose(item(1096335339), write(dir, "moves.sgf", "(;SZ[9]AB[ca]B[aa];W[bb])"));
        waitFor(() -> root.getChildCount() == 4);
        GameNode added = root.getChild(3);
        assertEquals(p(0, 0), added.getProperty(14).getPoint());
        run(() -> editor.showNode(added.getChild(0)));
        assertEquals(0, editor.getBoard().getColor(p(0, 0)));
        assertEquals(1, editor.getBoard().getColor(p(1, 1)));

        // A 13-line file does not fit the 9-line record: an ErrorDialog shows and the root keeps
        // its four children.
        choose(item(1096335339), write(dir, "big.sgf", "(;SZ[13];B[aa])"));
        assertNotNull(await(w -> w instanceof ErrorDialog));
        assertEquals(4, root.getChildCount());
    }

    @Test
    void nodePickerGoesToANamedNode(@TempDir File dir) throws Exception {
        open(write(dir, "game.sgf", RECORD));
        // The window's TextField is given "start" and posted; the root, current at this point, is
        // then expected to hold that text in property 28.
        item(1096335346).doClick();
        NodePopupWindow window = (NodePopupWindow)await(w -> w instanceof NodePopupWindow);
        run(() -> {
            TextField name = find(window, TextField.class);
            name.setText("start");
            name.postActionEvent();
        });
        assertEquals("start", editor.getTreeHolder().root.getProperty(28).getText());

        // The picker is expected to list two entries. Pressing the first row makes node 3, the one
        // named corner, current.
        item(1096335319).doClick();
        ItemPickerDialog picker = (ItemPickerDialog)await(w -> w instanceof ItemPickerDialog);
        javax.swing.JList list = find(picker, javax.swing.JList.class);
        assertEquals(2, list.getModel().getSize());
        Rectangle row = onEdt(() -> list.getCellBounds(0, 0));
        press(list, row.x + 2, row.y + 2, MouseEvent.BUTTON1, false);
        assertSame(editor.getTreeHolder().getNode(3), current());
    }

    @Test
    void zoomAndOptionMenusAndTheHelpButton() throws Exception {
        open(new SgfDocument(new Delegate(new Rules(9))));
        int width = onEdt(() -> editor.getBoardView().getPreferredSize().width);
        // 150% is stored under editor.zoom and widens the board view's preferred size; 100% then
        // restores the zoom for the later steps.
        item("150%").doClick();
        assertEquals(150, Preferences.get("editor.zoom", 0));
        assertTrue((int)onEdt(() -> editor.getBoardView().getPreferredSize().width) > width);
        item("100%").doClick();

        // Each click on this item flips the preference under ToolButton.lastMoveMarkKey; the
        // second click puts it back.
        JMenuItem lastMove = item(1096335347);
        boolean shown = lastMove.isSelected();
        lastMove.doClick();
        assertEquals(!shown, Preferences.get(ToolButton.lastMoveMarkKey, shown));
        lastMove.doClick();

        // The button found by this string-table text opens a window holding a JEditorPane.
        run(() -> button(editor, StringTable.getString(1436228516)).doClick());
        assertNotNull(await(w -> find(w, javax.swing.JEditorPane.class) != null));
    }
}
