package unnamed;

/**
 * A dated entry of the user's that the server keeps (DateRangePanel lists them by month): its
 * time, its title, and whether it is restricted (only its owner may remove it).
 */
public class Entry {
    public final long time;
    public final Title title;
    public final boolean restricted;

    public Entry(long time, String title, boolean restricted) {
        this.time = time;
        this.title = new Title(title);
        this.restricted = restricted;
    }

    /** A title as the server sends it, the same in every language. */
    public static class Title {
        private final String text;

        public Title(String text) {
            this.text = text;
        }

        /**
         * The messages are not used; every language gets the text as sent.
         */
        public String getText(Messages messages) {
            return text;
        }
    }
}
