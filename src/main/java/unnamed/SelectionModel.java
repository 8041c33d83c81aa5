package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractListModel;

/**
 * A list model that holds each element once, kept in the order of its comparator. Elements that
 * compare equal keep the order in which they were added.
 */
public class SelectionModel extends AbstractListModel implements Collection {
	private final ArrayList items = new ArrayList();
	private final Comparator comparator;

	public SelectionModel(Comparator comparator) {
		this.comparator = comparator;
	}

	/** The comparator that orders the list. */
	public Comparator getComparator() {
		return comparator;
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}

	/** Inserts the element in order; false when it is already held. */
	public boolean add(Object o) {
		// Membership is by equals, with a linear scan.
		if (items.contains(o))
			return false;
		// Scanning from the end makes appends in order cheap and puts a new element after those
		// equal to it.
		int i = items.size();
		// Example: adding 4 to [1, 3, 5] stops with i at 2, giving [1, 3, 4, 5].
		while (i > 0 && comparator.compare(items.get(i - 1), o) > 0)
			i--;
		items.add(i, o);
		fireIntervalAdded(this, i, i);
		return true;
	}

	public boolean remove(Object o) {
		// Found by equals; an element whose key changed is still found here.
		int i = items.indexOf(o);
		if (i < 0)
			return false;
		items.remove(i);
		fireIntervalRemoved(this, i, i);
		return true;
	}

	/** Moves an element whose sort key has changed to its place. */
	public void update(Object o) {
		// Not held: nothing is added.
		if (remove(o))
			add(o);
	}

	/** Repaints the row of the element, if it is held. */
	public void fireChanged(Object o) {
		int i = items.indexOf(o);
		if (i >= 0)
			fireContentsChanged(this, i, i);
	}

	/** Sorts the list again (after the keys or the comparator's order changed) and tells the views. */
	public void sort() {
		// Collections.sort is stable, so equal elements keep their relative order.
		Collections.sort(items, comparator);
		fireChanged();
	}

	public void refresh() {
		sort();
	}

	/** Tells the views that any row may have changed. */
	public void fireChanged() {
		// An empty list still fires the range 0 to 0.
		fireContentsChanged(this, 0, Math.max(items.size() - 1, 0));
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	/** Iterates over a copy, so the model may change during the iteration. */
	public Iterator iterator() {
		return new ArrayList(items).iterator();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public Object[] toArray(Object[] a) {
		return items.toArray(a);
	}

	public boolean containsAll(Collection c) {
		return items.containsAll(c);
	}

	/**
	 * Each element goes through add, so order and uniqueness hold and each insertion fires.
	 */
	public boolean addAll(Collection c) {
		boolean changed = false;
		for (Iterator i = c.iterator(); i.hasNext();)
			changed |= add(i.next());
		return changed;
	}

	public boolean removeAll(Collection c) {
		boolean changed = false;
		for (Iterator i = c.iterator(); i.hasNext();)
			changed |= remove(i.next());
		return changed;
	}

	public boolean retainAll(Collection c) {
		// Fires a change over the whole list, whether or not anything was dropped.
		boolean changed = items.retainAll(c);
		fireChanged();
		return changed;
	}

	public void clear() {
		int size = items.size();
		items.clear();
		// No event for an empty list, whose range would be 0 to -1.
		if (size > 0)
			fireIntervalRemoved(this, 0, size - 1);
	}
}
