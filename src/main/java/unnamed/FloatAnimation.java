/*
 * Animates one float between two values for a listener. begin reports the start value, update
 * turns each eased fraction into a clamped value and reports it only when it changes, and finish
 * reports the end value and completion. Values travel as one-element float arrays, the same arrays
 * that the getters return.
 */
package unnamed;

public final class FloatAnimation 
	extends Animation2
{
	private float[] fromValues;
	private float[] toValues;
	private float[] currentValues;
	
	public FloatAnimation(AnimationListener listener, int id, float fromValue, float toValue)
	{
		super(listener, id);
		this.fromValues = new float[1];
		this.toValues = new float[1];
		this.currentValues = new float[1];
		this.fromValues[0] = fromValue;
		this.toValues[0] = toValue;
		this.currentValues[0] = fromValue;
	}

	@Override
	public boolean update(double fraction)
	{
		// interpolate between the two float values
		double from = this.fromValues[0];
		double to = this.toValues[0];
		// Linear interpolation clamped between from and to; e.g. from 10 to 20 at fraction 0.25
		// gives 12.5.
		float newValue = (float)Math.max(Math.min(to, from), Math.min(from + (to - from) * fraction, Math.max(to, from)));
		
		// set the value and notify the listener
		if (newValue != this.currentValues[0])
		{
			this.currentValues[0] = newValue;

			// Listener exceptions are swallowed so they never propagate out of advance and fire.
			try { this.listener.onAnimationValue(this, this.currentValues); }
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
		// After this assignment currentValues and toValues are the same array.
		try { this.currentValues = this.toValues; this.listener.onAnimationValue(this, this.currentValues); }
		catch (Exception ignored) {}

		try { this.listener.onAnimationEnd(this, true); }
		catch (Exception ignored) {}
	}
}
