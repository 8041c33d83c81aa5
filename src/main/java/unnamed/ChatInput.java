package unnamed;

import java.awt.event.ActionListener;

/**
 * The line a game's chat is typed in: Enter sends it to the game (ChatPanel).
 */
public class ChatInput extends TextField {
    /**
     * The listener gets Enter; ChatPanel passes one that submits the line.
     */
    public ChatInput(ActionListener listener) {
        super(listener);
    }
}
