package unnamed;

public final class GameEventListener implements GameListener {

    public GameEventListener(final InputValidator validator) {
        owner = validator;
    }

    public void onEvent(final GameEvent gameEvent) {
        // Kind 1 becomes the boolean flag; the source must be a Room and the detail a
        // GameSummary.
        InputValidator.handleEvent(owner, (Room)gameEvent.source, (GameSummary)gameEvent.detail, gameEvent.kind == 1);
    }

    private final InputValidator owner;
}
