package unnamed;

/**
 * A queue of tasks.
 */
public interface TaskQueue {
	/**
	 * Puts a task on the queue.
	 * 
	 * @param task The task to execute
	 */
	void postTask(Runnable task);

	void flush();

	void stop();
}
