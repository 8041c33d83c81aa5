/*
 * Walks an IntHashMap's buckets in index order and each bucket's chain in turn, keeping nextEntry
 * one step ahead so that hasNext is only a null check. It keeps a copy of the map's modCount and
 * throws ConcurrentModificationException from next or remove if the map changed other than through
 * this iterator's own remove, which takes a fresh copy.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class EntryIterator implements Iterator {
    private final IntHashMap map;
    public int index;
    public IntEntry lastReturned;
    public IntEntry nextEntry;
    public int expectedModCount;

    public EntryIterator(IntHashMap map) {
        this.map = map;
        expectedModCount = this.map.modCount;
        nextEntry = null;

        // Finds the first non-empty slot.
        for (index = 0; index < IntHashMap.getTable(map).length; index++) {
            if (IntHashMap.getTable(map)[index] != null) {
                nextEntry = IntHashMap.getTable(map)[index];
                return;
            }
        }
    }


    public boolean hasNext() {
        return (nextEntry != null);
    }


    public Object next() {
        if (this.map.modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }

        // Past the end, next returns null rather than throwing NoSuchElementException.
        Object entry = lastReturned = nextEntry;

        if (nextEntry != null) {
            // Finds next non-null slot.
            if ((nextEntry = nextEntry.next) == null) {
                while (++index < IntHashMap.getTable(map).length) {
                    if ((nextEntry = IntHashMap.getTable(map)[index]) != null) {
                        break;
                    }
                }
            }
        }

        return entry;
    }


    public void remove() {
        // Allowed once per call to next, because a removal clears lastReturned.
        if (lastReturned == null) {
            throw new IllegalStateException();
        }

        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }

        map.removeInt(lastReturned.key);
        lastReturned = null;

        expectedModCount = map.modCount;
    }
}
