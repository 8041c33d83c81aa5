/*
 * Holds an inclusive range of long values, tests a value against an array of such ranges and reads
 * such arrays from a binary stream.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public class LongRange
{
	public LongRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	/**
	 * Both ends are inclusive, so 5 lies in [5, 9]; a null or empty array contains nothing.
	 */
	public static boolean contains(long value, LongRange ranges[])
	{
		if (ranges == null || ranges.length == 0)
			return false;
		for (int i = ranges.length - 1; i >= 0; i--)
		{
			LongRange r = ranges[i];
			if (r.start <= value && r.end >= value)
				return true;
		}

		return false;
	}

	public static LongRange[] read(DataInput in) throws IOException
	{
		// The count is one unsigned byte, 0 to 255, followed by that many start/end pairs; a count
		// of zero yields null, which contains treats as empty.
		int size = 255 & in.readByte();
		if (size == 0)
			return null;
		LongRange list[] = new LongRange[size];
		for (int i = 0; i < size; i++)
		{
			long start = in.readLong();
			list[i] = new LongRange(start, in.readLong());
		}

		return list;
	}

	public final long start;
	public final long end;
	private static final LongRange EMPTY[] = new LongRange[0];
}
