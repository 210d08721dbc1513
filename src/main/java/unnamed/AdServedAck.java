/*
 * Builds a version-2 adServed URL from the ad view's server URL, request id, ad id, completion
 * value and source type code, and sends it through the ad view. Any Throwable from building or
 * sending the URL is logged instead of being thrown out of run.
 */
package unnamed;

import com.rhythmnewmedia.sdk.video.VideoDataSource;

/**
 * Runnable that reports an ad served acknowledgement to the server.
 *
 */
final class AdServedAck implements Runnable {
	final AdView2 adView;
	final String requestId;
	final String id;
	final double completed;
	final VideoDataSource.SourceType source;

	AdServedAck(AdView2 adView, String requestId, String id, double completed, VideoDataSource.SourceType source) {
		this.adView = adView;
		this.requestId = requestId;
		this.id = id;
		this.completed = completed;
		this.source = source;
	}


	@Override
	public final void run() {
		try {
			// %.2f rounds the completion value to two decimals; for example, 0.756 is sent as
			// completed=0.76.
			String urlString = String.format("%s/adServed?requestId=%s&id=%s&v=2&completed=%.2f&sourceType=%d",
					adView.getServerUrl(), requestId, id, completed, source.code);
			adView.sendRequest(urlString);
		} catch (Throwable ex) {
			Logger.logError(ex, "Error during ack");
		}
	}
}
