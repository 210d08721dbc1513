/*
 * Serves an HTTP-style response from memory. It holds either a byte body with a status code, or a
 * table of fields with no body. Date, expiry, last-modified, content type, headers and a cache
 * entry are set afterwards through package-level setters and read back through the overridden
 * getters. close does nothing because nothing is held open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This is a simple {@link HttpResponse} implementation backed by in-memory
 * data.
 *
 */
final class CachedResponse extends HttpResponse {
	/**
	 * Set only by the second constructor. It is what getHeaders returns, and whether it is null
	 * alone decides isExpired.
	 */
	private final Hashtable fields;
	private final byte[] body;
	private String contentType;
	private final int statusCode;
	private long expires;
	private HttpCacheEntry metadata;
	private long date;
	private long lastModified;
	/**
	 * Kept apart from fields: only getHeader reads this table, and it stays null until setHeaders
	 * is called, so lookups return null before then.
	 */
	private Hashtable headers;

	// -----------------------------------------------------------------------
	public CachedResponse(final String uri, final byte[] body, final int statusCode) {
		super(uri);
		this.body = body;
		this.statusCode = statusCode;
		// A response built with a body has no field table, so isExpired reports false for it.
		this.fields = null;
	}

	// -----------------------------------------------------------------------
	public CachedResponse(final String uri, final Hashtable fields) {
		super(uri);
		this.fields = fields;
		// With no body, getContentLength and getInputStream throw NullPointerException on this
		// instance, and the status code reads as 0.
		this.body = null;
		this.statusCode = 0;
	}

	// -----------------------------------------------------------------------
	@Override
	public void close() {
	}

	// -----------------------------------------------------------------------
	@Override
	public String getHeader(final String name) {
		return ((headers != null) ? (String)headers.get(name) : null);
	}

	// -----------------------------------------------------------------------
	void setDate(final long date) {
		this.date = date;
	}

	// -----------------------------------------------------------------------
	void setHeaders(final Hashtable headers) {
		this.headers = headers;
	}

	// -----------------------------------------------------------------------
	public void setMetadata(final HttpCacheEntry metadata) {
		this.metadata = metadata;
	}

	// -----------------------------------------------------------------------
	byte[] getBody() {
		return body;
	}

	// -----------------------------------------------------------------------
	HttpCacheEntry getMetadata() {
		return metadata;
	}

	// -----------------------------------------------------------------------
	void setExpires(final long expires) {
		this.expires = expires;
	}

	// -----------------------------------------------------------------------
	void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	// -----------------------------------------------------------------------
	@Override
	public int getStatusCode() {
		return statusCode;
	}

	// -----------------------------------------------------------------------
	void setLastModified(final long lastModified) {
		this.lastModified = lastModified;
	}

	// -----------------------------------------------------------------------
	@Override
	public long getContentLength() {
		return body.length;
	}

	// -----------------------------------------------------------------------
	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(body);
	}

	// -----------------------------------------------------------------------
	@Override
	public String getContentTypeHeader() {
		return contentType;
	}

	// -----------------------------------------------------------------------
	@Override
	public long getAvailableLength() {
		// Returns whatever setDate stored, or 0 if setDate was never called.
		return date;
	}

	// -----------------------------------------------------------------------
	@Override
	public long getFullLength() {
		// Returns whatever setExpires stored, or 0 by default.
		return expires;
	}

	// -----------------------------------------------------------------------
	@Override
	public Hashtable getHeaders() {
		return fields;
	}

	// -----------------------------------------------------------------------
	@Override
	public long getLastModified() {
		return lastModified;
	}

	// -----------------------------------------------------------------------
	@Override
	public boolean isExpired() {
		// True only when the instance came from the fields constructor with a non-null table.
		return (fields != null);
	}
}
