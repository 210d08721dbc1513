/*
 * Answers inset metrics from four stored insets: codes 1, 2, 4 and 8 give top, right, bottom and
 * left, 5 and 10 give the vertical and horizontal sums, and any other code gives 0.
 */
package unnamed;

public abstract class InsetDrawable
	extends Drawable2
{
	protected short topInset;
	protected short rightInset;
	protected short bottomInset;
	protected short leftInset;

	@Override
	public final int getMetric(int metric)
	{
		switch (metric)
		{
		case 1: return this.topInset;
		case 2: return this.rightInset;
		case 4: return this.bottomInset;
		case 5: return this.topInset + this.bottomInset;
		case 8: return this.leftInset;
		case 10: return this.leftInset + this.rightInset;
		}
		
		return 0;
	}
}
