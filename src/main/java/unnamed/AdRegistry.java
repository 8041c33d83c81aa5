package unnamed;

/**
 * Sends GameEvents to the listeners added to it.
 * The listeners are combined into one GameListener. The volatile field is read once into a local,
 * so a concurrent remove cannot null it between the check and the call.
 */
public class AdRegistry
{
  private transient volatile GameListener listener = null;

  public void addListener(GameListener l) { listener = ListenerSet.combine(listener, l); }
  public void removeListener(GameListener l) { listener = ListenerSet.subtract(listener, l); }

  public final void fire(int eventID) { fire(eventID, null); }

  public void fire(int eventID, Object detail)
  {
    GameListener temp = listener;
    if (temp != null) temp.onEvent(createEvent(eventID, detail));
  }

  public void dispatch(GameEvent event)
  {
    GameListener temp = listener;
    if (temp != null) temp.onEvent(event);
  }

  public GameEvent createEvent(int eventID, Object detail)
  { return new GameEvent(this, eventID, detail); }

  public boolean hasListener() { return listener != null; }
  public GameListener getListener() { return listener; }
}
