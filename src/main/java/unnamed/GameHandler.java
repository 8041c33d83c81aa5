package unnamed;

/**
 * The window helper of a session over a connection (see GameListeners).
 */
public class GameHandler extends GameListeners {
    public GameHandler(GameContext context) {
        super(context);
    }
}
