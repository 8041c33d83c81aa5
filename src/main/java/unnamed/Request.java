package unnamed;

/**
 * A request of another user to the user (a challenge or an invitation), with its level: the level
 * picks the request panel's title (ToolPanel), and a request of level 3 or more is always put to
 * the user (ClientWindowController, event 94).
 */
public class Request {
    /** The name of the user who asks: the user's name lists (AppContext.getList) hold such names. */
    public final String id;
    /** The server's number of the request, which the answer names. */
    public final int number;
    /**
     * Read through getLevel, which picks the panel title; 3 or more always reaches the user.
     */
    private final int level;
    /** What the asking user says. */
    public final String text;
    /** The id of the game or proposal the request is about, or 0. */
    public final int item;

    /**
     * item is 0 when the request concerns no game or proposal.
     */
    public Request(String id, int number, int level, String text, int item) {
        this.id = id;
        this.number = number;
        this.level = level;
        this.text = text;
        this.item = item;
    }

    public int getLevel() {
        return level;
    }
}
