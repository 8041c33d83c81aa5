package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.igoweb.go.Rules;

/** Mark dead groups and calculate Territory Score. **/
public class TerritoryScorer
{   private final ArrayList zeroList = new ArrayList();
    /**
     * Territory points per colour: zeroList for player 0 and oneList for any other player (see
     * listFor). Only classifyRegions refills them.
     */
    private final ArrayList oneList = new ArrayList();
    /**
     * Running score per colour, indexed 0 and 1. It is written back to the game at the end of the
     * constructor.
     */
    private final double[] scores = new double[2];

    /**
     * All scoring happens here. classifyRegions runs only from this constructor, so the territory
     * lists do not change after it returns.
     */
    public TerritoryScorer(Game b, Collection deadStones)
    {   Rules r = b.getRules();
        scores[0] = 0.0;
        scores[1] = r.getKomi() + r.getHandicapCompensation();
        BoardFlags flags = new BoardFlags(b);
        // Without r.countsPrisoners() dead stones are still taken off the flags but earn nothing. With it,
        // captures and each dead stone count for the opponent before regions are classified.
        if (! r.countsPrisoners()) {
            placeStones(flags, deadStones, null);
        } else {
            scores[0] += b.getCaptures(0);
            scores[1] += b.getCaptures(1);
            placeStones(flags, deadStones, scores);
        }
        // Must follow placeStones, so the points of dead stones are classified together with the
        // regions around them.
        classifyRegions(flags, r, scores);
        b.setScore(1, scores[1]);
        b.setScore(0, scores[0]);
    }

