package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A game window's side while its owner has locked it for review: the game's own panel above the
 * chat of the room the game is in, so the owner can talk to the room.
 */
public class SplitPanel extends JSplitPane {
    private SplitPanel(JComponent top, JComponent bottom) {
        super(VERTICAL_SPLIT, top, bottom);
        // Extra space is shared evenly between the two halves.
        setResizeWeight(0.5);
    }

    /** The game's panel with its room's chat under it, or the panel alone when no room shows it. */
    public static JComponent create(AppContext context, JComponent panel, GameState game) {
        EventAction room = context.getRoom(game);
        // With no room, the panel itself is returned, not a split.
        if (room == null)
            return panel;
        // The chat's input field goes under the history in the same panel.
        HistoryPanel chat = new HistoryPanel(context, room, 200);
        JPanel roomPanel = new JPanel(new BorderLayout());
        roomPanel.add(chat);
        roomPanel.add(chat.getInputField(), BorderLayout.SOUTH);
        return new SplitPanel(panel, roomPanel);
    }
}
