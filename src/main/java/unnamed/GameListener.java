package unnamed;

/**
 * Receives the events of a source; sets of listeners are combined with ListenerSet.
 */
public interface GameListener {
    void onEvent(GameEvent e);
}
