/*
 * Animates one int between two values for a listener. begin reports the start value, and update
 * interpolates the eased fraction, clamps it to the range of the two values, truncates it and
 * reports it only on change. finish reports the end value and completion, and the getters return
 * the live one-element arrays.
 */
package unnamed;

public final class IntAnimation 
	extends Animation2
{
	private int[] fromValues;
	private int[] toValues;
	private int[] currentValues;
	
	public IntAnimation(AnimationListener listener, int id, int fromValue, int toValue)
	{
		super(listener, id);
		this.fromValues = new int[1];
		this.toValues = new int[1];
		this.currentValues = new int[1];
		this.fromValues[0] = fromValue;
		this.toValues[0] = toValue;
		this.currentValues[0] = fromValue;
	}

	@Override
	public boolean update(double fraction)
	{
		// interpolate between the two int values
		int[] fromValues = this.fromValues;
		int[] toValues = this.toValues;
		int[] currentValues = this.currentValues;
		
		double from = fromValues[0];
		double to = toValues[0];
		// The cast truncates toward zero; e.g. 10 to 20 at fraction 0.25 gives 12.5, stored as 12,
		// and -10 to 0 gives -7.5, stored as -7.
		int newValue = (int)Math.max(Math.min(to, from), Math.min(from + (to - from) * fraction, Math.max(to, from)));
		
		// set the value and notify the listener
		if (newValue != currentValues[0])
		{
			currentValues[0] = newValue;
			// Fractions that truncate to the same integer produce no callback; listener exceptions
			// are ignored.
			try { this.listener.onAnimationValue(this, currentValues); }
			catch (Exception ignored) {}
		}
		
		return false; // completion is decided by the elapsed time
	}
	
	@Override
	public Object getStartValues()
	{
		return this.fromValues;
	}
	
	@Override
	public Object getEndValues()
	{
		return this.toValues;
	}
	
	@Override
	public Object getCurrentValues()
	{
		return this.currentValues;
	}
	
	@Override
	public boolean begin()
	{
		try { this.listener.onAnimationStart(this); }
		catch (Exception ignored) {}

		try { this.listener.onAnimationValue(this, this.fromValues); }
		catch (Exception ignored) {}
		
		return false; // the animation keeps running
	}
	
	@Override
	public void finish()
	{
		// From here getCurrentValues returns the toValues array itself.
		try { this.currentValues = this.toValues; this.listener.onAnimationValue(this, this.toValues); }
		catch (Exception ignored) {}

		try { this.listener.onAnimationEnd(this, true); }
		catch (Exception ignored) {}
	}
}
