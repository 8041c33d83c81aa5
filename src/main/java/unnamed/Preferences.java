package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The abstract base class for our preferences.  It contains a set of
 * static methods for putting/getting values out of the
 * preference store, and a subclass that implements the backend
 * operations.
 */
public abstract class Preferences {
  /**
   * While null, values live in the static map and are saved to fileName; otherwise the backend
   * holds them.
   */
  private static Preferences backend;

  /**
   * Indicates if preferences were loaded successfully.
   */
  private static boolean loaded = false;

  /**
   * Our set of values.  This is only used if there is no backend;
   * otherwise, this is maintained by the backend.
   */
  private static final HashMap values = new HashMap();

  /**
   * Notifies listeners of changed values.
   */
  private static PropertyChangeSupport changes =
    new PropertyChangeSupport(values);

  /**
   * Our filename.  This is only maintained if there is no backend.
   */
  private static String fileName = null;

  /**
   * Set the value for a particular key.  If the value is null, that
   * key is removed from the preferences.
   */
  public static void set(String key, Object value) {
    if (backend == null) {
      storeLocal(key, value);
    } else {
      backend.putObject(key, value);
      // The old value is reported as null. PropertyChangeSupport suppresses an event only when old
      // and new are equal and non-null, so every set through the backend fires.
      changes.firePropertyChange(key, null, value);
    }
  }

  /**
   * Stores a value locally, used when there is no backend.
   */
  private static void storeLocal(String key, Object value) {
    Object oldValue;

    if (value == null)
      oldValue = values.remove(key);
    else
      oldValue = values.put(key, value);

    // Compares identities, so a fresh wrapper for an equal value still gets here.
    // PropertyChangeSupport then drops the event because the values are equal. Removing a key that
    // is absent fires nothing.
    if (oldValue != value)
      changes.firePropertyChange(key, oldValue, value);
  }

  /** Sets the value for a particular key. */
  public static void set(String key, String value) {
    if (backend == null) {
      storeLocal(key, value);
    } else {
      backend.putString(key, value);
      changes.firePropertyChange(key, null, value);
    }
  }

  /** Sets the value for a particular key. */
  public static void set(String key, int value) {
    if (backend == null) {
      storeLocal(key, new Integer(value));
    } else {
      backend.putInt(key, value);
      changes.firePropertyChange(key, null, new Integer(value));
    }
  }

  /** Sets the value for a particular key. */
  public static void set(String key, long value) {
    if (backend == null) {
      storeLocal(key, new Long(value));
    } else {
      backend.putLong(key, value);
      changes.firePropertyChange(key, null, new Long(value));
    }
  }

  /** Sets the value for a particular key. */
  public static void set(String key, float value) {
    if (backend == null) {
      storeLocal(key, new Float(value));
    } else {
      backend.putFloat(key, value);
      changes.firePropertyChange(key, null, new Float(value));
    }
  }

  /** Sets the value for a particular key. */
  public static void set(String key, boolean value) {
    if (backend == null) {
      storeLocal(key, new Boolean(value));
    } else {
      backend.putBoolean(key, value);
      changes.firePropertyChange(key, null, new Boolean(value));
    }
  }

  /** Sets the value for a particular key. */
  public static void set(String key, byte[] value) {
    if (backend == null) {
      storeLocal(key, value);
    } else {
      backend.putBytes(key, value);
      changes.firePropertyChange(key, null, value);
    }
  }

