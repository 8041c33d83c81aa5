/*
 * Reads an SGF game record from a temporary file into SgfDocument and checks three things: the
 * parsed tree, the board that BoardLoader builds from a node of it, and a save-and-reload round
 * trip. A second test feeds broken, incomplete and missing files and expects them to be refused.
 * The shape helper flattens a tree into each node's properties followed by its child count, so two
 * trees can be compared with one equals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SgfDocumentTest {
    /**
     * A 9-line root with komi, handicap, setup stones and a comment holding an escaped bracket.
     * One move node follows with marks, labels and a name, then three variations: a pass with a
     * move number, a comment spanning two lines, and a node that clears a point and adds a
     * compressed point range.
     */
    static final String RECORD = "(;GM[1]FF[4]SZ[9]KM[0.5]HA[2]RU[Japanese]PB[Lee]BR[3d]PW[Kim]RE[W+2.5]"
        + "AB[cc][gg]AW[ee]C[Start \\] here]\n;W[cg]TR[cc]SQ[gg]CR[ee]MA[dd]LB[ef:A][fe:1]N[main]"
        + "(;B[gc];W[]MN[10])(;B[gd]C[Variation\nline two])(;AE[cc]AB[aa:ab]))";

    static File write(File dir, String text) throws Exception {
        File f = new File(dir, "game.sgf");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The properties of the tree, node by node, with each node's child count. */
    static ArrayList shape(Delegate tree) {
        ArrayList list = new ArrayList();
        for (GameNode.NodeIterator i = tree.iterator(); i.hasNext();) {
            GameNode n = i.nextNode();
            for (Iterator j = n.properties(); j.hasNext();) list.add(j.next());
            list.add(n.getChildCount());
        }
        return list;
    }

    @Test
    void recordIsReadAndWrittenBackWithItsTree(@TempDir File dir) throws Exception {
        SgfDocument doc = new SgfDocument(write(dir, RECORD));
        GameNode root = doc.tree.root;
        assertEquals(9, root.getRules().getSize());
        assertEquals(2, root.getRules().getHandicap());
        assertEquals(0.5F, root.getRules().getKomi());
        // The escaped bracket comes back as a plain "]".
        assertEquals("Start ] here", root.getProperty(24).getText());
        assertEquals(1, root.findProperty(17, Point2.of(4, 4)).getColor());
        GameNode move = root.getChild(0);
        // Letters map to zero-based coordinates: "cg" gives c=2 and g=6.
        assertEquals(Point2.of(2, 6), move.getProperty(14).getPoint());
        assertEquals("A", move.findProperty(19, Point2.of(4, 5)).getText());
        assertEquals("main", move.getProperty(28).getText());
        assertEquals(3, move.getChildCount());
        GameNode pass = move.getChild(0).getChild(0);
        // An empty W[] is read as a pass, Point2.NONE, and MN[10] sets its move number to 10.
        assertEquals(Point2.NONE, pass.getProperty(14).getPoint());
        assertEquals(10, pass.getMoveNumber());
        assertEquals("Variation\nline two", move.getChild(1).getProperty(24).getText());
        assertEquals(2, move.getChild(2).findProperty(17, Point2.of(2, 2)).getColor());
        assertEquals(0, move.getChild(2).findProperty(17, Point2.of(0, 1)).getColor());
        assertEquals("\u25cf Lee (3d)\n\u25cb Kim\nW+2.5", doc.getGameInfo());

        // The printer's path: the position and marks of a node of the record.
        Game game = new Game(doc.tree.getNode(0).getRules());
        BoardState state = new BoardState(game);
        new BoardLoader(state, doc, false, move, null);
        assertEquals(1, state.getPoint(Point2.of(2, 6)).getColor());
        assertEquals(0x004, state.getPoint(Point2.of(2, 2)).getFlags());
        assertEquals("A", state.getPoint(Point2.of(4, 5)).getLabel());
        assertEquals(9, state.getPoint(Point2.of(6, 6)).edges);
        new BoardLoader(state, doc, true, null, null);
        assertEquals(10, game.getMoveNumber());
        // gc, the point of the first variation's black move, reads color 0 after this second load.
        assertEquals(0, state.getPoint(Point2.of(6, 2)).getColor());

        move.addProperty(new NodeProperty(24, (Object) "added"));
        // Adding a property marks the document modified; saveAs clears the mark and takes the new
        // path as its file name.
        assertTrue(doc.isModified());
        File copy = new File(dir, "copy.sgf");
        doc.saveAs(copy);
        assertFalse(doc.isModified());
        assertEquals(copy.getPath(), doc.getFileName());
        SgfDocument again = new SgfDocument(copy);
        assertEquals(shape(doc.tree), shape(again.tree));
        assertEquals(doc.getGameInfo(), again.getGameInfo());
    }

    @Test
    void malformedRecordsAreRefused(@TempDir File dir) throws Exception {
        // Text with no opening parenthesis is refused.
        assertThrows(CodedException.class, () -> new SgfDocument(write(dir, "just some text")));
        CodedException e = assertThrows(CodedException.class,
            () -> new SgfDocument(write(dir, "(;GM[1]SZ[9];B[cc];W[dd]")));
        assertTrue(e.getMessage().startsWith("A variation is not closed"), e.getMessage());
        // zz lies beyond the board of a 9-line record.
        assertThrows(CodedException.class, () -> new SgfDocument(write(dir, "(;SZ[9];B[zz])")));
        // A missing file fails with IOException rather than CodedException.
        assertThrows(java.io.IOException.class, () -> new SgfDocument(new File(dir, "missing.sgf")));
    }
}
