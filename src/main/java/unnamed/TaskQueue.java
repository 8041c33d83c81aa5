package unnamed;

import java.util.LinkedList;

public class TaskQueue
{
	/** The actual queue (a list of Runnables). **/
	private LinkedList queue;
	
	private boolean closed;
	
	/**
	 * Posts after closing are silently dropped.
	 */
	public void post(Runnable r)
	{
		synchronized (this)
		{
			if (!closed)
			{
				queue.add(r);
				notify(); // Wake the waiting thread
			}
		}
	}
}
