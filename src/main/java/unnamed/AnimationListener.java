/*
 * Receives an animation's start, each changed value, and its end, with completed false when
 * cancelled.
 */
package unnamed;

public interface AnimationListener
{
	public void onAnimationStart(Animation2 animation);

	public void onAnimationValue(Animation2 animation, Object values);

	public void onAnimationEnd(Animation2 animation, boolean completed);
}
