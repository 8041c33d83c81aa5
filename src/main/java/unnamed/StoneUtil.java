package unnamed;

// Various functions for stones and coordinates.
public abstract class StoneUtil
{
	/**
	 * Get the stone color of the opponent of the given color.
	 * @param stone the stone color to take the opponent of
	 * @return the opponent of stone
	 */
	public static final int opponent(int stone)
	{
		// Only colors 0 and 1 have opponents; anything else throws.
		if (stone >= 0 && stone <= 1)
			return stone ^ 1;
		else
			throw new RuntimeException("Can't take opponent of "+stone);
	}
	
	public static String formatVertex(int v)
	{
		return formatCoord(StringTable.getBundle(), v, true, true);
	}

	public static String formatCoord(LocalizedBase res, int vertex, boolean fromBottom, boolean discountZero)
	{
		// Only bottom-based coordinates are formatted; otherwise "-" comes back.
		if (!fromBottom)
			return "-";
		int type, idx = vertex;
		if (vertex == 0)
		{
			type = 0;
			discountZero = false;
		}
		else if (vertex <= 30)
		{
			type = 1;
			idx = 31 - vertex;
		}
		else if (vertex <= 39)
		{
			type = 2;
			idx = vertex - 30;
		}
		else
		{
			type = 3;
			idx = vertex - 39;
		}
		return res.formatArray(-1337055795, new Object[]{ new Integer(type), new Integer(idx), new Integer(discountZero ? 1 : 0)});
	}
	
	private static final Object lock = new Object();
	
	private final static SoundClip[] sounds = new SoundClip[1];
	
	public static SoundClip stoneSound(int n)
	{
		// Fast path without the lock; the check is repeated under the lock so one clip is made per
		// slot.
		SoundClip sound = sounds[n];
		if (sound != null)
			return sound;
		
		synchronized (lock)
		{
			if (sounds[n] == null)
			{
				int offset = 0;
				for (int i=0; i<n; i++)
					offset = "stone".indexOf(' ', offset);
				sounds[n] = new SoundClip("/org/igoweb/go/sounds/"
					+ "stone".substring(offset, n==0?"stone".length():"stone".indexOf(' ', offset)) + ".wav");
			}
			return sounds[n];
		}
	}
}
