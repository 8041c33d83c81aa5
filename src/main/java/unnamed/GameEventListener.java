/*
 * Passes each event's source action and detail sink to the validator, with a flag that is true
 * only for event kind 1.
 */
package unnamed;

public final class GameEventListener implements GameListener {

    public GameEventListener(final InputValidator validator) {
        owner = validator;
    }

    public void onEvent(final GameEvent gameEvent) {
        InputValidator.handleEvent(owner, (EventAction)gameEvent.source, (PacketSink)gameEvent.detail, gameEvent.kind == 1);
    }

    private final InputValidator owner;
}
