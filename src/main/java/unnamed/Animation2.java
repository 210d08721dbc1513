package unnamed;

/**
 * Animation driven by a Timer; advance returning true makes fire unlink the animation and call
 * finish.
 */
public abstract class Animation2
	implements TimerListener
{
	protected ScheduledEvent pendingCallback;
	protected AnimationScheduler scheduler;
	protected AnimationListener listener;
	
	protected long startTime;
	protected long durationMs;
	protected double inverseDuration;

	// 0: not started, 1: running, 2: ended
	protected int state;

	protected short easing;
	protected short repeatMode;
	
	/**
	 * -1 means no frame rate throttling.
	 */
	protected int frameRate = -1;
	protected int type;
	
	Animation2 nextInQueue;
	
	protected Animation2(AnimationListener listener, int type)
	{
		this.listener = listener;
		this.type = type;
		this.state = 0;
		this.easing = 0;
		this.repeatMode = 0;
		this.setDuration(1000);
	}
	
	public abstract Object getStartValues();
	public abstract Object getEndValues();
	public abstract Object getCurrentValues();
	
	public abstract boolean begin();
	public abstract boolean update(double fraction);
	public abstract void finish();
	
	private double applyEasing(double fraction)
	{
		switch (easing)
		{
		// 1 eases out, 2 eases in, 3 is smoothstep, others are linear. Example at 0.5: 0.75, 0.25,
		// 0.5.
		case 1: return 1.0-(1.0-fraction)*(1.0-fraction);
		case 2: return fraction*fraction;
		case 3: return fraction*fraction*(3.0-2.0*fraction);
		default: return fraction;
		}
	}

	public final int getType()
	{
		return type;
	}
	
	public final AnimationListener getListener()
	{
		return this.listener;
	}

	public final void setEasing(int easing)
	{
		this.easing = (short)easing;
	}
	
	public final void setRepeatMode(int repeatMode)
	{
		this.repeatMode = (short)repeatMode;
	}
	
	public final void setDuration(long durationMs)
	{
		this.durationMs = durationMs;
		this.inverseDuration = 1.0 / (double)durationMs;
	}
	
	public final void setFrameRate(int hertz)
	{
		if (hertz <= 0)
			this.frameRate = -1;
		else
			this.frameRate = hertz;
	}
	
	/**
	 * The first call only records the start time and calls begin; no update happens on that tick.
	 */
	public boolean advance(long time)
	{
		// check if the animation has finished
		if (state == 2)
			return false;
			
		// start the animation if this is the first call and report a change to the listener
		if (state == 0)
		{
			state = 1;
			startTime = time;
			return begin();
		}
		
		// compute the elapsed time and limit to a safe value (negative times are not supported - make no sense)
		double elapsed = Math.max((time - startTime) * inverseDuration, 0.0);
		double fraction;
		
		// determine if the animation should complete (i.e. elapsed >= duration) or repeat
		switch (repeatMode)
		{
		case 0: // no repeat
			if (elapsed < 1.0)
				return update(applyEasing(elapsed));
			else
			{
				// the animation completed
				state = 2;
				return true;
			}
			
		case 1: // repeat
			// Example: elapsed 2.3 gives 0.3. The update implementations return false, so
			// repeating runs end only through cancel.
			fraction = elapsed % 1.0;
			if (update(applyEasing(fraction)))
				return true;
			else
				return false;
			
		case 2: // repeat and reverse
			// Example: elapsed 1.25 gives 0.75, running backwards in odd cycles.
			fraction = elapsed % 2.0;
			
			// check if the time is in the forward (0..1) or reversed (1..2) portion of the animation
			if (fraction > 1.0)
				fraction = 2.0 - fraction;
			if (update(applyEasing(fraction)))
				return true;
			else
				return false;
		}
		
		// An unknown repeat mode ends the animation on its second tick.
		return true;
	}

	@Override
	public final void fire(ScheduledEvent timer, long time)
	{
		// check if the animation advanced
		if (advance(time))
		{
			// remove self from the ticker and the AnimationScheduler
			pendingCallback.cancel();
			pendingCallback = null;
			scheduler.cancelById(listener, type);
			scheduler = null;
			finish();
		}
	}

	protected final void start(AnimationScheduler scheduler, TaskScheduler2 ticker, long now)
	{
		// compute desired start time (if the animation is throttled, do not use the current time)
		long time = frameRate == -1 ? now : Math.max(AnimationScheduler.fpsToIntervalMs(frameRate), now);

		// bind to the animation queue and time ticker
		this.scheduler = scheduler;
		this.pendingCallback = new ScheduledEvent(0, time, this);
		ticker.addTask(this.pendingCallback);
	}
	
	/**
	 * Safe to call repeatedly: onAnimationEnd(false) is sent only while the state is not yet 2.
	 */
	protected final void cancel()
	{
		// unbind from the time ticker
		if (pendingCallback != null)
		{
			pendingCallback.cancel();
			pendingCallback = null;
		}
		
		// cancel the animation if it has not ended and notify the listener of its end
		if (state == 1 || state == 0)
			this.listener.onAnimationEnd(this, false);
		
		state = 2;
		scheduler = null;
	}
}
