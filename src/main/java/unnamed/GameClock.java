package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * A player's clock. timer_time is the time left as of the last tick; while the clock runs, each
 * query first takes off the time used since then (onTick), and stopping the clock ends a move
 * (onTick with wrapped true). Every change fires an event of kind 0.
 */
public abstract class GameClock extends AdRegistry
{
    protected long timer_time;
    private boolean running;
    private boolean paused;
    private long lastTick;

    /** The time shown for the clock. */
    public abstract String getDisplayText();

    /** The texts of the clock's settings. */
    public abstract Collection getNames();

    /** Back to the full time. */
    public abstract void reset();

    public boolean isRunning() { return running; }

    public boolean isPaused() { return paused; }

    /** True while there is time left to count down. */
    public boolean isCountdown() { return getRemainingMillis() > 0; }

    /** Starts the clock, or stops it at the end of a move. */
    public void setRunning(boolean run)
    {   if (run == running) return;
        // Set on start, so the time before starting is not counted.
        if (run) lastTick = System.currentTimeMillis();
        else tick(true);
        running = run;
        fire(0);
    }

    public void setPaused(boolean pause)
    {   if (pause == paused) return;
        // Ticks before the pause flag changes, so the time up to this call is judged by the old
        // state.
        tick(false);
        paused = pause;
        fire(0);
    }

    private void tick(boolean wrapped)
    {   if (!running) return;
        long now = System.currentTimeMillis();
        // While paused, lastTick still advances, so paused time is never taken off.
        long used = paused ? 0 : now - lastTick;
        lastTick = now;
        onTick(used, wrapped);
    }

    /** Takes off the time used; wrapped tells that a move ended with it. */
    public void onTick(long delta, boolean wrapped)
    {   timer_time = Math.max(0, timer_time - delta);
    }

    /** The time left after ahead more milliseconds. */
    public long getTimeLeft(long ahead)
    {   tick(false);
        // For example, 30000 ms left with 5000 ahead gives 25000.
        return Math.max(0, timer_time - ahead);
    }

    /** The time left, after ahead more milliseconds, until the current period ends. */
    public long timeToNext(long ahead)
    {   return getTimeLeft(ahead);
    }

    /** The time left in the current period. */
    public long getRemainingMillis()
    {   return timeToNext(0);
    }

    /** Sets the time left; listeners hear of it when it changes, or always when notify is set. */
    public void setTime(long time, boolean notify)
    {   boolean changed = time != timer_time;
        timer_time = time;
        // Restarts the tick, so the time before the new value is not taken off it.
        lastTick = System.currentTimeMillis();
        if (changed || notify) fire(0);
    }

    /** Reads the clock's state as the server sends it, then tells the listeners. */
    public void read(DataInputStream in) throws IOException
    {   readState(in);
        fire(0);
    }

    /** The time left in milliseconds (int) and whether the clock runs (boolean). */
    public void readState(DataInput in) throws IOException
    {   timer_time = in.readInt();
        running = in.readBoolean();
        // As in setTime, ticking restarts from when the state arrived.
        lastTick = System.currentTimeMillis();
    }
}
