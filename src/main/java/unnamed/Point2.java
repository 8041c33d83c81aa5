package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An intersection of the board, with value equality and a total order (row by row). NONE stands
 * for a point off the board or a pass and is compared by identity.
 */
public final class Point2 implements Comparable
{
    /** Off the board, or a pass. */
    public static final Point2 NONE = new Point2(-1, -1);
    /** Column letters as players write them; "I" is left out. */
    private static final String COLUMNS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

    public final int x;
    public final int y;

    /**
     * of always makes a new object, so == with NONE holds only for the constant itself.
     */
    private Point2(int x, int y)
    {   this.x = x;
        this.y = y;
    }

    public static Point2 of(int x, int y)
    {   return new Point2(x, y);
    }

    public int compareTo(Object o)
    {   Point2 p = (Point2) o;
        // Row first, then column. (5,1) sorts before (0,2).
        return y != p.y ? Integer.compare(y, p.y) : Integer.compare(x, p.x);
    }

    public boolean equals(Object o)
    {   return o instanceof Point2 && ((Point2) o).x == x && ((Point2) o).y == y;
    }

    public int hashCode()
    {   return (y << 8) + x;
    }

    /** The orthogonal neighbours that lie on a board of the given size. */
    public Iterator neighbours(int size)
    {   ArrayList list = new ArrayList(4);
        if (x > 0) list.add(new Point2(x - 1, y));
        if (x < size - 1) list.add(new Point2(x + 1, y));
        if (y > 0) list.add(new Point2(x, y - 1));
        if (y < size - 1) list.add(new Point2(x, y + 1));
        return list.iterator();
    }

    /** The coordinate as players write it: column letter, then the row counted from the bottom. */
    public String toText(int size)
    {   return COLUMNS.charAt(x) + Integer.toString(size - y);
    }

    public String toString()
    {   return this == NONE ? "-" : "(" + x + "," + y + ")";
    }
}
