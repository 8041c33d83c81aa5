/*
 * Turns a point's color, flag bits and id into one marker letter. A chain of checks runs in a
 * fixed order, and the first match wins.
 */
package unnamed;

public class MarkCode
{
	/**
		Pick the marker character for a point from its color,
		its flag bits and its id.
	**/
	public static char markFor(int color, int data, short id)
	{
		final int IMPORTANT = 0x01;
		final int POINTER = 0x04;
		final int LETTER = 0x20;
		final int LAST_MOVE = 0x200;
		final int OTHER_MOARK = 0x400;
		final int OTHER_MOARK_CIRCLE_COLOR = 0x800;
		final int OTHER_MOARK_SUITE = 0x100;
		final int LAST_MOVE_IMPORTANT = 0x01;
		final int LAST_MOVE_RECAPTURE = 0x02;
		final int LAST_MOVE_ADJACENT = 0x08;
		
		// The "for white" tests reuse bit 0x01, the same bit as IMPORTANT, and the "for black"
		// tests use 0x02. So one data word can set several of these at once.
		boolean important = (data & IMPORTANT) > 0,
			pointer = (data & POINTER) > 0,
			letter = (data & LETTER) > 0,
			circle_color = (data & OTHER_MOARK_CIRCLE_COLOR) > 0,
			other_mark = (data & OTHER_MOARK) > 0,
			other_mark_for_white = other_mark && (data & LAST_MOVE_IMPORTANT) > 0,
			other_mark_for_black = other_mark && (data & LAST_MOVE_RECAPTURE) > 0,
			last_mark = (data & LAST_MOVE) > 0,
			last_mark_for_white = last_mark && (data & LAST_MOVE_IMPORTANT) > 0,
			last_mark_for_black = last_mark && (data & LAST_MOVE_RECAPTURE) > 0,
			suite = (data & OTHER_MOARK_SUITE) > 0,
			adjacent = (data & LAST_MOVE_ADJACENT) > 0;
				
		// The circle-color bit outranks everything; for example, color 1 with 0x800 set gives 'E'
		// whatever the other bits are.
		if (circle_color)
		{
			if (color == 1)
				return 'E';
			if (color == 2)
				return 'F';
			if (color == 0 && other_mark_for_white)
				return 'G';
			if (color == 0 && other_mark_for_black)
				return 'H';
			return 'I';
		}
		
		// Returns only for empty points that have the last-move bit; otherwise control falls
		// through to the checks below.
		if (adjacent)
		{
			if (color == 0 && last_mark_for_white)
				return 'R';
			if (color == 0 && last_mark_for_black)
				return 'S';
		}
		
		// With no pointer bit a stone maps straight to its color's letter: color 2 with data 0
		// gives 'B'. Color 1 with 0x04 and 0x20 passes the next checks and reaches 'N'.
		if (color == 1 && !pointer)
			return 'A';
		if (color == 2 && !pointer)
			return 'B';
		
		if (color == 1 && pointer && !letter)
			return 'C';
		if (color == 2 && pointer && !letter)
			return 'D';
		
		if (color == 0 && other_mark_for_white && !letter && !last_mark)
			return 'J';
		if (color == 0 && other_mark_for_black && !letter && !last_mark)
			return 'K';
		
		// The id cases apply only to empty points that none of the checks above matched; for
		// example, color 0, data 0x01, id 15006 gives 'T'.
		if (color == 0 && id == 15001)
			return important ? 'P' : 'Q';
		if (color == 0 && id == 15002)
			return important ? 'P' : 'Q';
		if (color == 0 && id == 15006)
			return important ? 'T' : 'U';
		
		if (color == 0 && other_mark_for_white && letter)
			return 'L';
		if (color == 0 && other_mark_for_black && letter)
			return 'M';
		if (color == 1 && pointer && letter)
			return 'N';
		if (color == 2 && pointer && letter)
			return 'O';
		
		if (color == 0 && other_mark && suite)
			return 'V';
		
		if (color == 0 && id == 15001)
			return important ? 'P' : 'Q';
		if (color == 0 && id == 15002)
			return important ? 'P' : 'Q';
		if (color == 0 && id == 15006)
			return important ? 'T' : 'U';
		
		// Fallback, reached for example by color 0, data 0, id 0.
		return 'Y';
	}
	
}
