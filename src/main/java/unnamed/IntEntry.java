/*
 * Chain node of IntHashMap holding a primitive int key, a value and the next entry in the same
 * bucket, exposed through Map.Entry with the key boxed as an Integer.
 */
package unnamed;

import java.util.Map;

public class IntEntry implements Map.Entry {
    public int key;
    public Object value;
    public IntEntry next;

    /**
     * Both constructors leave next null; IntHashMap links the entry into its bucket itself.
     */
    private IntEntry(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    public IntEntry(int key, Object value, EntryTag alt) {
        this(key, value);
    }


    /**
     * Boxes a new Integer on every call.
     */
    public Object getKey() {
        return new Integer(this.key);
    }


    public Object getValue() {
        return this.value;
    }


    public Object setValue(Object value) {
        Object oldValue = this.value;

        this.value = value;

        return oldValue;
    }


    public boolean equals(Object o) {
        if (o == null || !(o instanceof Map.Entry)) {
            return false;
        }

        Map.Entry e = (Map.Entry)o;
        // Compares against any Map.Entry by boxed key and null-aware value.
        return new Integer(this.key).equals(e.getKey())
            && ((this.value == null) ? (e.getValue() == null) : (this.value.equals(e.getValue())));
    }

    /** As Map.Entry defines it, so that equal entries hash alike. */
    public int hashCode() {
        // E.g. key 5 with a value whose hash is 3 gives 5 ^ 3 = 6.
        return this.key ^ (this.value == null ? 0 : this.value.hashCode());
    }
}