  /** Gets the value for a particular key. */
  public static Object get(String key, Object defaultValue) {
    if (backend == null) {
      Object value = values.get(key);
      return (value == null) ? defaultValue : value;
    } else {
      return backend.getObject(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static String get(String key, String defaultValue) {
    if (backend == null) {
      String value = (String)values.get(key);
      return (value == null) ? defaultValue : value;
    } else {
      return backend.getString(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static int get(String key, int defaultValue) {
    if (backend == null) {
      Object value = values.get(key);
      // The typed local getters cast. A key stored with another type throws ClassCastException.
      return (value == null) ? defaultValue : ((Integer)value).intValue();
    } else {
      return backend.getInt(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static long get(String key, long defaultValue) {
    if (backend == null) {
      Object value = values.get(key);
      return (value == null) ? defaultValue : ((Long)value).longValue();
    } else {
      return backend.getLong(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static float get(String key, float defaultValue) {
    if (backend == null) {
      Object value = values.get(key);
      return (value == null) ? defaultValue : ((Float)value).floatValue();
    } else {
      return backend.getFloat(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static boolean get(String key, boolean defaultValue) {
    if (backend == null) {
      Object value = values.get(key);
      return (value == null) ? defaultValue : ((Boolean)value).booleanValue();
    } else {
      return backend.getBoolean(key, defaultValue);
    }
  }

  /** Gets the value for a particular key. */
  public static byte[] get(String key, byte[] defaultValue) {
    if (backend == null) {
      byte[] value = (byte[])values.get(key);
      return (value == null) ? defaultValue : value;
    } else {
      return backend.getBytes(key, defaultValue);
    }
  }

  public static void addListener(String prop, PropertyChangeListener listener) {
    changes.addPropertyChangeListener(prop, listener);
  }

  public static void removeListener(String prop, PropertyChangeListener listener) {
    changes.removePropertyChangeListener(prop, listener);
  }

  /**
   * Returns null on success, or a message saying why loading failed.
   */
  public static String init(String fileName, Class pkg) {
    if (backend == null) {
      try {
        // Try to load the backend class.
        backend = (Preferences)Class.forName("unnamed.PreferenceStore").newInstance();
      } catch (Throwable e) {
        // Fall through.
      }
    }

    // If there is no backend, load things.
    if (backend == null)
      return load(fileName);

    backend.setPackage(pkg);

    loaded = true;

    return null;
  }

  public static String load(String n) {
    // Load the preferences.
    InputStream is = null;
    String errMsg = null;

    if (ResourceLoader.isAvailable()) {
      fileName = n;

      try {
        is = ResourceLoader.openResource(n);
      } catch (IOException e) {
        errMsg = e.toString();
      }
    } else {
      // For n = "foo" this gives "<home>/.foorc". It uses "." when user.home is unset.
      fileName =
        System.getProperty("user.home", ".") + '/' + '.' + n + 'r' + 'c';

      try {
        is = new FileInputStream(fileName);
      } catch (FileNotFoundException e) {
        // No big deal.  This is okay.
        return null;
      }
    }

    if (errMsg == null) {
      try {
        ObjectInputStream ois = new ObjectInputStream(is);

        // Load everything from ois
        HashMap newValues = (HashMap)ois.readObject();
        ois.close();

        // Set our preferences from the hash.
        Iterator iter = newValues.keySet().iterator();

        while (iter.hasNext()) {
          String key = (String)iter.next();
          storeLocal(key, newValues.get(key));
        }

        if (ResourceLoader.isAvailable()) {
          // Restored only when ResourceLoader is available, matching save(), which stores it only
          // then.
          String dir = get("org.igoweb.util:workingDir", (String)null);

          if (dir != null)
            System.setProperty("user.dir", dir);
        }

        loaded = true;

        return null;
      } catch (Exception e) {
        errMsg = e.toString();
        try { is.close(); } catch (Exception ignored) {}
      }
    }

    // Reached when opening or reading fails; fileName is used once it has been set.
    return StringTable.getFormattedArray(-24406070,
      new Object[] {(fileName == null) ? n : fileName.toString(), errMsg});
  }

  public abstract void setPackage(Class packageClass);

  public abstract void putObject(String key, Object value);
  public abstract void putString(String key, String value);
  public abstract void putInt(String key, int value);
  public abstract void putLong(String key, long value);
  public abstract void putBoolean(String key, boolean value);
  public abstract void putFloat(String key, float value);
  public abstract void putBytes(String key, byte[] value);

  public abstract Object getObject(String key, Object defaultValue);
  public abstract String getString(String key, String defaultValue);
  public abstract int getInt(String key, int defaultValue);
  public abstract long getLong(String key, long defaultValue);
  public abstract boolean getBoolean(String key, boolean defaultValue);
  public abstract float getFloat(String key, float defaultValue);
  public abstract byte[] getBytes(String key, byte[] defaultValue);

  /**
   * Returns null on success, or an error message.
   */
  public static String save() {
    // If we have a backend, it saves automatically.
    if (backend != null)
      return null;

    try {
      OutputStream os;

      if (ResourceLoader.isAvailable()) {
        // Stored before writing so the working directory is part of the saved map.
        storeLocal("org.igoweb.util:workingDir", System.getProperty("user.dir"));

        os = ResourceLoader.createResource(fileName, 10240L);
      } else {
        os = new FileOutputStream(fileName);
      }

      ObjectOutputStream oos = new ObjectOutputStream(os);
      try {
        oos.writeObject(values);
      } finally {
        oos.close();
      }

      return null;
    } catch (IOException e) {
      return StringTable.getFormattedArray(-24406069,
        new Object[] {fileName.toString(), e.getMessage()});
    }
  }

  public static void remove(String key) {
    if (backend == null) {
      storeLocal(key, null);
    } else {
      backend.putObject(key, null);
      changes.firePropertyChange(key, null, null);
    }
  }

  /**
   * Returns false without doing anything when there is no backend.
   */
  public static boolean enterNode(String name) {
    if (backend == null)
      return false;

    backend.openNode(name);

    return true;
  }

  public abstract boolean openNode(String name);
}
