/*
 * Walks items from index 0 up to length, which may be less than the array's size. next does not
 * check hasNext, and remove always throws.
 */
package unnamed;

import java.util.Iterator;

/** An array-based iterator over stones.
**/
public class StoneGroupIterator implements Iterator
{   public final Point2[] items;
    public final int length;
    public int index;

    public StoneGroupIterator(Point2[] nItems, int nLength)
    {   items = nItems;
        length = nLength;
        index = 0;
    }

    public boolean hasNext()
    {   return index < length;
    }

    public Object next()
    {   return items[index++];
    }

    public void remove()
    {   throw new UnsupportedOperationException();
    }
}
