package unnamed;

/**
 * A service of the platform the program runs in (such as the single-instance service). This base
 * stands for a missing service: it takes no listeners.
 */
public abstract class ServiceBase {
	/** Registers a listener for the service's events; false when the service has none to give. */
	public boolean addListener(GameListener listener) {
		// Subclasses that have a service override this to register.
		return false;
	}
}
