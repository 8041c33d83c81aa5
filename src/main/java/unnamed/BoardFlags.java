package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A scoring copy of a position: each point keeps its original colour, its owner (2 once the stone
 * is taken off) and a word of flag bits.
 */
public class BoardFlags
{
    public final int size;
    private final Game game;
    private final int[][] colour;
    private final int[][] owner;
    private final int[][] flags;

    public BoardFlags(Game game)
    {   this.game = game;
        size = game.size;
        colour = new int[size][size];
        owner = new int[size][size];
        flags = new int[size][size];
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                colour[x][y] = owner[x][y] = game.getColor(Point2.of(x, y));
    }

    /** The flag bit that marks points bordering the colour. */
    public static int colourFlag(int c)
    {   return 1 + c;
    }

    public int getColour(Point2 p) { return colour[p.x][p.y]; }

    public int getOwner(Point2 p) { return owner[p.x][p.y]; }

    public boolean hasFlag(Point2 p, int bit)
    {   return (flags[p.x][p.y] & (1 << bit)) != 0;
    }

    public void setFlag(Point2 p, int bit, boolean on)
    {   if (on) flags[p.x][p.y] |= 1 << bit;
        else flags[p.x][p.y] &= ~(1 << bit);
    }

    public void setAllFlags(int bit, boolean on)
    {   for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) setFlag(Point2.of(x, y), bit, on);
    }

    /** Every point of the board, row by row (Game.points). */
    public Iterator points()
    {   return game.points();
    }

    /** Gives the point to the group's colour, or takes its stone off when group is null. */
    public void setGroup(Point2 p, StoneGroup group)
    {   owner[p.x][p.y] = group == null ? 2 : group.color;
    }

    /**
     * The points reached from start through points whose owner bit (1 << owner) is not in
     * stopMask; the points in pass (may be null) are crossed whatever their owner.
     */
    public HashSet collectGroup(Point2 start, int stopMask, Collection pass)
    {   HashSet found = new HashSet();
        ArrayList todo = new ArrayList();
        // start is always in the result, even when its own owner is in stopMask.
        found.add(start);
        todo.add(start);
        while (!todo.isEmpty()) {
            // Taking from the end makes the search depth first; the resulting set is the same in
            // any order.
            Point2 p = (Point2) todo.remove(todo.size() - 1);
            for (Iterator i = p.neighbours(size); i.hasNext();) {
                Point2 n = (Point2) i.next();
                // Owner 2 is tested against mask bit 0x4. found.add fails for points already seen,
                // so each point is queued once and the loop ends.
                if (((stopMask & (1 << getOwner(n))) == 0 || pass != null && pass.contains(n))
                    && found.add(n)) todo.add(n);
            }
        }
        return found;
    }
}
