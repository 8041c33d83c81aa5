/*
 * Holds the size and placement settings for one board entry. A class-wide counter stamps each new
 * instance with a serial. reset restarts that counter and sets up the shared items vector and
 * prefix. setPlacement stores the kind that layout later turns into width, height, margin and
 * scale, so it must come first.
 */
package unnamed;

import java.awt.Point;
import java.util.Vector;

public class BoardSpec
{
	public int index;
	public int serial;
	public int width;
	public int height;
	public int margin;
	public int scale;
	public int kind;
	public Point position;
	private BoardOwner owner;
	public float ratioX, ratioY;

	public static String[] labels = {"?", "a", "b", "c", "d", "e", "f", "g"};
	public static int counter = 0;
	public static String prefix;
	public static Vector items;

	public static void reset()
	{
		counter = 0;
		items = new Vector(50);
		prefix = "(";
	}

	/**
	 * Returns 0 whatever the key.
	 */
	public static int zeroFor(int key) { return 0; }

	public void setPlacement(Point position, int kind)
	{
		this.position = position;
		this.kind = kind;
	}

	public BoardSpec(BoardOwner owner, int key)
	{
		this.owner = owner;
		// index is the key given at construction; serial is assigned separately from the shared
		// counter.
		index = key;
		// Takes the counter's value before the increment, so after reset the first instance gets 0
		// and the next gets 1.
		serial = counter++;
	}

	/**
	 * Fills width, height, margin and scale from kind and returns serial; for example, kind 10002
	 * gives 512 by 320, margin 192, scale 1. Unknown kinds leave all fields as they were. Kind
	 * 15005 sets only the two ratios to 0.5.
	 */
	public int layout()
	{
		switch (kind)
		{
			case 10001:
				width = 256;
				height = 128;
				margin = 128;
				scale = 1;
				break;
			case 10002:
				width = 512;
				height = 320;
				margin = 192;
				scale = 1;
				break;
			case 10003:
				width = 768;
				height = 544;
				margin = 224;
				scale = 1;
				break;
			case 10004:
				width = 1024;
				height = 784;
				margin = 240;
				scale = 1;
				break;
			case 10006:
				width = 512;
				height = 256;
				margin = 256;
				scale = 3;
				break;
			case 10007:
				width = 1024;
				height = 512;
				scale = 2;
				margin = 512;
				break;
			case 10021:
				width = 768;
				height = 512;
				margin = 256;
				scale = 5;
				break;
			case 10022:
				width = 1024;
				height = 768;
				margin = 256;
				scale = 6;
				break;
			case 10023:
				width = 1280;
				height = 1024;
				margin = 256;
				scale = 7;
				break;
			case 10024:
				width = 1536;
				height = 1280;
				margin = 256;
				scale = 8;
				break;
			case 15001:
				width = 0;
				height = 0;
				margin = 85;
				scale = 13;
				break;
			case 15002:
				width = 0;
				height = 128;
				margin = 128;
				scale = 1;
				break;
			case 15003:
				width = 0;
				height = 128;
				margin = 160;
				scale = 15;
				break;
			case 15004:
				width = 0;
				height = 0;
				margin = 256;
				scale = 10;
				break;
			case 15005:
				ratioY = 0.5f;
				ratioX = 0.5f;
				break;
			default:
				break;
		}
		return serial;
	}
}
