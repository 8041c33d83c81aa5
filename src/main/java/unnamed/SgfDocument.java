/*
 * Holds a game tree together with the file it was last read from or saved to, and a flag that any
 * tree event of a kind other than 7 sets and a successful save clears. toText turns the tree into
 * SGF text: write walks the nodes, and put merges each node's properties under their record names,
 * so every name appears once per node. getGameInfo builds its lines from the root's kept record
 * properties (type 27), which SgfReader stored in escaped record form and SgfReader.value reads
 * back.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.igoweb.go.Rules;

/**
 * A game record: the tree, the file it was read from or saved to, and whether it changed since.
 * It is written in the SGF text format.
 */
public class SgfDocument
{
    public final Delegate tree;
    private File file;
    private boolean modified;

    /**
     * SgfReader.read may throw IOException or CodedException; the file is remembered only once the
     * tree has been read.
     */
    public SgfDocument(File file) throws IOException, CodedException
    {   this(SgfReader.read(file));
        this.file = file;
    }

    public SgfDocument(Delegate tree)
    {   this.tree = tree;
        tree.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                // Kind 7 events leave the flag alone; every other event from the tree marks the
                // record as changed.
                if (e.kind != 7) modified = true;
            }
        });
    }

    /** The path of the file, or null for a record never saved. */
    public String getFileName()
    {   return file == null ? null : file.getPath();
    }

    public boolean isModified() { return modified; }

    /**
     * Writes to the file last read or saved.
     */
    public void save() throws IOException
    {   saveAs(file);
    }

    public void saveAs(File file) throws IOException
    {   try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(toText());
        }
        // The file and the flag change only after the whole text is written; if writing throws,
        // both stay as they were.
        this.file = file;
        modified = false;
    }

    /** The record as SGF text. */
    public String toText()
    {   StringBuilder sb = new StringBuilder("(");
        write(sb, tree.root);
        return sb.append(")\n").toString();
    }

    /**
     * A chain of nodes that each have exactly one child is written as one sequence of ";..."
     * nodes. At a node with no children or several, the loop stops and each child becomes its own
     * parenthesised variation. For example, root, then A, then B with children C and D gives
     * "(;root;A;B\n(;C)\n(;D))".
     */
    private static void write(StringBuilder sb, GameNode node)
    {   for (;;) {
            sb.append(';');
            // Insertion order keeps the names in first-seen order, and values of the same name are
            // joined: two black setup stones become AB[aa][bb].
            Map props = new LinkedHashMap();
            for (Iterator i = node.properties(); i.hasNext();) put(props, (NodeProperty) i.next());
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                sb.append(e.getKey()).append(e.getValue());
            }
            if (node.getChildCount() != 1) break;
            node = node.getChild(0);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            sb.append("\n(");
            write(sb, node.getChild(i));
            sb.append(')');
        }
    }

    /** Adds the property's values to the ones of its record name. */
    private static void put(Map props, NodeProperty p)
    {   String id, value = p.getData() instanceof Point2 && p.getPoint() != Point2.NONE
            ? SgfReader.text(p.getPoint()) : "";
        switch (p.type) {
            case 0:
                Rules r = p.getRules();
                props.put("GM", "[1]");
                props.put("FF", "[4]");
                // The charset named here matches the UTF-8 that saveAs writes.
                props.put("CA", "[UTF-8]");
                props.put("SZ", "[" + r.size + "]");
                props.put("KM", "[" + r.getKomi() + "]");
                if (r.getHandicap() > 0) props.put("HA", "[" + r.getHandicap() + "]");
                props.put("RU", r.getType() == Rules.JAPANESE ? "[Japanese]" : "[Chinese]");
                return;
            case 14: id = p.getColor() == 0 ? "B" : "W"; break;
            case 17: id = p.getColor() == 0 ? "AB" : p.getColor() == 1 ? "AW" : "AE"; break;
            case 22: id = p.getColor() == 0 ? "TB" : "TW"; break;
            case 19: id = "LB"; value += ":" + SgfReader.escape(p.getText()); break;
            case 24: id = "C"; value = SgfReader.escape(p.getText()); break;
            case 28: id = "N"; value = SgfReader.escape(p.getText()); break;
            case 26: id = "MN"; value = Integer.toString(p.getIntValue()); break;
            case 27:
                // Kept text such as "PB[x]" is split at its first '['. Its bracketed values,
                // already escaped, are appended to those of the same name.
                id = p.getText().substring(0, p.getText().indexOf('['));
                props.put(id, (props.containsKey(id) ? props.get(id) : "") + p.getText().substring(id.length()));
                return;
            default:
                // The type's entry in MARKS has the two-letter name just before its ':'. For type
                // 20, ":20" is at index 14, so the name is "TR". Types with no entry are not
                // written.
                int at = SgfReader.MARKS.indexOf(":" + p.type);
                if (at < 0) return;
                id = SgfReader.MARKS.substring(at - 2, at);
        }
        props.put(id, (props.containsKey(id) ? props.get(id) : "") + "[" + value + "]");
    }

    /**
     * The game information of the root, a line each: name, event and round, date, place, the
     * black and the white player with their ranks, result and the game comment; null if there is
     * none.
     */
    public String getGameInfo()
    {   StringBuilder sb = new StringBuilder();
        // A line appears only when its main property exists, and the second property, if present,
        // is added in parentheses, for example "● x (y)". The final trim drops the last line
        // break.
        line(sb, "", "GN", "");
        line(sb, "", "EV", "RO");
        line(sb, "", "DT", "");
        line(sb, "", "PC", "");
        line(sb, "\u25cf ", "PB", "BR");
        line(sb, "\u25cb ", "PW", "WR");
        line(sb, "", "RE", "");
        line(sb, "", "GC", "");
        return sb.length() == 0 ? null : sb.toString().trim();
    }

    private void line(StringBuilder sb, String mark, String id, String extra)
    {   String v = info(id);
        if (v == null) return;
        String x = info(extra);
        sb.append(mark).append(v).append(x == null ? "" : " (" + x + ")").append('\n');
    }

    private String info(String id)
    {   for (Iterator i = tree.root.properties(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            // The first matching kept property of the root wins.
            if (p.type == 27 && p.getText().startsWith(id + "[")) return SgfReader.value(p.getText());
        }
        return null;
    }
}
