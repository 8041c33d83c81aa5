package unnamed;

/**
 * A private chat line (session event 88): the other user and the line.
 */
public class ChatMessage {
    /**
     * The other user of the private chat; line holds the speaker and text.
     */
    public final NameValidator user;
    public final ChatLine line;

    public ChatMessage(NameValidator user, ChatLine line) {
        this.user = user;
        this.line = line;
    }
}
