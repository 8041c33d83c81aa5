package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Locale;

/**
 * A user of the server, read from the wire as a user record: UTF name, u8 flags (bit 0 guest,
 * bit 1 member, bit 2 ranked, bit 3 rank uncertain), u8 authority level, s16 rank. The connection keeps one instance per
 * name, so users may be compared by reference.
 */
public class NameValidator {
    /** The longest valid name. */
    public static final int MAX_LENGTH = 10;

    public final String name;
    private int flags;
    private int authLevel;
    private int rank;

    public NameValidator(String name) {
        this.name = name;
    }

    /** A name of 1 to MAX_LENGTH letters and digits that starts with a letter. */
    public static boolean isValid(String s) {
        // Only ASCII counts. "a1" passes; "1a", "" and an 11-letter name fail. Null gives false.
        if (s == null || s.length() == 0 || s.length() > MAX_LENGTH || !isAsciiLetter(s.charAt(0)))
            return false;
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!isAsciiLetter(c) && (c < '0' || c > '9'))
                return false;
        }
        return true;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** The form in which names are compared: names differing only in case are one user. */
    public static String normalize(String s) {
        // Locale.ROOT keeps lower-casing the same under every default locale, for example Turkish.
        return s.toLowerCase(Locale.ROOT);
    }

    /** Reads the fields after the name of a user record. */
    void readDetails(DataInput in) throws IOException {
        // The reads keep the wire order: flags, authority level, then a signed 16-bit rank.
        flags = in.readUnsignedByte();
        authLevel = in.readUnsignedByte();
        rank = in.readShort();
    }

    public boolean isGuest() { return (flags & 1) != 0; }
    public boolean isMember() { return (flags & 2) != 0; }
    public boolean isRanked() { return (flags & 4) != 0; }
    public boolean isApproximate() { return (flags & 8) != 0; }
    public int getAuthLevel() { return authLevel; }
    public int getRank() { return rank; }

    /** The name as sent to the server. */
    public String getText() {
        return name;
    }

    /** The name as shown to the user. */
    public String getName(Messages messages) {
        return name;
    }

    /** The name as the lists show it: with the rank text for a ranked user. */
    public String toText(Messages messages) {
        // For example "name [5k]". The rank text comes from messages.getMessage(rank).
        return isRanked() ? name + " [" + messages.getMessage(rank) + "]" : name;
    }

    public String format(Messages messages) {
        return toText(messages);
    }

    public String toString() {
        return name;
    }

    /** True once the user's record has been read (a name alone has no details). */
    public boolean hasDetails() {
        // A record read with every flag bit clear also counts as having no details.
        return flags != 0;
    }

    /** A ranked user whose rank is sure, so that it counts for ranked games. */
    public boolean isQualified() {
        // A rank marked uncertain (bit 3) does not qualify.
        return isRanked() && !isApproximate();
    }

    /** The name, with the rank for a ranked user: "name [5k]". */
    public String getNameWithRank(Messages messages) {
        return toText(messages);
    }
}
