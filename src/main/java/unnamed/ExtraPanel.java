package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The game's own description under a game window's buttons: its title, for a game that has one.
 */
public class ExtraPanel extends JPanel {
    private ExtraPanel(String title) {
        super(new BorderLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEtchedBorder());
        add(new HeaderLabel(title, 12));
    }

    /** The panel of the game, or null when it has nothing to show. */
    public static ExtraPanel create(AppContext context, GameState game) {
        String title = game.getTitle();
        // No title means no panel, so callers must handle null.
        return title == null ? null : new ExtraPanel(title);
    }
}
