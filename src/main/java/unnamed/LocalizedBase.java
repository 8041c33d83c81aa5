package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A bundle of texts keyed by integer ids, loaded from the properties resource of the given base
 * name and locale. Patterns are formatted with java.text.MessageFormat.
 */
public abstract class LocalizedBase {
    private final ResourceBundle texts;
    private final Locale locale;
    private final boolean visible;

    /**
     * @param name the base name of the resource, such as "unnamed.Texts"
     * @param locale the locale to load and format for
     * @param visible whether this bundle is shown to users (false for internal bundles)
     */
    public LocalizedBase(String name, Locale locale, boolean visible) {
        this.locale = locale;
        this.visible = visible;
        // The class loader of the concrete subclass looks up the resource. A base name with no
        // bundle at all makes getBundle throw MissingResourceException.
        this.texts = ResourceBundle.getBundle(name, locale, getClass().getClassLoader());
    }

    public Locale getLocale() { return locale; }

    public boolean isVisible() { return visible; }

    /** Returns the text of the id; throws MissingResourceException when the bundle has none. */
    public String getString(int id) {
        // Keys are the decimal text of the id, so id -382651069 reads key "-382651069".
        return texts.getString(Integer.toString(id));
    }

    public String formatArray(int id, Object[] values) {
        // A new MessageFormat is built per call in this bundle's locale, so numbers format for
        // that locale. Apostrophes in a pattern act as MessageFormat quotes.
        return new MessageFormat(getString(id), locale).format(values);
    }

    public String formatValue(int id, Object value) {
        // The single value fills placeholder {0}.
        return formatArray(id, new Object[] { value });
    }
}
