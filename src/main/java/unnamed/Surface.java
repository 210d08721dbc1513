/*
 * Contract for a component that takes bounds and reports visibility and size.
 */
package unnamed;

public interface Surface {
	
	public void setBounds(Rect2 rect);
	
	public boolean isVisible();
	
	public int measureSpan(int i);
	
	public int getHeight();
	
	public int getWidth();
}
