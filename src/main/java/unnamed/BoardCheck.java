package unnamed;

import java.util.Iterator;

/** Checks of a whole position. */
public final class BoardCheck
{
    private BoardCheck() {}

    /** True when every stone on the board belongs to a group that has a liberty. */
    public static boolean isValid(Game game)
    {   for (Iterator i = game.points(); i.hasNext();) {
            Point2 p = (Point2) i.next();
            // Colour 2 means no stone. A group is checked again for each of its stones.
            if (game.getColor(p) != 2 && game.getGroup(p).getLibertyCount() == 0) return false;
        }
        return true;
    }
}
