package unnamed;

import javax.swing.JComponent;

/**
 * A player's panel of a game window (BasePanel.createPlayerPanel): the player, the clock and the
 * prisoners.
 */
public interface InfoPanel {
    /** True while the local user plays in the game: the clock then warns of low time. */
    void setActive(boolean active);

    /** The clock the panel shows. */
    GameClock getClockLabel();

    /** Shows the user as the panel's player. */
    void setUser(NameValidator user, GameListeners helper);

    /**
     * The Swing component that the game window places.
     */
    JComponent asComponent();
}
