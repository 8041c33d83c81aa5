package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.igoweb.go.Rules;

/** A snapshot of a position with the marks and labels of its node, as it is printed. */
public class BoardState
{
    final Game game;
    private final int[][] colours;
    private final HashMap flags = new HashMap();
    private final HashMap labels = new HashMap();

    public BoardState(Game game)
    {   this.game = game;
        colours = new int[game.size][game.size];
        refresh();
    }

    public Rules getRules() { return game.getRules(); }

    /** Takes the stones of the game as they are now. */
    public void refresh()
    {   for (int x = 0; x < game.size; x++)
            for (int y = 0; y < game.size; y++) colours[x][y] = game.getColor(Point2.of(x, y));
    }

    /** Takes the marks and labels of the node; the stones in dead (or the node's marks) show dead. */
    public void setMarks(GameNode node, Collection dead)
    {   flags.clear();
        labels.clear();
        for (Iterator i = node.properties(); i.hasNext();) {
            NodeProperty p = (NodeProperty) i.next();
            // Type 23 marks show dead only when no dead collection is given. When one is given, it
            // alone decides.
            int bit = p.type == 20 ? 0x004 : p.type == 21 ? 0x008 : p.type == 15 ? 0x010
                : p.type == 19 ? 0x002 : p.type == 23 && dead == null ? 0x080 : 0;
            if (bit != 0) addFlag(p.getPoint(), bit);
            // A label sets flag 0x002 and the text. A later label on the same point replaces the
            // text.
            if (p.type == 19) labels.put(p.getPoint(), p.getText());
        }
        if (dead != null)
            for (Iterator i = dead.iterator(); i.hasNext();) addFlag((Point2) i.next(), 0x080);
    }

    private void addFlag(Point2 p, int bit)
    {   Integer f = (Integer) flags.get(p);
        // Flags from several properties on one point are ORed together.
        flags.put(p, Integer.valueOf((f == null ? 0 : f.intValue()) | bit));
    }

    public BoardPoint getPoint(Point2 p)
    {   Integer f = (Integer) flags.get(p);
        return new BoardPoint(colours[p.x][p.y], f == null ? 0 : f.intValue(), (String) labels.get(p),
            edges(p, game.size));
    }

    /** The grid piece of the point, numbered as StoneIcon.paintPoint numbers them. */
    static int edges(Point2 p, int size)
    {   if (star(p.x, size) && star(p.y, size)) return 9;
        int col = p.x == 0 ? 0 : p.x == size - 1 ? 2 : 1;
        // On 19x19 the point x 0, y 18 gives 6 + 0 = 6.
        return (p.y == 0 ? 0 : p.y == size - 1 ? 6 : 3) + col;
    }

    private static boolean star(int i, int size)
    {   return size == 9 ? i == 2 || i == 6
            : size > 9 && (i == 3 || i == size - 4 || (size & 1) == 1 && i == size / 2);
    }
}
