package unnamed;

import java.util.LinkedList;

/**
 * Runs posted tasks one after another, in the order they were posted, on a worker thread of its
 * own.
 */
public class MessageQueue implements TaskQueue, Runnable
{
	/** The actual queue (a list of Runnables). **/
	private final LinkedList queue = new LinkedList();
	
	private boolean closed;
	
	/** Counts of the tasks posted and of those that have run. */
	private long posted, done;
	
	private final Thread worker = new Thread(this, "MessageQueue");
	
	public MessageQueue()
	{
		// A daemon worker does not keep the program alive. Tasks still queued at exit may never
		// run.
		worker.setDaemon(true);
		worker.start();
	}
	
	/**
	 * Posts after closing are silently dropped.
	 */
	public void postTask(Runnable r)
	{
		synchronized (this)
		{
			if (!closed)
			{
				queue.add(r);
				posted++;
				// Wakes the worker waiting for a task.
				notifyAll(); // Wake the waiting threads
			}
		}
	}
	
	/**
	 * Waits until every task posted before this call has run. On the worker thread itself it
	 * returns at once.
	 */
	public void flush()
	{
		// On the worker, waiting for its own queue would never end.
		if (Thread.currentThread() == worker)
			return;
		synchronized (this)
		{
			// Tasks posted after this snapshot do not lengthen the wait.
			long target = posted;
			// Stops waiting once the worker has ended, since nothing would raise done any more.
			while (done < target && worker.isAlive())
			{
				try { wait(); }
				catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
			}
		}
	}
	
	/** Drops later posts; the tasks already queued still run, then the worker ends. */
	public void stop()
	{
		synchronized (this)
		{
			closed = true;
			notifyAll();
		}
	}
	
	public void run()
	{
		for (;;)
		{
			Runnable task;
			synchronized (this)
			{
				while (queue.isEmpty())
				{
					if (closed)
					{
						// Wakes any flush still waiting before the worker ends.
						notifyAll();
						return;
					}
					try { wait(); }
					catch (InterruptedException e) { return; }
				}
				// The task runs outside the lock, so posts and flushes go on meanwhile.
				task = (Runnable)queue.removeFirst();
			}
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				// A task that throws is still counted as done, and later tasks still run.
				t.printStackTrace();
			}
			synchronized (this)
			{
				done++;
				notifyAll(); // Wake flush()
			}
		}
	}
}
