package unnamed;

import org.igoweb.go.Rules;

/**
 * A property of a game-tree node. Types: 0 the rules (root), 14 a move (colour, point; NONE is a
 * pass), 15, 20, 21 point marks, 17 a setup stone (colour 2 clears the point), 19 a label (point,
 * text), 22 territory (colour, point), 23 a dead-stone mark, 24 a comment, 26 the move number,
 * 27 any other record property kept as its record text, 28 the node name.
 */
public class NodeProperty
{
    /**
     * Kinds are listed in the class comment; hasColor and isTemporary test this value.
     */
    public final int type;
    private final int intValue;
    private final Object data;
    private final String text;

    public NodeProperty(int type, int value)
    {   this(type, value, null, null);
    }

    /** The data is a point, a text or the rules, after the type. */
    public NodeProperty(int type, Object data)
    {   this(type, 0, data, null);
    }

    public NodeProperty(int type, Point2 point, String text)
    {   this(type, 0, point, text);
    }

    public NodeProperty(int type, int colour, Object data)
    {   this(type, colour, data, null);
    }

    /**
     * Every public constructor ends here. Only the point-and-text form sets text; the others leave
     * it null.
     */
    private NodeProperty(int type, int value, Object data, String text)
    {   this.type = type;
        this.intValue = value;
        this.data = data;
        this.text = text;
    }

    /** True for the types that carry a colour. */
    public static boolean hasColor(int type)
    {   return type == 14 || type == 17 || type == 22;
    }

    /**
     * The colour shares its field with the int value, so it means a colour only for the types
     * hasColor accepts.
     */
    public int getColor() { return intValue; }

    public int getIntValue() { return intValue; }

    public Object getData() { return data; }

    /**
     * Throws ClassCastException when the data is not a Point2, for example on a comment.
     */
    public Point2 getPoint() { return (Point2) data; }

    public Rules getRules() { return (Rules) data; }

    /**
     * A label's own text comes first; otherwise a String held as the data, such as a comment, is
     * returned.
     */
    public String getText()
    {   return text != null ? text : data instanceof String ? (String) data : null;
    }

    /** Territory marks are worked out from the dead stones, so they are not sent on. */
    public boolean isTemporary()
    {   return type == 22;
    }

    /**
     * All four fields take part. The data is compared with equals, so two points with the same
     * coordinates match.
     */
    public boolean equals(Object o)
    {   if (!(o instanceof NodeProperty)) return false;
        NodeProperty p = (NodeProperty) o;
        return p.type == type && p.intValue == intValue
            && (data == null ? p.data == null : data.equals(p.data))
            && (text == null ? p.text == null : text.equals(p.text));
    }

    /**
     * Built from the same four fields as equals, so equal properties always hash alike.
     */
    public int hashCode()
    {   return (type * 31 + intValue) * 31 + (data == null ? 0 : data.hashCode())
            + (text == null ? 0 : text.hashCode());
    }

    public String toString()
    {   return type + ":" + intValue + ":" + data + (text == null ? "" : ":" + text);
    }
}
