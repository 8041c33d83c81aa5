package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The chat of a game: the lines its watchers send (event 17 of the game), the game's notices and
 * the comments of its nodes. Lines typed in its input (getInput) go to the game.
 */
public class ChatPanel extends HistoryPanel {
    private ChatInput input;

    public ChatPanel(AppContext context, Openable game) {
        super(context, game, 500);
        setPreferredSize(new java.awt.Dimension(300, 200));
    }

    /** The style of plain lines; a node's style (GameNode.getStyle) may differ. */
    public int getDefaultStyle() {
        return 0;
    }

    public ChatInput getInput() {
        // Made on first use, so a panel whose input is never asked for has none.
        if (input == null) {
            input = new ChatInput(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // input is already set by the time Enter can arrive.
                    submit(input);
                }
            });
        }
        return input;
    }

    /** Appends text in the style. */
    public void append(String text, int style) {
        appendText(text, style, true);
    }

    /** Appends text in the colour (0 plain, 1 bold, 2 dimmed), unless its style is not the default. */
    public void append(String text, int colour, int style) {
        // A non-default style takes the place of the colour.
        appendText(text, style == getDefaultStyle() ? colour : style, true);
    }
}
