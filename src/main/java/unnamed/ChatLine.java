package unnamed;

/**
 * One line of chat: who said it (null for a separator line), whether it is important, whether it
 * also goes to the output history, and the text.
 */
public class ChatLine {
    public final NameValidator user;
    public final boolean important;
    public final boolean toOutput;
    public final String text;
    /**
     * hidden is the only field that can change after construction.
     */
    public boolean hidden;

    public ChatLine(NameValidator user, boolean important, boolean toOutput, String text) {
        this.user = user;
        this.important = important;
        this.toOutput = toOutput;
        this.text = text;
    }
}
