/*
 * Counts down a first period followed by repeated periods of initNext, in milliseconds as
 * advanceSeconds shows. With initFlags set, remainingCount tracks the repeats left and is read
 * back with the state. Otherwise the current repeat is derived from the time left, and the last
 * initLast*initNext of the countdown make up the repeats. reset, advance and onTick keep
 * timer_time and the count in step, and the text methods format labels from minutes, seconds and
 * count.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class RepeatingTimeline extends GameClock
{
	public RepeatingTimeline(long firstTime, long nextTime, int lastCount, boolean isRelative)
	{
		initFirst = firstTime;
		initNext = nextTime;
		initLast = lastCount;
		initFlags = isRelative;
		reset();
	}

	public final void advanceSeconds(double offset, int count)
	{
		advance((long) (offset * 1000), count);
	}

	public void advance(long when, int count)
	{
		boolean flag = false;
		if (initFlags)
		{
			flag = remainingCount != count;
			remainingCount = count;
			if (count == 0)
				when += initNext;
			if (when != timer_time)
				flag = false;
		} else
		{
			// Adds initNext for each later repeat, so with initNext 30000 and initLast 3, count 2
			// adds 30000 and count 0 adds all 90000.
			when += initNext * (count == 0 ? (long) initLast : (long) (count - 1));
		}
		super.setTime(when, flag);
	}

	public String getDisplayText()
	{
		return formatLabel(getRemainingMillis(), getCurrentCount());
	}

	public long timeToNext(long when)
	{
		when = getTimeLeft(when);
		// Before the repeats the result is the time until they start; within them it is the time
		// to the next boundary, e.g. with 30000 and 3, 95000 gives 5000, 65000 gives 5000 and
		// 60000 gives 30000 rather than 0.
		if (when == 0)
			return 0;
		if (!initFlags)
		{
			if (when <= (long) initLast * initNext)
				when %= initNext;
			else
				return when - (long) initLast * initNext;
			if (when == 0)
				when = initNext;
		} else
		if (remainingCount == 0)
			when -= initNext;
		return when;
	}

	private String formatLabel(long when, int count)
	{
		int k = count != 0 ? (initFlags ? -1337055798 : -1337055797) : -900134593;
		// rounds up to whole seconds
		int secs = (int) ((when + 999) / 1000);
		// E.g. 61001 ms becomes 62 s, passed as 1 minute and 2 seconds.
		return StringTable.getFormattedArray(k, new Object[] { new Integer(secs / 60), new Integer(secs % 60), new Integer(count) });
	}

	public Collection getNames()
	{
		ArrayList labels = new ArrayList();
		labels.add(formatLabel(initFirst, 0));
		labels.add(formatLabel(initNext, initLast));
		if (!initFlags)
			labels.add(formatLabel(initNext, 0));
		return labels;
	}

	public void onTick(long delta, boolean wrapped)
	{
		super.onTick(delta, wrapped);
		// In the other mode a wrap inside the repeats snaps time up to a period boundary, e.g.
		// 61000 becomes 90000 with initNext 30000.
		if (initFlags)
		{
			// Once time falls below initNext the full repeat count is loaded; each wrap spends
			// one, and spending the last with time left restarts at initNext.
			if (remainingCount == 0 && timer_time < initNext)
				remainingCount = initLast;
			if (wrapped && remainingCount > 0)
			{
				remainingCount--;
				if (remainingCount == 0 && timer_time > 0)
				{
					remainingCount = initLast;
					timer_time = initNext;
				}
			}
		} else
		if (wrapped && timer_time < (long) initLast * initNext)
			timer_time = (timer_time + initNext - 1L) / initNext * initNext;
	}

	public int getCurrentCount()
	{
		if (initFlags)
			return remainingCount;
		long time = timer_time;
		// The repeat is the time left divided by initNext and rounded up, so 65000 with 30000
		// gives 3; before the repeats it is 0.
		return time <= (long) initLast * initNext ? (int) ((time + initNext - 1L) / initNext) : 0;
	}

	public void reset()
	{
		int oldRemaining = remainingCount;
		// A nonzero first period starts with no repeats counted; the flag passed to setTime is
		// true only in relative mode when this changes the count.
		remainingCount = initFirst != 0L ? 0 : initLast;
		super.setTime(initFlags ? initFirst + initNext : initFirst + initNext * (long) initLast, initFlags
				&& remainingCount != oldRemaining);
	}

	public void readState(DataInput in) throws IOException
	{
		super.readState(in);
		if (initFlags)
			remainingCount = 0xff & in.readByte();
	}

	public void unsupportedSeek(long pos)
	{
		throw new RuntimeException();
	}

	public boolean hasMore()
	{
		return initFlags ? remainingCount != 0 : getTimeLeft(0) <= (long) initLast * initNext;
	}

	private final long initFirst;
	private final long initNext;
	private final int initLast;
	private int remainingCount;
	private final boolean initFlags;
}
