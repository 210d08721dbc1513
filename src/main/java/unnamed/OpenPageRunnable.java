/*
 * Queued by openPage; when run, it passes the string and listener to the panel manager's
 * showTooltip.
 */
package unnamed;

final class OpenPageRunnable implements Runnable {
	final BaseApp owner;

	final PanelManager page;

	final String url;

	final AlertListener request;

	OpenPageRunnable(BaseApp a, PanelManager s, String u, AlertListener ol) {
		this.owner = a;
		this.page = s;
		this.url = u;
		this.request = ol;
	}

	@Override
	public void run() {
		this.page.showTooltip(this.url, this.request);
	}
}
