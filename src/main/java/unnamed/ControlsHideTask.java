package unnamed;

/**
 * Runnable used to hide the playback controls.
 *
 */
final class ControlsHideTask implements Runnable {
	final PlaybackControls controls;

	ControlsHideTask(PlaybackControls controls) {
		this.controls = controls;
	}

	@Override
	public final void run() {
		// Hides as INVISIBLE, so the controls keep their space in the layout.
		controls.hide(false);
	}
}
