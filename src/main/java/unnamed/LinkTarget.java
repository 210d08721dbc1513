/*
 * Describes a URL to load with its payload, kind, priority, handler and cache permission; only the
 * handled mark can change after construction.
 */
package unnamed;

/**
 * Represents a resource URL to be loaded in the browser.
 */
public final class LinkTarget {
    /**
     * The URL to load, optionally followed by a '#' fragment.
     */
    private final String url;

    /**
     * Optional payload associated with the resource.
     */
    private final Object payload;

    private final int priority;

    private final int kind;

    /**
     * False after construction; changed only through setHandled.
     */
    private boolean handled;

    private final Marker handler;

    private final boolean allowCache;

    /**
     * Defaults allowCache to true.
     */
    public LinkTarget(String url, Object payload, int kind, int priority, Marker handler) {
        this(url, payload, kind, priority, handler, true);
    }

    public LinkTarget(String url, Object payload, int kind, int priority, Marker handler, boolean allowCache) {
        this.url = url;
        this.payload = payload;
        this.kind = kind;
        this.priority = priority;
        this.handler = handler;
        this.allowCache = allowCache;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return this.handled;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Splits at the last '#', so a#b#c gives a#b here and c from getFragment; without '#' the
     * whole URL comes back here and getFragment gives null, and a trailing '#' gives an empty
     * fragment.
     */
    public String getUrlWithoutFragment() {
        int hashPos = this.url.lastIndexOf('#');
        String urlWithoutHash = hashPos != -1 ? this.url.substring(0, hashPos) : this.url;
        return urlWithoutHash;
    }

    public String getFragment() {
        int hashPos = this.url.lastIndexOf('#');
        String hash = hashPos != -1 ? this.url.substring(hashPos + 1) : null;
        return hash;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getKind() {
        return this.kind;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isAllowCache() {
        return this.allowCache;
    }

    public Marker getHandler() {
        return this.handler;
    }
}
