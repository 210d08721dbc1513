package unnamed;

/**
 * Keeps a linked list of running animations and binds each of them to the tick scheduler.
 */
public final class AnimationScheduler
{
	private Animation2 head;
	private long intervalMs;
	private int frameRate;
	
	private static AnimationScheduler instance;
	
	private TaskScheduler2 tickListener;
	
	public AnimationScheduler()
	{
		this.setFrameRate(60);
	}

	public static AnimationScheduler getInstance()
	{
		if (instance == null)
			instance = new AnimationScheduler();
		return instance;
	}
	
	// picks the whole millisecond interval whose product with the frame rate is closest to one second
	public static int fpsToIntervalMs(int frameRate)
	{
		// Frame rates of 0 or below have no interval and throw.
		if (frameRate <= 0)
			throw new IllegalArgumentException();
		
		int interval = 1000 / frameRate;
		int intervalFps = interval * frameRate;
		
		// Example: 60 fps gives 16 (960, off by 40), 15 (900, off by 100) or 17 (1020, off by 20),
		// so 17 is chosen. Ties go to the longer interval.
		if (intervalFps != 1000)
		{
			int interval1 = interval - 1;
			int intervalFps1 = interval1 * frameRate;
			int interval2 = interval + 1;
			int intervalFps2 = interval2 * frameRate;
			int diff0 = Math.max(intervalFps, 1000) - Math.min(intervalFps, 1000);
			int diff1 = Math.max(intervalFps1, 1000) - Math.min(intervalFps1, 1000);
			int diff2 = Math.max(intervalFps2, 1000) - Math.min(intervalFps2, 1000);
			
			if (diff0 < diff1)
			{
				if (diff0 >= diff2)
					interval = interval2;
			}
			else if (diff1 < diff2)
				interval = interval1;
			else
				interval = interval2;
		}
		
		return interval;
	}

	public void setFrameRate(int frameRate)
	{
		this.intervalMs = fpsToIntervalMs(frameRate);
		this.frameRate = frameRate;
	}

	public void setTickListener(TaskScheduler2 listener)
	{
		this.tickListener = listener;
	}
	
	public void cancelAll(AnimationListener listener)
	{
		// find all the animations running for the specified listener and cancel them
		Animation2 prev = null;
		Animation2 node = head;
		
		while (node != null)
		{
			Animation2 next = node.nextInQueue;
			if (node.getListener() == listener)
			{
				// remove the object from the queue
				if (prev != null)
				{
					prev.nextInQueue = next;
					node.nextInQueue = null;
				}
				else
					head = next;
				node.cancel();
				// Resetting node to prev keeps prev unchanged for the next step; after removing
				// the head both become null.
				node = prev;
			}
			
			prev = node;
			node = next;
		}
	}
	
	/**
	 * Only the first animation matching both listener and id is removed.
	 */
	public void cancelById(AnimationListener listener, int id)
	{
		// find the specified animation in the linked list and cancel it
		Animation2 prev = null;
		Animation2 node = head;
		
		while (node != null)
		{
			Animation2 next = node.nextInQueue;
			if (node.getListener() == listener && node.getType() == id)
			{
				// remove the object from the queue
				if (prev != null)
				{
					prev.nextInQueue = next;
					node.nextInQueue = null;
				}
				else
					head = next;
				node.cancel();
				break;
			}
			
			prev = node;
			node = next;
		}
	}
	
	/**
	 * Pushes at the head. setTickListener must have been called first, since start hands the
	 * ticker to addTask.
	 */
	public void add(Animation2 animation)
	{
		// insert the animation into the ticker
		animation.nextInQueue = head;
		head = animation;
		animation.start(this, tickListener, intervalMs);
	}
	
	public void clear()
	{
		// unregister all animations from the queue
		Animation2 node = head;
		
		while (node != null)
		{
			Animation2 next = node.nextInQueue;
			
			// remove the object from the queue
			head = next;
			node.nextInQueue = null;
	
			node.cancel();
			
			node = next;
		}
	}
	
	public void releaseTickListener(TaskScheduler2 listener)
	{
		// Only the currently registered ticker can release; releasing cancels every animation.
		if (tickListener == listener)
		{
			clear();
			tickListener = null;
		}
	}
}
