/*
 * canShow tells whether an implementation handles a game, and show displays it under a parent with
 * a title.
 */
package unnamed;

import java.awt.Component;

public interface GameView {
    GameView NONE = null;

    void show(Game game, Component parent, String title);
    boolean canShow(Game game);
}
