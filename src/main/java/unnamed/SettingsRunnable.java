/*
 * Applies a settings change on the main thread; the value must be an AppConfig.
 */
package unnamed;

final class SettingsRunnable implements Runnable {
	final BaseApp owner;

	final Object data;

	SettingsRunnable(BaseApp a, Object v) {
		this.owner = a;
		this.data = v;
	}

	@Override
	public void run() {
		AppConfig cfg = (AppConfig) this.data;
		this.owner.applySettings(cfg);
	}
}
