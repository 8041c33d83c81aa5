package unnamed;

/**
 * A private chat line (session event 88): the other user and the line.
 */
public class ChatMessage {
    public final User user;
    public final ChatLine line;

    public ChatMessage(User user, ChatLine line) {
        this.user = user;
        this.line = line;
    }
}
