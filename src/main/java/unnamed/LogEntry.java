/*
 * Immutable message record with a millisecond timestamp, the sending player and the text, as
 * GameHistoryDialog lists them.
 */
package unnamed;

public class LogEntry {
    public final long timestamp;
    public final NameValidator player;
    public final String message;

    public LogEntry(long timestamp, NameValidator player, String message) {
        this.timestamp = timestamp;
        this.player = player;
        this.message = message;
    }
}
