package unnamed;

import javax.jnlp.UnavailableServiceException;

/**
 * The implementation ListenerBridge loads by name: it registers listeners with the host's
 * single-instance service. Without that service it cannot be made, and ListenerBridge then
 * registers nothing.
 */
public class SingleInstanceBridge extends ListenerBridge {
    private final SingleInstanceHandler handler;

    /**
     * This throws when the host has no single-instance service.
     */
    public SingleInstanceBridge() throws UnavailableServiceException {
        handler = new SingleInstanceHandler();
    }

    public void addListener(GameListener listener) {
        handler.addListener(listener);
    }
}
