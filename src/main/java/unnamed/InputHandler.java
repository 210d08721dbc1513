/*
 * Base for input handlers that turn input events into property updates on a TextEditor sink.
 * pickActive builds a registry of the numeric and multi-tap handlers plus any handler selected in
 * stored settings. It returns the first of these whose isActive is true, or null. setSink must be
 * called before any send or forward method, since they all write to the sink.
 */
package unnamed;

public abstract class InputHandler
{
	private static InputHandler[] registry;

	protected TextEditor sink;

	private AppStoreManager prefs;
	protected int level;

	protected InputHandler()
	{
		this.prefs = (AppStoreManager) MemoryCache
				.getCached(10);
		this.level = 1;
	}

	public static InputHandler pickActive()
	{
		int i;
		// The registry is private and set only here, so the handler list read on the first call
		// serves every later call.
		if (registry == null) {
			ObjectList lst = new ObjectList(3);
			lst.add(NumericInputMode.getInstance());
			lst.add(MultiTapHandler.getInstance());
			AppStoreManager st = (AppStoreManager) MemoryCache
					.getCached(10);
			InputHandler prov = st.getSelectedHandler();
			if (prov != null) {
				lst.add(prov);
			}

			registry = new InputHandler[lst.size()];
			lst.copyInto(registry);
		}

		for (i = 0; i < registry.length; ++i) {
			if (registry[i].isActive()) {
				return registry[i];
			}
		}

		return null;
	}

	public void start()
	{
	}

	public void setLevel(int tier)
	{
		// Clamps to 0-3: 5 becomes 3 and -2 becomes 0.
		this.level = Math.max(Math.min(tier, 3), 0);
	}

	public void onEvent(InputEvent ev)
	{
	}

	public final void setSink(TextEditor field)
	{
		this.sink = field;
	}

	public Paint2 createLayer(int style)
	{
		return null;
	}

	public void pause()
	{
	}

	public void onKey(InputEvent key)
	{
	}

	public void stop()
	{
	}

	protected final void forward(InputEvent ev)
	{
		this.sink.setProperty(7, ev);
	}

	protected final void sendStart(InputEvent ev)
	{
		// With key 8 bound, the event is forwarded as property 7. Otherwise property 5 is set when
		// the editor holds text or the event repeats, so only a first press in an empty editor
		// forwards the event.
		if (InputEvent.isKeyBound(8)) {
			this.sink.setProperty(7, ev);
		} else {
			boolean ok = this.sink.getText().length() > 0;
			if (ok || ev.isRepeat()) {
				this.sink.setProperty(5, (Object) null);
			} else {
				this.sink.setProperty(7, ev);
			}
		}
	}

	public int getLevel()
	{
		return this.level;
	}

	protected final void sendUp(InputEvent ev)
	{
		this.sink.setProperty(6, (Object) null);
	}

	protected final void sendSelect(InputEvent ev)
	{
		this.sink.setProperty(2, (Object) null);
	}

	public abstract boolean isEnabled();

	public void reset()
	{
	}

	protected final void sendBack(InputEvent ev)
	{
		this.sink.setProperty(3, (Object) null);
	}

	protected final void sendCancel(InputEvent ev)
	{
		if (!InputEvent.isKeyBound(8)
				&& !InputEvent.isKeyBound(-10004)) {
			this.sink.setProperty(5, (Object) null);
		} else {
			this.sink.setProperty(1, (Object) null);
		}
	}

	public abstract boolean isActive();

	public final int getPrefsValue()
	{
		return this.prefs.getInputMode();
	}

	protected final void sendDown(InputEvent ev)
	{
		this.sink.setProperty(0, (Object) null);
	}

	protected final void sendMessage(InputEvent ev)
	{
		this.sink.setProperty(5, (Object) null);
	}

	public boolean isHighQuality()
	{
		return this.getPrefsValue() >= 4;
	}

	protected final void sendCommit(InputEvent ev)
	{
		this.sink.setProperty(8, (Object) null);
	}
}
