package unnamed;

/**
 * Forwards listener calls to an implementation loaded by name, if it is
 * present.
 */
public abstract class ListenerBridge {
    /**
     * Null when the named class cannot be loaded, so register() does nothing.
     */
    private static ListenerBridge instance;

    static {
        ListenerBridge i;
        try {
            // Catches Throwable so any load or instantiation failure leaves instance null.
            i = (ListenerBridge)Class.forName("unnamed.SingleInstanceBridge").newInstance();
        } catch (Throwable e) {
            i = null;
        }
        instance = i;
    }

    public static void register(GameListener listener) {
        if (instance != null) {
            instance.addListener(listener);
        }
    }

    public abstract void addListener(GameListener listener);
}
