package unnamed;

/**
 * A request of the server to the user (a challenge or an invitation), with its level.
 */
public class Request {
    public final int id;
    private final int level;

    public Request(int id, int level) {
        this.id = id;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
