/*
 * Abstract localized message bundle; getInstance casts StringTable's bundle, so that bundle must
 * be a Messages subclass. getMessage calls format with both flags true, and the alternate, count
 * and short-range accessors throw unless a subclass overrides them.
 */
package unnamed;

import java.util.Locale;

public abstract class Messages extends LocalizedBase {
    public static Messages getInstance() {
        return (Messages)(StringTable.getBundle());
    }

    public Messages(String name, Locale locale, boolean visible) {
        super(name, locale, visible);
    }

    public final String getMessage(int id) { return format(id, true, true); }
    public abstract String format(int id, boolean power, boolean noun);
    public abstract String formatResult(int result);
    public String getAlternate(int id) { throw new UnsupportedOperationException(); }
    public int getCount() { throw new UnsupportedOperationException(); }
    public short getShortMin() { throw new UnsupportedOperationException(); }
    public short getShortMax() { throw new UnsupportedOperationException(); }

    public abstract String getLabel(NodeType t);
    public abstract int getLength();
}
