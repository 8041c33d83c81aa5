/*
 * Holds one event and two listener targets taken at queue time, and fire() delivers the event to
 * both. A target is expanded into an array through ListenerSet.listenersOf when that call gives
 * one.
 */
package unnamed;

/** Listeners that an event is sent to later, after the lock is released. */
public class PendingDispatch
{   public final GameEvent event;

    public final GameListener[] firstTargets;
    public final GameListener firstTarget;

    public final GameListener[] secondTargets;
    public final GameListener secondTarget;

    public PendingDispatch
    (   GameEvent nEvent, GameListener nFirst, GameListener nSecond)
    {   event = nEvent;

        firstTargets = ListenerSet.listenersOf(nFirst);
        // When listenersOf gives an array, the single-listener field stays null, so fire() does
        // not call nFirst a second time.
        firstTarget = firstTargets == null ? nFirst : null;

        secondTargets = ListenerSet.listenersOf(nSecond);
        secondTarget = secondTargets == null ? nSecond : null;
    }

    public void fire()
    {   if(firstTargets != null) {
            // Array listeners are called from the last index down to zero.
            for(int i = firstTargets.length - 1; i >= 0; --i) {
                firstTargets[i].onEvent(event);
            }
        }
        if(firstTarget != null) firstTarget.onEvent(event);
        if(secondTargets != null) {
            for(int i = secondTargets.length - 1; i >= 0; --i) {
                secondTargets[i].onEvent(event);
            }
        }
        if(secondTarget != null) secondTarget.onEvent(event);
    }
}
