/*
 * Base for senders: it keeps one combined listener and wraps each fired type and data into an
 * event from createEvent.
 */
package unnamed;

/**
* Base for objects that send events to their listeners.
*/
public class Notifier
{
	public transient volatile GameListener listener = null;
	
	public Notifier() {}
	
	public void addListener(GameListener l) {
		listener = ListenerSet.combine(listener, l);
	}
	
	public void removeListener(GameListener l) {
		listener = ListenerSet.subtract(listener, l);
	}
	
	public final void fire(int type) {
		fire(type, null);
	}
	
	public void fire(int type, Object data) {
		// Reading the volatile field once means the null check and the call use the same listener.
		GameListener tmp = listener;
		if (tmp != null)
			tmp.onEvent(createEvent(type, data));
	}
	
	public GameEvent createEvent(int type, Object data) {
		return new GameEvent(this, type, data);
	}
}
