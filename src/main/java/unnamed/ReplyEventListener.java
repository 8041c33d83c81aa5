/*
 * Hands each event's detail, treated as a packet sink, to the validator's handlePacket.
 */
package unnamed;

public final class ReplyEventListener implements GameListener {
    public ReplyEventListener(final InputValidator validator) {
        this.innerThis = validator;
    }

    public void onEvent(final GameEvent gameEvent) {
        this.innerThis.handlePacket((PacketSink)gameEvent.detail);
    }

    private final InputValidator innerThis;
}