    /**
     * A point of owner 2 flagged for exactly one colour goes on that colour's list and scores 1. A
     * point flagged for both colours, or for neither, belongs to nobody. resolveGroup and
     * markEyeGroup rely on this and set both flags to take a point out of play.
     */
    private void classifyRegions(BoardFlags flags, Rules rules, double[] scores)
    {   // Clear the previous results before we calc the new ones
        listFor(0).clear();
        listFor(1).clear();

        // Give scores and fill in gaps in territory
        // When rules.countsStones() holds, every remaining stone also scores 1 for its own colour.
        spreadColour(flags, 
            (rules.countsStones() ? scores : null) );
        // settleGroups and markTerritories both read the colour flags set by spreadColour, so they
        // must run after it.
        if (rules.countsPrisoners()) settleGroups(flags);
        if (! rules.countsSekiEyes()) markTerritories(flags);

        // Put the result on the lists
        ArrayList singles = new ArrayList();
        for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (flags.getOwner(pt) != 2) continue;
            if (flags.hasFlag(pt, BoardFlags.colourFlag(0)) 
                != flags.hasFlag(pt, BoardFlags.colourFlag(1)) )
            {   int c;
                if (flags.hasFlag(pt, BoardFlags.colourFlag(0))) {
                    c = 0;
                    if (flags.getOwner(pt) == 2
                        || rules.countsStones() ) 
                    {   scores[c] += 1;
                    }
                } else {
                    c = 1;
                    if (flags.getOwner(pt) == 2
                        || rules.countsStones() ) 
                    {   scores[c] += 1;
                    }
                }
                listFor(c).add(pt);
            }
        }
    }

    /**
     * A stone of colour c gives c's flag to every point collectGroup returns for it with the
     * opponent's mask. When scores is given, every stone scores 1, even one whose flood is
     * skipped, because scoring comes before the flag test.
     */
    private static void spreadColour(BoardFlags flags, double[] scores)
    // Determine which points are bordering on each colour and optionally
    // give scores
    {   for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            int owner = flags.getOwner(pt);
            if (owner != 0 && owner != 1) continue;
            if (scores != null) scores[owner] += 1;
            if (flags.hasFlag(pt, BoardFlags.colourFlag(owner))) continue;
            // This point borders this colour
            HashSet plist = flags.collectGroup(pt, 
                1 << StoneUtil.opponent(owner), null);
            for (Iterator j = plist.iterator(); j.hasNext();) {
                flags.setFlag((Point2) j.next(), BoardFlags.colourFlag(owner), true);
            }
        }
    }

    /**
     * When scores is given, each dead stone scores 1 for the opposite colour. The stone is then
     * cleared from the flags. Points already of colour 2 are skipped, so they neither score nor
     * change.
     */
    private static void placeStones
    (   BoardFlags flags, Collection deadStones, double[] scores)
    // Remove the stones in the collection from flags, optionally scoring
    // them for the opponent colour.
    {   for (Iterator i = deadStones.iterator(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (flags.getColour(pt) == 2) continue;
            if (scores != null) {
                int c = StoneUtil.opponent(flags.getColour(pt));
                scores[c] += 1;
            }
            flags.setGroup(pt, null);
            flags.setFlag(pt, 0, true);
        }
    }

    /**
     * Flag 7 starts set everywhere, so the first pass resolves every chain. Later passes clear
     * flag 6 only where flag 7 is still set, so only chains left open are resolved again. A
     * settled point carries both colour flags, so markReachable puts it in flag 5 rather than flag
     * 4, and it is never settled a second time.
     */
    private static void settleGroups(BoardFlags flags)
    // Resolve every chain not yet resolved (flag 6), repeating as long as
    // some territory gets settled.
    {   flags.setAllFlags(7, true);
        for(;;) {
            // Prepare for a change
            for (Iterator i = flags.points(); i.hasNext();) {
                Point2 pt = (Point2) i.next();
                if (flags.hasFlag(pt, 7)) flags.setFlag(pt, 6, false);
            }

            // Resolve each chain that is not resolved yet.
            boolean changed = false;
            for (Iterator i = flags.points(); i.hasNext();) {
                Point2 pt = (Point2) i.next();
                if (flags.getOwner(pt) != 0
                    && flags.getOwner(pt) != 1 ) continue;
                // resolveGroup sets flag 6 over its whole flag-5 area, so stones already reached
                // from an earlier start in this pass are skipped.
                if (flags.hasFlag(pt, 6)) continue;

                changed |= resolveGroup(flags, pt);
            }

            if (! changed) break;
        }
    }

    /**
     * Example: a chain touching two flag-4 points, neither fully surrounded by flag 5, stays open
     * (flag 7 true) and is resolved again next pass. Touching exactly one settles that point and
     * returns true. Touching none closes the chain with nothing settled. An enclosed flag-4 point
     * closes it whatever the count.
     */
    private static boolean resolveGroup(BoardFlags flags, Point2 start)
    // Mark the chain at start as resolved (flag 6). Flag 7 tells whether it
    // borders more than one point of flag 4 and none of them is enclosed by
    // flag 5. A single bordering point is settled for both colours.
    {   markReachable(flags, start);
        int count = 0;
        boolean enclosed = false;
        Point2 territory = null;
        boolean resolvedAny = false;

        // Count the territories bordering the group.
        for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (! flags.hasFlag(pt, 4)) continue;
            ++count;
            territory = pt;

            boolean surrounded = true;
            // Stops at the first neighbour outside flag 5.
            for (Iterator j = pt.neighbours(flags.size);
                surrounded && j.hasNext();)
            {   Point2 pt2 = (Point2) j.next();
                surrounded &= flags.hasFlag(pt2, 5); // Chain flag
            }

            if (surrounded) enclosed = true;
        }
        boolean open;
        if (enclosed) open = false;
        else if (count <= 1) {
            open = false;
            if (count == 1) {
                // This territory point is settled.
                resolvedAny = true; 
                flags.setFlag(territory, BoardFlags.colourFlag(0), true);
                flags.setFlag(territory, BoardFlags.colourFlag(1), true);
            }
        } else open = true;

        // Mark the resolution on the entire group.
        for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (! flags.hasFlag(pt, 5)) continue; // Chain flag
            flags.setFlag(pt, 6, true);
            flags.setFlag(pt, 7, open);
        }
        return resolvedAny;
    }

    /**
     * Flags 4 and 5 are cleared first, so each call is independent of the last. Flag-4 points are
     * not expanded, and stones of the opponent colour stop the walk.
     */
    private static void markReachable(BoardFlags flags, Point2 start)
    // Flag 5 marks the chain at start together with the empty points that
    // border the opponent colour, reached through it. Flag 4 marks the
    // other empty points next to them.
    {   int owner = flags.getColour(start);
        Stack list = new Stack();

        flags.setAllFlags(4, false);
        flags.setAllFlags(5, false);
        flags.setFlag(start, 5, true);
        list.push(start);
        while (! list.empty()) {
            Point2 pt = (Point2) list.pop();
            for (Iterator i = pt.neighbours(flags.size); i.hasNext();) {
                Point2 pt2 = (Point2) i.next();
                if (flags.getOwner(pt2) == 2) {
                    // A point already flagged 4 or 5 is never reclassified, so no point carries
                    // both flags.
                    if (flags.hasFlag(pt2, 4) || flags.hasFlag(pt2, 5)) {
                        // Already visited
                    } else if (flags.hasFlag( pt2,
                        BoardFlags.colourFlag(StoneUtil.opponent(owner)) ))
                    {   flags.setFlag(pt2, 5, true);
                        list.push(pt2);
                    } else flags.setFlag(pt2, 4, true);
                } else if (flags.getColour(pt2) == owner
                    && ! flags.hasFlag(pt2, 5) )
                {   list.push(pt2);
                    flags.setFlag(pt2, 5, true);
                }
            }
        }
    }

    /**
     * markEyeGroup sets flag 8 on its whole flag-5 area, so each chain is evaluated from one stone
     * only.
     */
    private static void markTerritories(BoardFlags flags)
    // Visit each group of stones once (flag 8) and mark the territory of
    // fixed eye groups.
    {   for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (flags.getColour(pt) != 0
                && flags.getColour(pt) != 1 ) continue;
            if (flags.hasFlag(pt, 8)) continue;
            markEyeGroup(flags, pt);
        }
    }

    private static void markEyeGroup(BoardFlags flags, Point2 start)
    // Mark flag 8 for each stone for the group of pt and additionally
    // mark territory for a fixed eye group.
    {   boolean resolved = checkEyeSpace(flags, start);
        for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (flags.hasFlag(pt, 5)) flags.setFlag(pt, 8, true);
            // Both colour flags make the eye region count for neither side in classifyRegions.
            if (resolved && flags.hasFlag(pt, 4)) {
                flags.setFlag(pt, BoardFlags.colourFlag(0), true);
                flags.setFlag(pt, BoardFlags.colourFlag(1), true);
            }
        }
    }

    /**
     * True only when region 4 is a single connected area that assessEyes accepts. No region at all
     * gives false. assessEyes sets flag 9 over the area it walks, and that is how a point of a
     * second, separate area is recognised here.
     */
    private static boolean checkEyeSpace(BoardFlags flags, Point2 start)
    // Check to see if this is an eye and calculate resolved flags [4].
    {   markGroupRegion(flags, start);

        boolean firstEye = false;
        int owner = flags.getColour(start);
        for (Iterator i = flags.points(); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (! flags.hasFlag(pt, 4) || flags.hasFlag(pt, 9)) continue;
            if (firstEye) return false; // The group has two holes.
            firstEye = true;
            if (assessEyes(flags, pt, owner)) return false; // Not fixed eyes
        }
        return firstEye;
    }

    /**
     * Unlike markReachable, flag-4 points are expanded too. The walk therefore covers every point
     * of owner 2 or of start's colour that is connected to start. start itself gets flag 5 only
     * when it is reached back from a neighbour.
     */
    private static void markGroupRegion(BoardFlags flags, Point2 start)
    // 4 = Eye region, 5 = group, 9 is cleared for marking contiguous
    // points later.
    {   int owner = flags.getColour(start);
        flags.setAllFlags(4, false);
        flags.setAllFlags(5, false);
        flags.setAllFlags(9, false);
        Stack stack = new Stack();
        stack.push(start);

        while (! stack.empty()) {
            Point2 current = (Point2) stack.pop();
            for (Iterator i = current.neighbours(flags.size); i.hasNext();) {
                Point2 pt = (Point2) i.next();
                if (flags.getOwner(pt) != 2
                    && flags.getColour(pt) != owner) continue;
                if (flags.hasFlag(pt, 4) || flags.hasFlag(pt, 5)) continue;
                if ( flags.getColour(pt) == owner
                    || flags.hasFlag(pt, BoardFlags.colourFlag(StoneUtil.opponent(owner))) )
                {   flags.setFlag(pt, 5, true);
                } else flags.setFlag(pt, 4, true);
                stack.push(pt);
            }
        }
    }

    /**
     * Returns true when the area is not accepted as fixed eyes. oaps and eaps are histograms
     * indexed by a neighbour count, which is at most 4 on a grid, hence length 5. countNeighbours
     * looks only at flag-4 points, so neighbours outside the area are ignored.
     */
    private static boolean assessEyes
    (   BoardFlags flags, Point2 start, int owner)
    // See if an eyespace (region 4) is nakade.
    {   int enemy = StoneUtil.opponent(owner);
        Stack stack = new Stack();
        stack.push(start);
        flags.setFlag(start, 9, true);
        int totalPoints = 0;
        boolean hasLibs = false;
        int[] oaps = new int[5];
        int ownPoints = 0;
        int[] eaps = new int[5];

        // Scan the eyespace for all points.
        while (! stack.empty()) {
            Point2 current = (Point2) stack.pop();
            ++ totalPoints;
            int count;
            if (flags.getColour(current) == enemy) {
                count = countNeighbours(flags, current, enemy);
                ++oaps[count];
                ++ ownPoints;
            } else {
                count = countNeighbours(flags, current, 2);
                ++eaps[count];
                // A colour-2 point with three or more colour-2 neighbours in the area rejects the
                // area at once, before the rest of it is walked.
                if (count >= 3) return true;
                count = countNeighbours(flags, current, enemy);
                if (count == 0) hasLibs = true;
            }
            //Add all unchecked bordering regions
            for (Iterator i = current.neighbours(flags.size); i.hasNext();) {
                Point2 pt2 = (Point2) i.next();
                if (! flags.hasFlag(pt2, 4) || flags.hasFlag(pt2, 9)) continue;
                stack.push(pt2);
                flags.setFlag(pt2, 9, true);
            }
        }

        // Check for eye shapes.
        if (ownPoints == 0) {
            switch (totalPoints) {
                case 1:
                case 2:
                    return false;

                case 4:
                    return eaps[2] != 4;
                default: return true;
            }
        }

        // Generic Shape (at least one own point)
        if (hasLibs) return true;
        // Counts opponent-colour points with two or more such neighbours in the area. Fewer than
        // two accepts the area.
        int threes = oaps[4] + oaps[3] + oaps[2];
        if (threes < 2) return false;

        // Example: four opponent points in a 2x2 square give oaps[2] == 4 and nothing else, so the
        // area is accepted.
        if ((oaps[1] == 2 && oaps[4] == 1 && oaps[3] == 0)
            || (oaps[1] == 1 && oaps[4] == 0 && oaps[3] == 1)
            || (oaps[1] == 0 && oaps[4] == 0 && oaps[3] == 0) )
        {   if (oaps[4] + oaps[3] + oaps[2] == 4 && oaps[1] < 3) return false;
        }

        if (oaps[4] == 1 && oaps[2] == 6 && ownPoints == 7) {
            return false;
        }

        return true;
    }

    /**
     * owner is compared with getColour, so passing 2 counts colour-2 points. Only flag-4 points
     * count.
     */
    private static int countNeighbours
    (   BoardFlags flags, Point2 center, int owner)
    // Count the flagged neighbours of owner for center.
    {   int count = 0;
        for(Iterator i = center.neighbours(flags.size); i.hasNext();) {
            Point2 pt = (Point2) i.next();
            if (flags.getColour(pt) == owner && flags.hasFlag(pt, 4)) ++count;
        }
        return count;
    }

    /**
     * Returns a read-only view of the list, not a copy. Modifying it throws
     * UnsupportedOperationException.
     */
    public Collection getTerritory(int player)
    // The territory points of player.
    {   return Collections.unmodifiableCollection(listFor(player));
    }

    private ArrayList listFor(int player)
    {   return player == 0 ? zeroList : oneList;
    }
}
