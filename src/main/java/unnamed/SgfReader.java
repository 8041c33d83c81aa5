/*
 * Reads a record file, chooses its charset, and parses the first game tree with a cursor over the
 * text. Each variation's nodes are chained, and nested variations branch from the last of them.
 * The root is read first: its SZ sets the board size that bounds every point read after it. Known
 * properties become typed node properties. Unknown ones are re-escaped and kept as type 27 text,
 * which SgfDocument writes back as is. Errors are CodedExceptions carrying the cursor position.
 * The point and escape helpers are shared with the writer.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.igoweb.go.Rules;

/**
 * Reads a game record in the SGF text format (its first game tree) into a game tree. The root's
 * SZ, KM, HA and RU become the rules (property 0); properties with no type of their own are kept
 * as type 27 with their record text.
 */
public final class SgfReader
{
    /** The record properties of the point types, in the order of their type numbers. */
    static final String MARKS = "CR:15 AE:17 TR:20 SQ:21 MA:23";

    private final String text;
    private int pos;
    /**
     * Stays 19 until the root's SZ is read, and bounds every point parsed afterwards.
     */
    private int size = 19;

    private SgfReader(String text)
    {   this.text = text;
    }

    public static Delegate read(File file) throws IOException, CodedException
    {   return parse(decode(Files.readAllBytes(file.toPath())));
    }

    /** The charset named by CA, else UTF-8 if the bytes are valid UTF-8, else ISO-8859-1. */
    private static String decode(byte[] bytes)
    {   String latin = new String(bytes, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one character, so the ASCII tag CA is found whatever the
        // file's real encoding.
        Matcher m = Pattern.compile("CA\\s*\\[([^\\]]*)\\]").matcher(latin);
        if (m.find() && Charset.isSupported(m.group(1).trim()))
            return new String(bytes, Charset.forName(m.group(1).trim()));
        try {
            // A fresh decoder reports malformed input instead of replacing it, so bytes that are
            // not valid UTF-8 fall back to ISO-8859-1.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return latin;
        }
    }

    public static Delegate parse(String text) throws CodedException
    {   SgfReader r = new SgfReader(text);
        // Text before the first '(' is skipped. Anything after the first tree's closing ')' is
        // never read.
        r.pos = text.indexOf('(');
        if (r.pos < 0) throw new CodedException(0, "No game record found");
        Delegate tree = new Delegate();
        r.pos++;
        // With a null parent, the first node read becomes the tree's root.
        r.readTree(tree, null);
        return tree;
    }

    /** Reads a game tree whose '(' is read; the first node becomes a child of parent (or the root). */
    private void readTree(Delegate tree, GameNode parent) throws CodedException
    {   if (peek() != ';') throw error("A variation must start with a node");
        // Each node of the sequence becomes a child of the one before it. Variations that follow
        // then branch from the last node.
        while (peek() == ';') {
            pos++;
            GameNode node = parent == null ? tree.root : tree.addNode(parent);
            readNode(node);
            parent = node;
        }
        while (peek() == '(') {
            pos++;
            readTree(tree, parent);
        }
        // next returns 0 at the end of the text, so a truncated record fails here.
        if (next() != ')') throw error("A variation is not closed");
    }

    private void readNode(GameNode node) throws CodedException
    {   ArrayList props = new ArrayList();
        // Only uppercase letters are kept in a name, so the long form "AddBlack" reads as "AB".
        // props alternates a name and its list of values.
        while (Character.isLetter(peek())) {
            StringBuilder id = new StringBuilder();
            while (Character.isLetter(peek())) {
                char c = text.charAt(pos++);
                if (Character.isUpperCase(c)) id.append(c);
            }
            ArrayList values = new ArrayList();
            while (peek() == '[') values.add(readValue());
            if (values.isEmpty()) throw error("Property " + id + " has no value");
            props.add(id.toString());
            props.add(values);
        }
        // The rules are read before any property is added, so the root's own points are checked
        // against its SZ.
        if (node.parent == null) readRules(node, props);
        for (Iterator i = props.iterator(); i.hasNext();)
            add(node, (String) i.next(), (ArrayList) i.next());
    }

    private void readRules(GameNode root, ArrayList props) throws CodedException
    {   String sz = find(props, "SZ"), km = find(props, "KM"), ha = find(props, "HA"), ru = find(props, "RU");
        try {
            size = sz == null ? 19 : Integer.parseInt(sz.trim());
            // 52 is the number of coordinate letters, a to z and then A to Z.
            if (size < 1 || size > 52) throw error("Board size " + sz);
            Rules rules = new Rules(size, ru == null || ru.trim().toLowerCase().startsWith("jap")
                ? Rules.JAPANESE : Rules.CHINESE);
            if (ha != null) rules.setHandicap(Integer.parseInt(ha.trim()));
            // Without KM, the rules' default komi is used. Without RU, or when RU starts with
            // "jap" in any case, the rules are Japanese; otherwise they are Chinese.
            rules.setKomi(km == null ? rules.getDefaultKomi() : Float.parseFloat(km.trim()));
            root.addProperty(new NodeProperty(0, rules));
        } catch (NumberFormatException e) {
            throw error("Bad number in the rules: " + e.getMessage());
        }
    }

    private static String find(ArrayList props, String id)
    {   int i = props.indexOf(id);
        // The value lists are ArrayLists and never equal a String, so indexOf matches only names.
        // The result is the first value of the first property with that name.
        return i < 0 ? null : (String) ((ArrayList) props.get(i + 1)).get(0);
    }

    private void add(GameNode node, String id, ArrayList values) throws CodedException
    {   int colour = id.endsWith("B") ? 0 : 1;
        // With a space before each, only whole names match, and the index found in the prefixed
        // string is the name's index in MARKS. For "TR", mark is 12, and MARKS.substring(15, 17)
        // is "20".
        int mark = (" " + MARKS).indexOf(" " + id + ":");
        for (Iterator i = values.iterator(); i.hasNext();) {
            String v = (String) i.next();
            if (id.equals("B") || id.equals("W"))
                node.addProperty(new NodeProperty(14, colour,
                    v.isEmpty() || v.equals("tt") && size <= 19 ? Point2.NONE : point(v)));
            else if (id.equals("AB") || id.equals("AW") || id.equals("TB") || id.equals("TW")) {
                for (Iterator j = points(v).iterator(); j.hasNext();)
                    node.addProperty(new NodeProperty(id.charAt(0) == 'A' ? 17 : 22, colour, j.next()));
            } else if (mark >= 0) {
                int type = Integer.parseInt(MARKS.substring(mark + 3, mark + 5));
                for (Iterator j = points(v).iterator(); j.hasNext();)
                    node.addProperty(type == 17 ? new NodeProperty(17, 2, j.next())
                        : new NodeProperty(type, j.next()));
            } else if (id.equals("LB") && v.indexOf(':') == 2)
                node.addProperty(new NodeProperty(19, point(v.substring(0, 2)), v.substring(3)));
            else if (id.equals("C") || id.equals("N"))
                node.addProperty(new NodeProperty(id.equals("C") ? 24 : 28, (Object) v));
            else if (id.equals("MN")) {
                try {
                    node.addProperty(new NodeProperty(26, Integer.parseInt(v.trim())));
                } catch (NumberFormatException e) {
                    throw error("Bad move number " + v);
                }
            } else if (node.parent != null || !" GM FF CA SZ KM HA RU ".contains(" " + id + " ")) {
                StringBuilder raw = new StringBuilder(id);
                for (Iterator j = values.iterator(); j.hasNext();) raw.append('[').append(escape((String) j.next())).append(']');
                node.addProperty(new NodeProperty(27, (Object) raw.toString()));
                return;
            }
        }
    }

    /** A point "ab", a rectangle "ab:cd" of points, or none. */
    private ArrayList points(String v) throws CodedException
    {   ArrayList list = new ArrayList();
        if (v.isEmpty()) return list;
        // A rectangle is expanded row by row, with its corners in either order. "aa:bb" gives
        // (0,0), (1,0), (0,1), (1,1).
        if (v.length() == 5 && v.charAt(2) == ':') {
            Point2 a = point(v.substring(0, 2)), b = point(v.substring(3));
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) list.add(Point2.of(x, y));
        } else list.add(point(v));
        return list;
    }

