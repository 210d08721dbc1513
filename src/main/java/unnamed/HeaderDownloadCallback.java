package unnamed;

/**
 * A DownloadCallback with the ability to receive the HTTP response code
 * and HTTP headers.
 *
 */
public interface HeaderDownloadCallback extends DownloadCallback {
    /**
     * Invoked when the HTTP headers were read but before
     * the entity is read.
     *
     * @param responseCode The HTTP response code used
     * @param conn The StoreAccess which can be used
     * to query HTTP headers
     */
    public void onHeaders(int responseCode, StoreAccess conn);
}
