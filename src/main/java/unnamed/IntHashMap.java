/*
 * Hash map from primitive int keys to objects using separate chaining: the bucket is the key with
 * its sign bit cleared modulo an odd table length, and new entries are pushed onto the head of
 * their bucket. An insert that finds count at the 0.75 load threshold first grows the table to
 * 2n+1 slots. The Object-keyed Map methods unbox an Integer and delegate to the int methods, and
 * entrySet iterates through EntryIterator, which reads the table and modCount directly.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class IntHashMap extends AbstractMap {
    private IntEntry[] table;
    private int threshold;
    private int count;
    /**
     * Increased by inserts of new keys, by removals and by clear, but not by replacing a value;
     * EntryIterator compares against it.
     */
    public transient volatile int modCount = 0;

    public IntHashMap() {
        this(7);
    }

    public IntHashMap(int estimatedSize) {
        // Sizes the table for estimatedSize entries at 0.75 load, rounded up and forced odd: the
        // default 7 gives 9.33 + 0.9999 → 10, then | 1 gives 11 slots, with threshold 8.
        int m2 = (int)(estimatedSize / 0.75 + 0.9999) | 1;
        table = new IntEntry[m2];
        threshold = (int)(m2 * 0.75);
    }

    public boolean containsIntKey(int key) {
        // Masking the sign bit keeps the index non-negative for negative keys; -1 becomes
        // 0x7fffffff before the modulo.
        IntEntry e = table[(key & 0x7fffffff) % table.length];

        while (e != null) {
            if (e.key == key) {
                return true;
            }

            e = e.next;
        }

        return false;
    }

    /**
     * The Object-keyed methods cast to Integer, so a key of another type throws ClassCastException
     * and a null key throws NullPointerException.
     */
    public boolean containsKey(Object key) {
        return containsIntKey(((Integer)key).intValue());
    }

    public Object get(Object key) {
        return getInt(((Integer)key).intValue());
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsIntKey tells the
     * two apart.
     */
    public Object getInt(int key) {
        IntEntry e = table[(key & 0x7fffffff) % table.length];

        while (e != null) {
            if (e.key == key) {
                return e.value;
            }

            e = e.next;
        }

        return null;
    }

    public Object putInt(Integer key, Object value) {
        return putInt(key.intValue(), value);
    }

    public Object putInt(int key, Object value) {
        int index = (key & 0x7fffffff) % table.length;

        // An existing key gets its value replaced in place and the old value returned, without
        // changing count or modCount.
        for (IntEntry e = table[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object oldValue = e.value;

                e.value = value;

                return oldValue;
            }
        }

        modCount++;

        // Growth is checked before adding; the index is recomputed because the table length
        // changed. With 11 slots, the ninth new key triggers it.
        if (count == threshold) {
            rehash();
            index = (key & 0x7fffffff) % table.length;
        }

        // Creates the new entry.
        IntEntry e = new IntEntry(key, value, null);
        e.next = table[index];
        table[index] = e;
        count++;

        return null;
    }

    public Object remove(Object key) {
        return removeInt(((Integer)key).intValue());
    }


    public Object removeInt(int key) {
        int index = (key & 0x7fffffff) % table.length;

        // The trailing prev pointer lets a match be unlinked either at the head of the bucket or
        // in the middle of the chain.
        for (IntEntry e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev == null) {
                    table[index] = e.next;
                } else {
                    prev.next = e.next;
                }

                count--;
                modCount++;

                return e.value;
            }
        }

        return null;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }


    /**
     * Keeps the current capacity and only empties the slots.
     */
    public void clear() {
        modCount++;
        Arrays.fill(table, null);
        count = 0;
    }

    /**
     * Each call returns a new view backed by this map; its size and clear go straight to the map,
     * and removal goes through the iterator.
     */
    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return new EntryIterator(IntHashMap.this);
            }


            public int size() {
                return count;
            }


            public void clear() {
                IntHashMap.this.clear();
            }
        };
    }

    private void rehash() {
        int oldCapacity = table.length;
        IntEntry[] oldMap = table;
        // E.g. 11 slots become 23 with threshold 17. Each entry is pushed onto the head of its new
        // bucket, so entries that stay together come out in reverse order.
        int newCapacity = oldCapacity * 2 + 1;
        IntEntry[] newMap = new IntEntry[newCapacity];

        // Moves the entries.
        for (int i = 0; i < oldCapacity; i++) {
            for (IntEntry e = oldMap[i]; e != null;) {
                IntEntry next = e.next;
                int index = (e.key & 0x7fffffff) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
                e = next;
            }
        }

        // Now swaps in the new map.
        table = newMap;
        threshold = (int)(newCapacity * 0.75);
    }

    /**
     * Hands EntryIterator the map's live table array.
     */
    public static IntEntry [] getTable (IntHashMap m) {
        return m.table;
    }
}