    private Point2 point(String v) throws CodedException
    {   if (v.length() != 2) throw error("Bad point [" + v + "]");
        int x = coordinate(v.charAt(0)), y = coordinate(v.charAt(1));
        // The point must lie on the board size read from the root, or 19.
        if (x < 0 || y < 0 || x >= size || y >= size) throw error("Point [" + v + "] is off the board");
        return Point2.of(x, y);
    }

    private static int coordinate(char c)
    {   return c >= 'a' && c <= 'z' ? c - 'a' : c >= 'A' && c <= 'Z' ? c - 'A' + 26 : -1;
    }

    /** The point as the record writes it. */
    static String text(Point2 p)
    {   return "" + letter(p.x) + letter(p.y);
    }

    private static char letter(int i)
    {   return (char) (i < 26 ? 'a' + i : 'A' + i - 26);
    }

    /**
     * Backslashes are doubled first, so the ones added before ']' are not doubled again.
     */
    static String escape(String v)
    {   return v.replace("\\", "\\\\").replace("]", "\\]");
    }

    /** Reads "[...]": a backslash keeps the next character, and drops a line break. */
    private String readValue() throws CodedException
    {   pos++;
        StringBuilder v = new StringBuilder();
        for (;;) {
            if (pos >= text.length()) throw error("A value is not closed");
            char c = text.charAt(pos++);
            if (c == ']') return v.toString();
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                // An escaped CR LF is dropped as a single line break.
                if (c == '\r' && pos < text.length() && text.charAt(pos) == '\n') pos++;
                if (c == '\n' || c == '\r') continue;
            }
            v.append(c);
        }
    }

    /** The first value of a kept record property (type 27 text), unescaped. */
    static String value(String raw)
    {   try {
            SgfReader r = new SgfReader(raw);
            r.pos = raw.indexOf('[');
            return r.readValue();
        } catch (CodedException e) {
            // Malformed kept text is returned unchanged.
            return raw;
        }
    }

    private char peek()
    {   while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private char next()
    {   char c = peek();
        pos++;
        return c;
    }

    private CodedException error(String what)
    {   return new CodedException(pos, what + " (character " + pos + ")");
    }
}
