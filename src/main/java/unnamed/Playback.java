package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Follows a game for its window: a stone clicks for each move, the players' clocks stop when the
 * game ends, the game's end is told in its chat (with the bell for a player), and the dialogs
 * handed to it (an undo request) close once the game has moved on. The clocks run as the server reports them (GameState).
 */
public class Playback implements GameListener {
    private GameState game;
    private final GameClock[] clocks = new GameClock[2];
    private final ArrayList dialogs = new ArrayList();
    private ChatPanel chat;
    private boolean playing;
    private boolean started;

    /** The loader and the record are a stored game's; a live game has neither. */
    public Playback(GameState game, DataLoader loader, GameConfig config) {
        setGame(game);
    }

    public void setGame(GameState game) {
        // Detaches from the previous game first, so its events stop arriving here.
        if (this.game != null)
            this.game.removeListener(this);
        this.game = game;
        game.addListener(this);
    }

    public void setChatPanel(ChatPanel chat) {
        this.chat = chat;
    }

    /** True while the local user plays in the game. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The clock of the colour (0 black, 1 white). */
    public void setClock(int colour, GameClock clock) {
        clocks[colour] = clock;
    }

    /** Starts following the game once its window shows its current position. */
    public void start(boolean live) {
        // Only a live start follows events. After start(false), moves and the end are ignored.
        started = live;
        // A game already over stops the clocks now, because its end event will not come again.
        if (game.isOver())
            stopClocks();
    }

    /** A dialog that closes when the game moves on or ends. */
    public void addDialog(AppWindow dialog) {
        dialogs.add(dialog);
    }

    public void onEvent(GameEvent e) {
        // Before start, and for any kind other than 40 (a move) or 65 (the end), nothing happens.
        if (!started || (e.kind != 40 && e.kind != 65))
            return;
        // Every dialog handed in is disposed on a move or the end, and the list is emptied.
        for (Iterator i = dialogs.iterator(); i.hasNext();)
            ((AppWindow) i.next()).dispose();
        dialogs.clear();
        // The stone sound plays for moves only, and only while sound is on.
        if (e.kind == 40 && StringTable.isSoundEnabled())
            StoneUtil.stoneSound(0).play();
        if (e.kind == 65) {
            stopClocks();
            if (chat != null)
                chat.append(StringTable.getFormattedValue(-903340720,
                    Messages.getInstance().formatResult(game.getResult())) + '\n', 1, chat.getDefaultStyle());
            // The bell rings only when the local user plays.
            if (playing)
                StringTable.playBell();
        }
    }

    private void stopClocks() {
        // Clocks never set are skipped.
        for (int i = 0; i < clocks.length; i++)
            if (clocks[i] != null)
                clocks[i].setRunning(false);
    }
}
