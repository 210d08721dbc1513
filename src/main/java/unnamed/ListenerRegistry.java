/*
 * Keeps, per event type string, a list of weak references to MessageListener objects and calls the
 * live ones on dispatch. Apart from clear, all access to the table synchronizes on it. dispatch
 * copies the live listeners into an array under the lock, calls them outside it, then keeps that
 * array as a spare for the next dispatch. One shared instance is reached through getInstance.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public final class ListenerRegistry
{
	/**
	 * Maps an event type to an ObjectList of WeakReference; registering a listener does not by
	 * itself keep the listener reachable.
	 */
	private Hashtable listeners = new Hashtable();
	private MessageListener[] spare;

	private static final ListenerRegistry INSTANCE = new ListenerRegistry();

	private ListenerRegistry()
	{
	}

	public static ListenerRegistry getInstance()
	{
		return INSTANCE;
	}

	private void setSpare(MessageListener[] spare)
	{
		// Arrays longer than 512 are dropped instead of cached.
		this.spare = (spare.length <= 512)? spare: null;
	}

	private MessageListener[] takeSpare(int spare)
	{
		MessageListener[] result;

		// Reuses the cached array if it has at least the needed slots (cached 8, need 5: reused;
		// need 10: new array); clearing the field stops a concurrent dispatch from sharing it.
		if (this.spare != null && spare <= this.spare.length)
		{
			result = this.spare;
			this.spare = null;
		}
		else
		{
			result = new MessageListener[spare];
		}

		return result;
	}

	public void dispatch(String eventType, Object sender, Object eventArg)
	{
		ObjectList list;
		MessageListener[] snapshot;
		int i, count, pos;

		synchronized (listeners)
		{
			if (null == (list = (ObjectList)listeners.get(eventType)))
				return;

			// Copy the listeners that are still alive, so that they can be
			// called outside of the synchronization block.
			snapshot = takeSpare(count = list.size());

			for (i = 0, pos = 0; i < count; i++)
			{
				WeakReference r = (WeakReference)list.get(i);
				MessageListener listener = (MessageListener)r.get();

				if (listener != null)
				{
					// References to collected listeners are skipped, so pos can end below count.
					snapshot[pos++] = listener;
				}
			}
		}

		for (i = 0, count = pos; i < count; i++)
		{
			// A listener's exception is ignored so that the remaining listeners are still called.
			try
			{ snapshot[i].onEvent(eventType, sender,  eventArg); }
			catch (Exception e)
			{ }

			// Clears the slot so the cached spare array does not hold listeners strongly.
			snapshot[i] = null;
		}

		// We can now reuse the array for the next dispatch:
		synchronized (listeners)
		{
			setSpare(snapshot);
		}
	}

	public void register
	(
		MessageListener listener,
		String eventType
	)
	{
		ObjectList list;
		Object element;
		int i, count;

		synchronized (listeners)
		{
			if (null == (list = (ObjectList)listeners.get(eventType)))
				listeners.put(eventType, (list = new ObjectList()));

			for (i = 0, count = list.size(); i < count; i++)
			{
				element = list.get(i);
				// A reference to a collected listener is reused; there is no check for the same
				// listener, so registering it twice adds two entries.
				if (((WeakReference)element).get() == null)
				{
					list.set(i, new WeakReference(listener));
					return;
				}
			}

			list.add(new WeakReference(listener));
		}
	}

	public void clear() 
	{		
		listeners.clear();
	}
	
	public void unregister
	(
		MessageListener listener,
		String eventType
	)
	{
		ObjectList list;
		Object element;
		int i, count;

		synchronized (listeners)
		{
			if ((list = (ObjectList)listeners.get(eventType)) != null)
			{
				for (i = 0, count = list.size(); i < count; i++)
				{
					element = list.get(i);
					if (((WeakReference)element).get() == listener)
					{
						// Only the first match is removed, and an emptied list is dropped so
						// dispatch returns early for that type.
						list.removeAt(i);
						break;
					}
				}

				if (list.isEmpty())
					listeners.remove(eventType);
			}
		}
	}
}
