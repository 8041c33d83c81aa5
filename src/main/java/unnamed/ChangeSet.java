/*
 * Records the net changes to a set of StoneGroup objects for one owner point and slot. Adding a
 * group that is pending removal cancels the removal, and removing a pending addition cancels the
 * addition, so a group never sits in both lazily created sets. merge folds another ChangeSet in by
 * the same rule.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ChangeSet {
	public final Point2 owner;
	public final int slot;
	private HashSet added = null;
	private HashSet removed = null;
	private final int[] bounds = new int[2];
	private static final Iterator EMPTY =
		new ArrayList().iterator();

	public ChangeSet(int[] bounds, Point2 owner, int slot) {
		this.owner = owner;
		this.slot = slot;
		// Only the first two entries of the caller's array are copied, so later writes to that
		// array don't show here.
		this.bounds[0] = bounds[0];
		this.bounds[1] = bounds[1];
	}
	public final int bound(int i) {
		return bounds[i];
	}
	public void addChange(StoneGroup group) {
		if (removed == null || !removed.remove(group))
		{
			if (added == null)
				added = new HashSet();
			added.add(group);
		}
	}
	public void removeChange(StoneGroup removedGroup) {
		if (added == null || !added.remove(removedGroup)) {
			if (removed == null)
				removed = new HashSet();
			removed.add(removedGroup);
		}
	}
	public Iterator removedIterator() {
		return iteratorOf(removed);
	}
	public Iterator addedIterator() {
		return iteratorOf(added);
	}
	private final Iterator iteratorOf(Collection c) {
		return c == null ? EMPTY : c.iterator();
	}
	/**
	 * Both sets are created first so the loops can call remove on them without null checks.
	 */
	public void merge(ChangeSet nearChanges) {
		if (added == null)
			added = new HashSet();
		if (removed == null)
			removed = new HashSet();
		if (nearChanges.added != null)
			for (Iterator it = nearChanges.added.iterator(); it.hasNext();) {
				StoneGroup g = (StoneGroup)it.next();
				if (!removed.remove(g))
					added.add(g);
			}
		if (nearChanges.removed != null)
			for (Iterator it = nearChanges.removed.iterator(); it.hasNext();) {
				StoneGroup g = (StoneGroup)it.next();
				if (!added.remove(g))
					removed.add(g);
			}
	}
}
