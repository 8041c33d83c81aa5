package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.igoweb.go.Rules;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's jobs on records the tests make, driven through the editor's frame. */
class EditorTest extends EditorTestBase {
    static final String RECORD = "(;GM[1]SZ[9]GN[Small]PB[Lee]PW[Kim]C[start];B[ee];W[ec]"
        + "(;B[cc]N[corner];W[dc])(;B[gg]))";

    TreeView treeView() {
        return find(editor, TreeView.class);
    }

    @Test
    void recordOpenedFromAFileShowsBoardTreeAndInformation(@TempDir File dir) throws Exception {
        open(write(dir, "small.sgf", RECORD));
        assertEquals("Game Record: Small", frame.getTitle());
        assertEquals("start", ((JTextArea)editor.getView()).getText());
        HeaderLabel info = find(await(w -> w instanceof MessageDialog2), HeaderLabel.class);
        assertNotNull(info);
        assertEquals(6, (int)edt(() -> treeView().getComponentCount()));

        GameNode corner = editor.getTreeHolder().getNode(3);
        NodeCell cell = edt(() -> treeView().getCell(corner));
        run(() -> {
            cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
            cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0,
                InputEvent.BUTTON1_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
        });
        assertSame(corner, current());
        assertEquals(0, editor.getBoard().getColor(p(2, 2)));
        assertEquals(1, editor.getBoard().getColor(p(4, 2)));
        assertEquals("Move 3, White to play. Captures: Black 0, White 0.", editor.getStatusText());
    }

    @Test
    void newRecordTakesTheChoicesOfTheNewRecordWindow() throws Exception {
        NewGameWindow window = edt(() -> new NewGameWindow());
        run(() -> {
            JSpinner size = find(window, JSpinner.class);
            size.setValue(13);
            ((JSpinner)size.getParent().getComponent(3)).setValue(3);
            button(window, "OK").doClick();
        });
        assertFalse(window.isDisplayable());
        open(new SgfDocument(window.getContent()));
        assertEquals(13, editor.getBoard().size);
        for (Point2 stone : new Point2[] {p(9, 3), p(3, 9), p(9, 9)})
            assertEquals(0, editor.getBoard().getColor(stone));
        assertEquals(1, editor.getBoard().getToMove());

        NewGameWindow cancelled = edt(() -> new NewGameWindow());
        run(() -> button(cancelled, "Cancel").doClick());
        assertNull(cancelled.getContent());
    }

    @Test
    void theEightToolsEditTheRecord() throws Exception {
        open(new SgfDocument(new Delegate(new Rules(9))));
        click(2, 2);
        click(3, 3);
        GameNode white = current();
        assertEquals(1, white.getProperty(14).getColor());
        run(() -> editor.showNode(white.parent));
        click(3, 3);
        assertSame(white, current());
        assertEquals(1, white.parent.getChildCount());
        run(() -> {
            BoardView board = editor.getBoardView();
            board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
        assertSame(Point2.NONE, current().getProperty(14).getPoint());

        tool(1);
        click(5, 5);
        click(6, 6, InputEvent.SHIFT_MASK);
        assertEquals(0, editor.getBoard().getColor(p(5, 5)));
        assertEquals(1, editor.getBoard().getColor(p(6, 6)));

        tool(2);
        click(2, 2);
        assertNotNull(current().findProperty(23, p(2, 2)));
        assertEquals(0x80, editor.getBoardView().getFlags(p(2, 2)) & 0x80);

        int[] types = {20, 21, 15};
        for (int i = 0; i < 3; i++) {
            tool(3 + i);
            click(0, i);
            assertNotNull(current().findProperty(types[i], p(0, i)));
        }
        click(0, 2);
        assertNull(current().findProperty(15, p(0, 2)));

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

        tool(7);
        click(2, 0);
        click(3, 3, InputEvent.SHIFT_MASK);
        assertEquals("1", editor.getBoardView().getLabel(p(2, 0)));
        assertEquals("2", editor.getBoardView().getLabel(p(3, 3)));

        click(2, 2, InputEvent.CTRL_MASK);
        assertSame(white.parent, current());
    }

    @Test
    void setupStoneThatWouldBeSuicideIsRefused() throws Exception {
        open(new SgfDocument(SgfReader.parse("(;SZ[9]AW[ba][ab])")));
        tool(1);
        click(0, 0);
        assertEquals(2, editor.getBoard().getColor(p(0, 0)));
        assertNull(current().findProperty(17, p(0, 0)));
    }

    @Test
    void setupStoneCapturesAGroupInAtari() throws Exception {
        open(new SgfDocument(SgfReader.parse("(;SZ[9]AW[aa][ba]AB[ca][bb])")));
        tool(1);
        click(0, 1);
        assertEquals(0, editor.getBoard().getColor(p(0, 1)));
        assertEquals(2, editor.getBoard().getColor(p(0, 0)));
        assertEquals(2, editor.getBoard().getColor(p(1, 0)));
    }

    @Test
    void letterToolTakesTheNextFreeLetter() throws Exception {
        open(new SgfDocument(SgfReader.parse("(;SZ[9]LB[aa:A][bb:C])")));
        tool(6);
        click(4, 4);
        assertEquals("B", editor.getBoardView().getLabel(p(4, 4)));
    }

    @Test
    void pasteOfACutNodeKeepsItsSubtree(@TempDir File dir) throws Exception {
        open(write(dir, "tree.sgf", RECORD));
        GameNode move2 = editor.getTreeHolder().getNode(2);
        run(() -> editor.showNode(move2.getChild(0)));
        item(1096335311).doClick();
        assertEquals(1, move2.getChildCount());
        run(() -> editor.showNode(editor.getTreeHolder().root));
        item(1096335324).doClick();
        GameNode pasted = current().getChild(1);
        assertEquals("corner", pasted.getProperty(28).getText());
        assertEquals(1, pasted.getChildCount());
        assertEquals(p(3, 2), pasted.getChild(0).getProperty(14).getPoint());
    }
}
