package unnamed;

/**
 * The live state of a game the user plays in a tab of GameTabsWindow. It is live while the game
 * is joined and each of its players is there; a game left by a player goes on on the server but
 * is not live. While the game is counted, its side to move is the colour whose Done is awaited
 * after the other's. Its listeners hear kind 0 when a user comes to the game or goes.
 */
public class LiveSession extends AdRegistry implements GameListener {
    private final GameState game;

    public LiveSession(GameState game) {
        this.game = game;
        game.addListener(this);
    }

    public boolean isLive() {
        if (!game.isJoined())
            return false;
        for (int i = 0; i < Move.count(); i++) {
            Move m = Move.at(i);
            // Seats the game type does not play or does not require give null and are skipped.
            // Only required seats must be present.
            NameValidator player = game.type.isPlaying(m) && game.type.requires(m) ? game.getPlayer(m) : null;
            // A player counts as present when the player's name is a key of the game's user map.
            if (player != null && !game.getUsers().containsKey(player.name))
                return false;
        }
        return true;
    }

    /** The colour awaited while the game is counted, else -1. */
    public int getSideToMove() {
        // Counting is when the position is over but the game is not. Outside of counting there is
        // no side to move.
        if (game.isOver() || !game.getPosition().isOver())
            return -1;
        for (int c = 0; c < 2; c++)
            if (game.hasAccepted(1 - c) && !game.hasAccepted(c))
                return c;
        return -1;
    }

    public void onEvent(GameEvent e) {
        // Events 19 and 20 go to this class's listeners as kind 0.
        if (e.kind == 19 || e.kind == 20)
            fire(0);
    }
}
