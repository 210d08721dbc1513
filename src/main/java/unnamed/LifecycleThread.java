package unnamed;

/**
 * This class implements a managed thread that drives the MIDlet through its
 * requested state changes.
 *
 */
final class LifecycleThread extends Thread {
	/** The activity that this thread controls. */
	final MidletActivity activity;

	/** The current state of the managed life cycle. */
	private LifecycleState currentState = LifecycleState.PAUSED;

	/** The requested state of the managed lifecycle. */
	private LifecycleState requestedState = LifecycleState.PAUSED;

	// -----------------------------------------------------------------------
	public LifecycleThread(final MidletActivity activity) {
		this.activity = activity;
	}

	// -----------------------------------------------------------------------
	/**
	 * Moves the activity task to the back if the MIDlet is active.
	 */
	public synchronized void moveToBackground() {
		if (currentState == LifecycleState.ACTIVE) {
			currentState = LifecycleState.PAUSED;
			requestedState = LifecycleState.PAUSED;
			// The state drops to PAUSED without calling onPaused. With true, the task moves back
			// even when this activity is not its root.
			activity.moveTaskToBack(true);
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Requests that the MIDlet enter a new state.
	 *
	 * @param newState
	 *            The new state to enter.
	 */
	public synchronized void requestState(final LifecycleState newState) {
		requestedState = newState;
		// Only the latest request counts. A request equal to the current state leaves the thread
		// waiting.
		notifyAll();
	}

	// -----------------------------------------------------------------------
	/**
	 * This method shall signal that the MIDlet was destroyed.
	 */
	public synchronized void terminate() {
		// Setting the current state directly skips the DESTROYED callback. The thread then
		// finishes the activity and exits.
		currentState = LifecycleState.DESTROYED;
		requestedState = LifecycleState.DESTROYED;
		notifyAll();
	}

	// -----------------------------------------------------------------------
	@Override
	public void run() {
		boolean isRunning;

		do {
			// Accept the new state.
			LifecycleState entering = LifecycleState.PAUSED;

			synchronized (this) {
				isRunning = true;
				do {
					if (currentState != LifecycleState.DESTROYED) {
						// If the requested state differs from the current
						// state, then enter the new state.
						if (currentState != requestedState) {
							break;
						}
					} else {
						isRunning = false;
						requestedState = LifecycleState.DESTROYED;
						activity.finish();
						break;
					}

					try {
						// An interrupt while waiting ends the thread through this
						// RuntimeException, and shutdown relies on that.
						wait();
					} catch (final InterruptedException exception) {
						throw new RuntimeException();
					}
				} while (true);

				if (isRunning) {
					// The MIDlet callbacks below run outside the lock, so requestState from the UI
					// thread never waits for a slow MIDlet.
					entering = currentState = requestedState;
				}
			}

			if (isRunning) {
				switch (entering) {
					// onActive may refuse with LifecycleException. The task is then sent to the
					// back instead of being finished.
					case ACTIVE:
						try {
							// Invoke the MIDlet lifecycle callback.
							activity.midlet.onActive();
						} catch (final LifecycleException exception) {
							// The MIDlet rejected the state, so move it to
							// the background.
							moveToBackground();
						} catch (final RuntimeException exception) {
							// The MIDlet failed, so finish the activity.
							activity.finish();
						}
						break;
					// After this callback, the next pass sees DESTROYED, finishes the activity and
					// ends the loop.
					case DESTROYED:
						try {
							// Invoke the MIDlet lifecycle callback.
							activity.midlet.onVisibilityChanged(true);
						} catch (final LifecycleException exception) {
							// Ignored.
						} catch (final RuntimeException exception) {
							// Ignored.
						}
						break;
					case PAUSED:
						try {
							// Invoke the MIDlet lifecycle callback.
							activity.midlet.onPaused();
						} catch (final RuntimeException exception) {
							// The MIDlet failed, so finish the activity.
							activity.finish();
						}
						break;
					default:
						throw new RuntimeException();
				}
			}
		} while (isRunning);
	}
}
