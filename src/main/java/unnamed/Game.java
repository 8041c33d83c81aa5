package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.igoweb.go.Rules;

/**
 * The position of a game at one node: stones (0 black, 1 white, 2 empty), side to move,
 * captures, the ko point, and the score once dead stones are marked. Events: 0 the position
 * changed, 1 the captures changed, 2 the side to move changed, 3 scoring began or ended, 4 the
 * score changed.
 */
public class Game extends AdRegistry
{
    public final int size;
    private final Rules rules;
    private final int[][] board;
    private int toMove;
    private final int[] captures = new int[2];
    private final double[] scores = new double[2];
    /** The point the side to move may not play at once (simple ko), or null. */
    private Point2 ko;
    private Point2 lastMove;
    private int moveNumber;
    private int passes;
    private boolean scoring;
    private boolean locked;
    private final HashSet dead = new HashSet();

    public Game(Rules rules)
    {   this.rules = rules;
        size = rules.size;
        board = new int[size][size];
        clear();
    }

    private void clear()
    {   for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) board[x][y] = 2;
        // With more than one handicap stone, white moves first.
        toMove = rules.getHandicap() > 1 ? 1 : 0;
        captures[0] = captures[1] = 0;
        scores[0] = scores[1] = 0;
        ko = lastMove = null;
        moveNumber = passes = 0;
        scoring = false;
        dead.clear();
    }

    public Rules getRules() { return rules; }

    public int getColor(Point2 p) { return board[p.x][p.y]; }

    public int getToMove() { return toMove; }

    public void setToMove(int colour)
    {   if (colour == toMove) return;
        toMove = colour;
        ko = null;
        fire(2);
    }

    /** Every point of the board, row by row. */
    public Iterator points()
    {   ArrayList list = new ArrayList(size * size);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) list.add(Point2.of(x, y));
        return list.iterator();
    }

    /** The stones the given colour has taken. */
    public int getCaptures(int colour) { return captures[colour]; }

    public double getScore(int colour) { return scores[colour]; }

    public void setScore(int colour, double score)
    {   scores[colour] = score;
        fire(4);
    }

    /** Two passes in a row end the game. */
    public boolean isOver() { return passes >= 2; }

    /** True while dead stones are marked and the score is counted. */
    public boolean isScoring() { return scoring; }

    public boolean isLocked() { return locked; }

    public void setLocked(boolean locked) { this.locked = locked; }

    public int getMoveNumber() { return moveNumber; }

    /** The point of the last move (NONE for a pass), or null before the first move. */
    public Point2 getLastMove() { return lastMove; }

    public void showNumber(int number)
    {   moveNumber = number;
        fire(0);
    }

    /** 0 when the side to move may play at p (a pass always), 1 occupied, 2 suicide, 3 ko. */
    public int checkMove(Point2 p)
    {   return check(toMove, p);
    }

    private int check(int colour, Point2 p)
    {   if (p == Point2.NONE) return 0;
        if (board[p.x][p.y] != 2) return 1;
        // Ko binds only the side to move. canMove for the other colour ignores it.
        if (colour == toMove && p.equals(ko)) return 3;
        for (Iterator i = p.neighbours(size); i.hasNext();) {
            Point2 n = (Point2) i.next();
            int c = getColor(n);
            // Legal with an empty neighbour, with a friendly chain that keeps another liberty, or
            // with an enemy chain whose last liberty is p, which is then taken. Otherwise the move
            // is suicide.
            if (c == 2) return 0;
            int libs = liberties(chain(n));
            if (c == colour ? libs > 1 : libs == 1) return 0;
        }
        return 2;
    }

    /** True while the game goes on and the colour has a point it may play at. */
    public boolean canMove(int colour)
    {   if (isOver() || scoring) return false;
        // Only board points are tried, so a pass does not count as a move here.
        for (Iterator i = points(); i.hasNext();)
            if (check(colour, (Point2) i.next()) == 0) return true;
        return false;
    }

    /**
     * Plays a stone of the colour at p (NONE passes). Opposing groups left without liberties are
     * taken; then the stone's own group if it has none. Taking one stone with a single stone that
     * is left in atari makes that point ko for the other side.
     */
    public void play(int colour, Point2 p)
    {   int taken = captures[0] + captures[1];
        move(colour, p);
        // Fires 1 only when the captures changed; 0 and 2 always follow.
        if (taken != captures[0] + captures[1]) fire(1);
        fire(0);
        fire(2);
    }

    private void move(int colour, Point2 p)
    {   int other = StoneUtil.opponent(colour);
        lastMove = p;
        moveNumber++;
        // Cleared on every move, so a ko lasts exactly one turn.
        ko = null;
        toMove = other;
        if (p == Point2.NONE) {
            passes++;
            return;
        }
        passes = 0;
        board[p.x][p.y] = colour;
        int taken = 0;
        Point2 takenAt = null;
        for (Iterator i = p.neighbours(size); i.hasNext();) {
            Point2 n = (Point2) i.next();
            // A chain reached from a second neighbour was already removed and is now empty, so it
            // is never counted twice.
            if (getColor(n) != other) continue;
            ArrayList group = chain(n);
            if (liberties(group) == 0) {
                taken += remove(group);
                takenAt = n;
            }
        }
        captures[colour] += taken;
        ArrayList own = chain(p);
        int libs = liberties(own);
        // Own group is checked only after the opposing groups are taken. A suicide's stones count
        // for the opponent.
        if (libs == 0) captures[other] += remove(own);
        else if (taken == 1 && own.size() == 1 && libs == 1) ko = takenAt;
    }

    /** Sets up a stone of the colour at p, or clears p with colour 2; nothing is taken. */
    public void setStone(Point2 p, int colour)
    {   board[p.x][p.y] = colour;
        ko = null;
        fire(0);
    }

    private int remove(ArrayList group)
    {   for (Iterator i = group.iterator(); i.hasNext();) {
            Point2 s = (Point2) i.next();
            board[s.x][s.y] = 2;
        }
        return group.size();
    }

    /** The stones of the chain at p, each next to one found before it. */
    private ArrayList chain(Point2 p)
    {   ArrayList list = new ArrayList();
        HashSet seen = new HashSet();
        list.add(p);
        seen.add(p);
        // Breadth-first: the list grows while it is walked. At an empty point this collects the
        // empty region.
        for (int k = 0; k < list.size(); k++)
            for (Iterator i = ((Point2) list.get(k)).neighbours(size); i.hasNext();) {
                Point2 n = (Point2) i.next();
                if (getColor(n) == getColor(p) && seen.add(n)) list.add(n);
            }
        return list;
    }

    private int liberties(ArrayList group)
    {   HashSet libs = new HashSet();
        for (Iterator i = group.iterator(); i.hasNext();)
            for (Iterator j = ((Point2) i.next()).neighbours(size); j.hasNext();) {
                Point2 n = (Point2) j.next();
                if (getColor(n) == 2) libs.add(n);
            }
        return libs.size();
    }

    /** The chain of stones at p with its liberties. */
    public StoneGroup getGroup(Point2 p)
    {   StoneGroup group = null;
        for (Iterator i = chain(p).iterator(); i.hasNext();) {
            Point2 s = (Point2) i.next();
            StoneGroup one = new StoneGroup(getColor(p), s);
            for (Iterator j = s.neighbours(size); j.hasNext();) {
                Point2 n = (Point2) j.next();
                if (getColor(n) == 2) one.addLiberty(n);
            }
            group = group == null ? one : new StoneGroup(group, one);
        }
        return group;
    }

    /**
     * The points reached from p through points whose colour bit (1 << colour) is not in stopMask;
     * the points in pass (may be null) are crossed whatever their colour.
     */
    public HashSet findGroup(Point2 p, int stopMask, HashSet pass)
    {   return new BoardFlags(this).collectGroup(p, stopMask, pass);
    }

    /** Marks the stone at p dead or alive for the score. */
    public void setDead(Point2 p, boolean isDead)
    {   if (isDead) dead.add(p);
        else dead.remove(p);
    }

    /** Counts the score with the stones marked dead; the game is then in scoring. */
    public void score()
    {   if (!scoring) {
            scoring = true;
            fire(3);
        }
        // The scorer is not kept; it is made only for what its constructor does.
        new TerritoryScorer(this, dead);
    }

    /**
     * Sets up the position of a node: the moves and setup stones from the root down to it, its
     * move number, and the score when it holds dead-stone (23) or territory (22) marks. Fires
     * 3 when scoring began or ended, 1 when the captures changed, then 0.
     */
    public void load(GameNode node)
    {   boolean wasScoring = scoring;
        int black = captures[0], white = captures[1];
        // clear resets scoring and the captures, so their old values are saved first to tell what
        // changed.
        clear();
        ArrayList path = new ArrayList();
        // Path runs from the root down to the node.
        for (GameNode n = node; n != null; n = n.parent) path.add(0, n);
        for (Iterator i = path.iterator(); i.hasNext();) {
            GameNode n = (GameNode) i.next();
            for (Iterator j = n.properties(); j.hasNext();) {
                NodeProperty prop = (NodeProperty) j.next();
                // Moves (14) take stones and count captures. Setup stones (17) are written
                // directly.
                if (prop.type == 14) move(prop.getColor(), prop.getPoint());
                else if (prop.type == 17) board[prop.getPoint().x][prop.getPoint().y] = prop.getColor();
            }
            NodeProperty number = n.getProperty(26);
            // A move-number property overrides the counted number.
            if (number != null) moveNumber = number.getIntValue();
        }
        // Dead and territory marks come only from the node itself, not from its ancestors.
        for (Iterator j = node.properties(); j.hasNext();) {
            NodeProperty prop = (NodeProperty) j.next();
            if (prop.type == 23) dead.add(prop.getPoint());
            scoring |= prop.type == 22 || prop.type == 23;
        }
        if (scoring) new TerritoryScorer(this, dead);
        if (scoring != wasScoring) fire(3);
        if (captures[0] != black || captures[1] != white) fire(1);
        fire(0);
    }
}
