/*
 * Holds many listeners as one GameListener, in an open-addressed hash table keyed by identity hash
 * code with linear probing; all access is synchronized. combine and subtract let a caller keep one
 * field that holds null, a single listener, or a set.
 */
package unnamed;

/**
** A set of event listeners.
*/
public class ListenerSet implements GameListener {
    private GameListener[] table;
    private int size;
    private final static GameListener[] EMPTY = new GameListener[0];
    /**
     * Exact class comparison, so a subclass would not count as a set in combine, subtract or
     * listenersOf.
     */
    private final static Class ownClass = new ListenerSet().getClass();

    private ListenerSet() {
        this.table = new GameListener[5];
    }

    /**
    ** Deliver an event to all the listeners in the set.
    */
    public void onEvent(GameEvent e) {
        GameListener[] listeners = getListeners();
        // getListeners reads the table backwards, so this reverse loop calls listeners in
        // ascending table order, which follows hash slots, not insertion order.
        for (int i = listeners.length - 1; i >= 0; --i)
            listeners[i].onEvent(e);
    }

    /**
    ** Return the array of listeners for the event, if <code>l</code> is a
    ** <code>ListenerSet</code>, null otherwise.
    */
    public static GameListener[] listenersOf(GameListener l) {
        return (l == null || l.getClass() != ownClass)
            ? null : ((ListenerSet)l).getListeners();
    }

    /**
    ** Get a properly ordered list of the current listeners.
    */
    public GameListener[] getListeners() {
        synchronized(this) {
            if (size == 0) return EMPTY;
            GameListener[] listeners = new GameListener[size];
            for (int n = 0, i = table.length-1; i >= 0; --i) {
                GameListener l = table[i];
                if (l != null) listeners[n++] = l;
            }
            return listeners;
        }
    }

    /**
    ** Internal storage reallocator.
    */
    private void rehash(int count) {
        if (count < 5) count = 5;
        GameListener[] newTable = new GameListener[count];
        for (int i = 0; i < table.length; ++i) {
            GameListener o = table[i];
            if (o != null) {
                int id = System.identityHashCode(o) % count;
                while (newTable[id] != null) {
                    ++id;  if (id >= count) id = 0;
                }
                newTable[id] = o;
            }
        }
        table = newTable;
    }

    /**
    ** Add a listener.
    */
    public void add(GameListener o) {
        if (o == null) throw new IllegalArgumentException();
        synchronized(this) {
            // size+1 (base) *1.5 (slop) + 2 (internal internal slop ;-P )
            if (((size + (size >> 1) + 2) >= table.length))
                rehash(2*table.length-1);
            int id = System.identityHashCode(o) % table.length;
            while (table[id] != null) {
                ++id;  if (id == table.length) id = 0;
            }
            ++size;
            table[id] = o;
        }
    }

    /**
    ** Remove a listener.
    */
    public void remove(GameListener o) {
        removeImpl(o, false);
    }

    private GameListener removeImpl(GameListener o, boolean mayUnwrap) {
        if (o == null) throw new IllegalArgumentException();
        synchronized(this) {
            int id = System.identityHashCode(o) % table.length;
            for (;;) {
                if (table[id] == o) break;  // found the spot
                if (table[id] == null) return this;  // not found
                ++id; if (id == table.length) id = 0;
            }
            table[id] = null;  --size;
            // Only subtract passes mayUnwrap; with one listener left, it gets that listener back
            // and replaces the set with it.
            if (size == 1 && mayUnwrap) {
                int n = 0;
                while (table[n] == null) ++n;
                return table[n];
            }
            // Shrinks when mostly empty. For example, a table of 9 holding 1 gives 3+5 = 8, so it
            // is rebuilt with 5 slots.
            if (size * 3 + 5 < table.length) {  // rehash if 2/3 empty
                rehash(2*size);
                return this;
            }
            // Entries after the new gap in the same probe run are taken out and added again, so
            // later lookups do not stop early at the empty slot.
            while (true) {
                ++id; if (id == table.length) id = 0;
                GameListener r = table[id];
                if (r == null) return this;
                table[id] = null;  --size;
                add(r);
            }
        }
    }

    /**
     * A set is changed in place and returned; add does not check for duplicates, so a listener
     * combined twice is called twice.
     */
    public static GameListener combine(GameListener a, GameListener b) {
        if (b == null) throw new IllegalArgumentException();
        if (a == null) return b;
        if (a.getClass() == ownClass) {
            ((ListenerSet)a).add(b);
            return a;
        }
        ListenerSet l = new ListenerSet();
        l.add(a);  l.add(b);
        return l;
    }

    /**
    ** Returns true iff the set is empty.
    */
    public final boolean isEmpty() { return size == 0; }

    /**
     * Returns null if l is o, l unchanged if it is not a set, and the set itself if o is not in
     * it.
     */
    public static GameListener subtract(GameListener l, GameListener o) {
        if (o == null) throw new IllegalArgumentException();
        if (l == null || l == o) return null;
        if (l.getClass() != ownClass) return l;
        return ((ListenerSet)l).removeImpl(o, true);
    }
}
