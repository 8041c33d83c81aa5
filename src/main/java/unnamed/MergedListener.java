/*
 * Passes each GameEvent on to listeners. The first sink and the listener under key kind*2 are
 * called at once on the caller's thread. The listener under key kind*2+1 and second are queued as
 * PendingDispatch objects, and run() fires them later on the scheduler. The lock on this guards
 * first, the map entries and pending, and listeners are always called outside it.
 */
package unnamed;

import java.util.LinkedList;

public class MergedListener extends IntHashMap implements GameListener, Runnable
{   private GameListener first;
    private GameListener second;
    private final TaskQueue scheduler = new MessageQueue();
    private LinkedList pending;

    public void onEvent(GameEvent ev)
    {   GameListener direct;
        GameListener target1;
        synchronized(this) {
            direct = first;
            // Each event kind uses two keys: the even one for direct delivery and the next odd one
            // for later delivery. For example, kind 3 uses keys 6 and 7.
            target1 = (GameListener) getInt(ev.kind * 2);
            GameListener target2 = (GameListener) getInt(ev.kind * 2 + 1);

            // Listeners that are called later, outside the lock.
            if(target2 != null || second != null) {
                // A non-null pending means run() is already posted and will empty the list, so
                // only the dispatch that creates the list posts this.
                if(pending == null) {
                    pending = new LinkedList();
                    scheduler.postTask(this);
                }
                pending.add(new PendingDispatch(ev, target2, second));
            }
        }
        if(direct != null) direct.onEvent(ev);
        if(target1 != null) target1.onEvent(ev);
    }

    public void run()
    // Fire the pending dispatches, and clean up when complete.
    {   PendingDispatch pd;
        for(;;) {
            synchronized(this) {
                if(pending.isEmpty()) {
                    // Clearing pending under the same lock as the isEmpty check lets the next
                    // onEvent post a fresh run instead of adding to a list no one will read.
                    pending = null;
                    return;
                } else {
                    pd = (PendingDispatch) pending.removeFirst();
                }
            }
            pd.fire();
        }
    }

    public static GameListener combine(GameListener list1, GameListener list2)
    {   if(list1 == null) {
            return list2;
        } else if(list1 instanceof MergedListener) {
            ((MergedListener) list1).addSink(list2);
            return list1;
        } else return ListenerSet.combine(list1, list2);
    }

    public synchronized void addSink(GameListener list)
    {   first = ListenerSet.combine(first, list);
    }

    public static GameListener without(GameListener list, GameListener removed)
    // Create a listener containing the same listeners as list, with the
    // exception of removed.
    {   if(list == null || list == removed) {
            return null;
        } else if(list instanceof MergedListener) {
            ((MergedListener) list).removeSink(removed);
            return list;
        } else return ListenerSet.subtract(list, removed);
    }

    public synchronized void removeSink(GameListener list)
    // Remove a listener from the collection.
    {   first = ListenerSet.subtract(first, list);
    }
}
