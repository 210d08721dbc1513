/*
 * Shows one of several image entries at a time and dispatches a command carrying the shown entry's
 * content when activated. On attach, selectChild picks the entry: mode 0 advances one past the
 * index last stored under this container's key, and mode 1 picks at random. The stored indices
 * live in a static table shared by every instance, so containers with the same key continue the
 * rotation where the previous one stopped. The reported size is the largest entry size seen by
 * addChild.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

public final class RotatingContainer extends BaseWidget
{
	private static Hashtable lastIndexByKey = new Hashtable();
	private static Random random = new Random();

	private ObjectList children2;
	private String key;
	private byte mode;

	/**
	 * -1 until selectChild picks an entry; drawing, activation and release all skip that state.
	 */
	private int currentIndex;

	private short maxWidth2;
	private short maxHeight;

	private void selectChild()
	{
		int count = this.children2.size();

		if (count != 0)
		{
			int selectedIndex = -1;

			if (this.key != null)
			{
				Integer lastValue = (Integer) lastIndexByKey.get(this.key);

				if (lastValue != null)
				{
					selectedIndex = lastValue.intValue();
				}
			}

			switch (this.mode)
			{
			case 0:
				// Mode 0 wraps: stored index 2 with 3 entries gives 0, and no stored index (-1)
				// gives 0.
				if ((++selectedIndex) >= count)
				{
					selectedIndex = 0;
				}
				break;
			case 1:
				// Math.abs of the remainder keeps the result in 0..count-1; any other mode keeps
				// the stored index as it is.
				selectedIndex = Math.abs(random.nextInt() % count);
			default:
			}

			// The shared table and the user data are updated only when the choice differs from the
			// current entry.
			if (this.currentIndex != selectedIndex)
			{
				if (this.key != null)
				{
					lastIndexByKey.put(this.key, new Integer(selectedIndex));
				}

				this.currentIndex = selectedIndex;
				setUserData(((RotationEntry) this.children2.get(this.currentIndex)).content);
				invalidate();
			}
		}
	}

	private void releaseChild()
	{
		if (!this.children2.isEmpty() && (this.currentIndex >= 0))
		{
			((RotationEntry) this.children2.get(this.currentIndex)).view.cancelLoad();
		}
	}

	protected void onEventState(InputEvent event, Point point, boolean rootView)
	{
		if (rootView)
		{
			activate();
		}
	}

	{
		this.children2 = new ObjectList();
		this.currentIndex = -1;
	}

	public RotatingContainer()
	{
	}

	public final void addChild(RotationEntry entry)
	{
		this.children2.add(entry);
		entry.view.setListener(this);
		// Sizes are read when the entry is added and stored as shorts, so later size changes of a
		// view are not reflected.
		this.maxWidth2 = (short) Math.max(this.maxWidth2, entry.view.getWidth());
		this.maxHeight = (short) Math.max(this.maxHeight, entry.view.getHeight());
		markDirty();
	}

	public final void setMode(int mode)
	{
		this.mode = (byte) mode;
	}

	protected void onLayout(int widthSpec, int width, int heightSpec, int height)
	{
		setLayoutOrigin(this.maxWidth2, this.maxHeight);
	}

	protected final void paintOverlay(Canvas2 g, Rect2 bounds)
	{
		if (!this.children2.isEmpty() && (this.currentIndex >= 0))
		{
			RotationEntry entry = (RotationEntry) this.children2.get(this.currentIndex);
			Rect2 contentBounds = getContentRect();

			entry.view.drawInBounds(g, contentBounds, 51);
		}
	}

	protected void onClippedChanged(boolean clipped)
	{
		int count = children2.size();

		if (count != 0)
		{
			boolean needsRefresh = false;

			for (int i = 0; i < count; ++i)
			{
				RotationEntry entry = (RotationEntry) children2.get(i);
				// Each view's auto-load follows the clipped flag; a repaint is requested only when
				// clipped is true and some view reports state 0.
				entry.view.setAutoLoad(clipped);
				boolean stopped = entry.view.getState() == 0;

				needsRefresh = stopped ? true : needsRefresh;
			}

			if (clipped && needsRefresh)
			{
				invalidate();
			}
		}
	}

	public final void setKey(String routerId)
	{
		this.key = routerId;
	}

	public final ObjectList2 getChildren()
	{
		return children2;
	}

	protected final void onAttached()
	{
		selectChild();
	}

	public void activate()
	{
		if (isShown() && (this.currentIndex >= 0))
		{
			// The current entry's content is set as user data before dispatching, so the command
			// carries it. Nothing is dispatched until an entry has been chosen.
			setUserData(((RotationEntry) this.children2.get(this.currentIndex)).content);
			dispatchCommand(getTitle(), getTarget(), this);
		}
	}

	protected void onDetached()
	{
		// The current entry's pending load is cancelled before the superclass detaches.
		releaseChild();
		super.onDetached();
	}
}
