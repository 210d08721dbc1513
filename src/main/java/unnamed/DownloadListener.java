/*
 * Callbacks a download task uses to report state changes with remaining attempts, byte progress,
 * content handed off for handling, and failures with error and status codes.
 */
package unnamed;

import java.io.InputStream;

public interface DownloadListener  {
  public abstract void onStateChange(DownloadTask dtask, int state, int attempts);
  
  public abstract void onProgress(DownloadTask dtask, long transferredBytes, long totalBytes);
  
  public abstract Flag onContent(DownloadTask dtask, InputStream content, String url, String contentType);
  
  public abstract void onFailure(DownloadTask dtask, String url, int errorCode, int statusCode);
}
