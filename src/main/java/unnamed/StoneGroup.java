/*
 * Holds one chain of a single color as a sorted stone array, plus a sorted liberty array. A group
 * starts from one stone and grows only through the merge constructor, which builds a new group
 * from two others. Liberties are then kept up to date by binary-search inserts and removals. The
 * hash and equals depend only on color and the stone set, and the stones are exposed as a
 * read-only Collection.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/** A group of stones and liberties.
    Liberties: Empty points next to this group, stored as a sorted array.
**/
public class StoneGroup extends AbstractCollection
{   private final int hash;
    public final int color;
    private int libertyCount;
    /** The stones of this group, sorted from small to large by compareTo. **/
    private final Point2[] stones;

    /** The liberties next to this group, sorted from small to large by
        compareTo.
    **/
    private final Point2[] liberties;

    public StoneGroup(int nColor, Point2 firstStone)
    {   color = nColor;
        // This matches folding one stone into a seed of color, which is how the merge constructor
        // hashes. Groups with the same stones therefore get the same hash however they were built.
        hash = nColor * -1640524983 + firstStone.hashCode();
        libertyCount = 0;
        stones = new Point2[1];
        stones[0] = firstStone;
        liberties = new Point2[4];
    }

    /** Merge the two groups together. **/
    public StoneGroup(StoneGroup group1, StoneGroup group2)
    {   if(group1.color != group2.color) {
            throw new IllegalArgumentException
            (   "Can't merge groups of different color." );
        }
        color = group1.color;

        int hashCode = color;
        stones = new Point2[group1.size() + group2.size()];
        int spot = stones.length;
        int index1 = group1.size() - 1;
        int index2 = group2.size() - 1;
        // Merges from the largest end of each sorted array, filling stones from the back. Each
        // placed stone is folded into the hash.
        do {
            int comparison = group1.stones[index1].compareTo(
                group2.stones[index2] );
            if(comparison == 0) {
                throw new IllegalArgumentException
                ("Can't merge groups that contain the same stone."); }
            else if(comparison > 0) {
                // The next point to add is a group1 point.
                Point2 stone = group1.stones[index1];
                stones[--spot] = stone;
                hashCode = hashCode * -1640524983 + stone.hashCode();
                if(index1 != 0) { --index1; continue; }
                // Group1 is out of stones.
                System.arraycopy(group2.stones, 0, stones, 0, index2 + 1);
                break;
            } else {
                Point2 stone = group2.stones[index2];
                stones[--spot] = stone;
                hashCode = hashCode * -1640524983 + stone.hashCode();
                if(index2 != 0) { --index2; continue; }
                // Group2 is out of stones.
                System.arraycopy(group1.stones, 0, stones, 0, index1 + 1);
                break;
            }
        } while(true);
        // Folds the copied prefix in descending order too. The hash thus equals color folded with
        // every stone from largest to smallest.
        while(spot > 0) {
            --(spot);
            hashCode = hashCode * -1640524983 + stones[spot].hashCode();
        }
        hash = hashCode;

        // The capacity is 2n+2, which gives four slots for one stone and six for two. addLiberty
        // never enlarges the array.
        liberties = new Point2[2 * stones.length + 2];
        libertyCount = 0;
        index1 = index2 = 0;
        // An ordinary sorted merge in which a point shared by both groups is kept once. For
        // example, liberties [a,c] and [b,c] with a<b<c give [a,b,c].
        for(;;) {
            if(index1 >= group1.libertyCount) {
                System.arraycopy(
                    group2.liberties, index2, liberties, libertyCount,
                    group2.libertyCount - index2);
                libertyCount += group2.libertyCount - index2;
                break;
            } else if(index2 >= group2.libertyCount) {
                System.arraycopy(
                    group1.liberties, index1, liberties, libertyCount,
                    group1.libertyCount - index1);
                libertyCount += group1.libertyCount - index1;
                break;
            } else {
                int comparison = group1.liberties[index1].compareTo(
                    group2.liberties[index2]);
                if(comparison < 0) {
                    // Use the lib from group 1;
                    liberties[libertyCount++] = group1.liberties[index1++];
                } else if(comparison == 0) {
                    // Advance both indexes, adding the group 1 liberty only.
                    liberties[libertyCount++] = group1.liberties[index1++];
                    ++index2;
                } else {
                    // Use the liberty from group 2.
                    liberties[libertyCount++] = group2.liberties[index2++];
                }
            }
        }
    }

    public void addLiberty(Point2 pt)
    {   // Find where this point should be, and add it if it's not already 
        // there.
        int lowGuess = 0;
        // Searches the used part only. For example, inserting c into [a,b,d]: guess 1 (b<c) sets
        // low to 2, then guess 2 (d>c) sets high to 2. So c goes into slot 2 and d shifts right.
        int highGuess = libertyCount;
        while(lowGuess != highGuess) {
            int guess = (lowGuess + highGuess) >> 1;
            int comparison = liberties[guess].compareTo(pt);
            if(comparison == 0) return;
            else if(comparison < 0) lowGuess = guess + 1;
            else highGuess = guess;
        }
        // When the search ends at libertyCount, the point is appended and nothing shifts.
        if(lowGuess < libertyCount) {
            if(liberties[lowGuess].equals(pt)) return;
            System.arraycopy(
                liberties, lowGuess, liberties, lowGuess + 1,
                libertyCount - lowGuess );
        }
        liberties[lowGuess] = pt;
        ++libertyCount;
    }

    /**
     * Only the count is reset. Old entries past libertyCount are ignored and are overwritten by
     * later adds.
     */
    public final void clearLiberties()
    {   libertyCount = 0;
    }

    public void removeLiberty(Point2 pt)
    {   int lowGuess = 0;
        int highGuess = libertyCount;
        while(lowGuess != highGuess) {
            int guess = (lowGuess + highGuess) >> 1;
            int comparison = liberties[guess].compareTo(pt);
            if(comparison == 0) {
                lowGuess = guess;
                break;
            } else if(comparison < 0) lowGuess = guess + 1;
            else highGuess = guess;
        }
        if(lowGuess < libertyCount && liberties[lowGuess].equals(pt)) {
            --libertyCount;
            System.arraycopy(
                liberties, lowGuess + 1, liberties, lowGuess,
                libertyCount - lowGuess);
        }
    }

    public final int getLibertyCount()
    {   return libertyCount;
    }

    /**
     * Stones are sorted, so this is the smallest stone by compareTo.
     */
    public final Point2 getFirstStone()
    {   return stones[0];
    }

    public final Iterator iterator()
    {   return new StoneGroupIterator(stones, stones.length);
    }

    public final int hashCode()
    {   return hash;
    }

    public boolean equals(Object other)
    {   if(other == this) return true;
        // Both stone arrays are sorted, so Arrays.equals holds exactly when the two groups contain
        // the same stones.
        if(other == null || other.getClass() != getClass()) return false;
        StoneGroup group = (StoneGroup) other;
        return group.color == color && Arrays.equals(
            stones, group.stones );
    }

    public final int size()
    {   return stones.length;
    }
}
