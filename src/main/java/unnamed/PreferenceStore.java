/*
 * Key-value store backed by java.util.prefs. setPackage must select a node before any other call,
 * and openNode then moves below it. Primitive and byte-array values map straight onto Preferences.
 * Objects are written as JavaBeans XML with whitespace between tags removed and decoded on read,
 * and any decoding failure gives the default. A null string or object removes its key.
 */
package unnamed;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

public class PreferenceStore extends unnamed.Preferences {
    private Preferences preferences;
    /**
     * Collapses whitespace runs between tags: ">\n  <" becomes "><".
     */
    public static final Pattern WHITESPACE_BETWEEN_TAGS = Pattern.compile(">\\s+<");

    public PreferenceStore() {
    }

    public void setPackage(Class clazz) {
        // Picks the user node named after the class's package.
        this.preferences = Preferences.userNodeForPackage(clazz);
    }

    public void putString(String key, String value) {
        if (value == null) {
            this.preferences.remove(key);
        } else {
            this.preferences.put(key, value);
        }
    }

    public void putObject(String key, Object obj) {
        this.putObjectInto(this.preferences, key, obj);
    }

    private void putObjectInto(Preferences pref, String key, Object obj) {
        if (obj == null) {
            pref.remove(key);
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XMLEncoder encoder = new XMLEncoder(os);
            encoder.writeObject(obj);
            // Closing flushes the complete XML into os before its bytes are read.
            encoder.close();

            try {
                // Preferences refuses values longer than MAX_VALUE_LENGTH with an
                // IllegalArgumentException.
                pref.put(key, WHITESPACE_BETWEEN_TAGS.matcher(new String(os.toByteArray(), "UTF-8")).replaceAll("><"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        this.preferences.putBoolean(key, value);
    }

    public void putFloat(String key, float value) {
        this.preferences.putFloat(key, value);
    }

    public void putInt(String key, int value) {
        this.preferences.putInt(key, value);
    }

    public void putLong(String key, long value) {
        this.preferences.putLong(key, value);
    }

    public void putBytes(String key, byte[] value) {
        this.preferences.putByteArray(key, value);
    }

    public String getString(String key, String defaultValue) {
        return this.preferences.get(key, defaultValue);
    }

    public Object getObject(String key, Object defaultValue) {
        String objectStr = this.preferences.get(key, null);
        if (objectStr == null) {
            return defaultValue;
        } else {
            Object obj = this.decodeObject(objectStr);
            // An object that decodes to null also yields the default.
            return obj == null ? defaultValue : obj;
        }
    }

    private Object decodeObject(String str) {
        try {
            return (new XMLDecoder(new ByteArrayInputStream(str.getBytes("UTF-8")))).readObject();
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        return this.preferences.getByteArray(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return this.preferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    public boolean openNode(String path) {
        // Relative paths nest: openNode("a") followed by openNode("b") ends at a/b. The method
        // always returns true.
        this.preferences = this.preferences.node(path);
        return true;
    }
}
