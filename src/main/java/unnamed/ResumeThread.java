/*
 * Calls openUrl on its own thread. If the caller's flag or openUrl gives true, the app exits.
 * Otherwise, when platform.request.requires.resume is set, the app goes to the launcher.
 */
package unnamed;

final class ResumeThread extends Thread {
	final BaseApp owner;
	final boolean resumeRequested;
	final String action;

	ResumeThread(BaseApp a, boolean b, String s) {
		this.owner = a;
		this.resumeRequested = b;
		this.action = s;
	}

	@Override
	public void run() {
		boolean b = this.resumeRequested;

		try {
			b |= this.owner.openUrl(this.action);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!b
					&& AppConfig
							.getInstance()
							.getBoolean("platform.request.requires.resume",
									false)) {
				this.owner.goToLauncher();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (b) {
			this.owner.exit();
		}
	}
}
