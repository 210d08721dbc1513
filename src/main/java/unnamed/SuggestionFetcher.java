/*
 * Keeps at most one suggestion request in flight and caches parsed results by term. search builds
 * the URL from baseUrl, cancels the previous request and hands the new one to the shared
 * RequestJob; onDataReady or onError then clears the pending state and reports to the listener.
 * loader and lastTerm change only under this object's lock, while parsing and callbacks run
 * outside it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches search suggestions asynchronously and caches the results per search term.
 */
public final class SuggestionFetcher implements DownloadCallback {

    /**
     * Responses of any other MIME type are dropped without a callback.
     */
    private static final String[] supportedTypes = new String[]{"application/json", "text/plain"};

    private DownloadRequest loader;
    private String baseUrl;
    private SuggestListener listener;
    private Hashtable resultCache = new Hashtable();
    /**
     * Starts empty, so searching the empty term does nothing; null after a request finishes, so
     * the same term can be requested again.
     */
    private String lastTerm = "";

    public SuggestionFetcher(String baseUrl, SuggestListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    /**
     * Needs a Hashtable with a term string; results default to an empty list and prot to version
     * 1. Entries are stored under the response's own term, which is returned for the callback. A
     * non-numeric prot makes Integer.parseInt throw NumberFormatException.
     */
    private String cacheResponse(Object response) {
        if (!(response instanceof Hashtable)) {
            return null;
        } else {
            Hashtable data = (Hashtable) response;
            String term = (String) data.get("term");
            if (term == null) {
                return null;
            } else {
                ObjectList2 items = (ObjectList) data.get("results");
                if (items == null) {
                    items = ObjectList.EMPTY;
                }
                Hashtable variables = (Hashtable) data.get("variables");
                String prot = (String) data.get("prot");
                int version = prot != null ? Integer.parseInt(prot.trim()) : 1;
                ObjectList entries = this.buildResults(items, variables, version);
                this.resultCache.put(term, entries);
                return term;
            }
        }
    }

    /**
     * Replaces each delim-wrapped key with its value: with delim ## and vars {lang=de},
     * a/##lang##/b becomes a/de/b.
     */
    protected static String substituteVariables(String value, Hashtable vars, String delim) {
        if (vars == null) {
            return value;
        } else {
            String result = value;

            Enumeration keys = vars.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String val = (String) vars.get(key);
                result = MiscUtil.replace(result, delim + key + delim, val);
            }

            return result;
        }
    }

    private ObjectList buildResults(ObjectList2 items, Hashtable variables, int version) {
        if (items == null) {
            return null;
        } else {
            ObjectList entries = new ObjectList(items.size());

            for (int i = 0; i < items.size(); ++i) {
                Hashtable entry = (Hashtable) items.get(i);
                String name = null;
                String desc = null;
                String url = null;
                String icon = null;
                // Version 1 reads only the first key of the entry; other versions read name, desc,
                // url and icon by key.
                if (version == 1) {
                    // Protocol 1 entries map the name directly to the URL.
                    name = (String) entry.keys().nextElement();
                    url = (String) entry.get(name);
                } else {
                    name = (String) entry.get("name");
                    desc = (String) entry.get("desc");
                    url = (String) entry.get("url");
                    icon = (String) entry.get("icon");
                }

                if (variables != null) {
                    url = substituteVariables(url, variables, "##");
                }

                SuggestionItem entryData = new SuggestionItem(name, desc, url, icon);
                entries.add(entryData);
            }

            return entries;
        }
    }

    private boolean isJsonResponse(DownloadRequest dl) {
        return MiscUtil.indexOf3(dl.getMimeType(), supportedTypes, 0) != -1;
    }

    public synchronized void cancel() {
        if (this.loader != null) {
            this.loader.cancel();
            this.loader = null;
        }

    }

    public void search(String term) {
        DownloadRequest dl;
        synchronized (this) {
            // A term equal to lastTerm is ignored, so repeating it sends no second request.
            if (term.equals(this.lastTerm)) {
                return;
            }

            String url = this.buildSearchUrl(term);
            // Cancelling before replacing loader drops the earlier request so only the newest one
            // can report.
            this.cancel();
            dl = new DownloadRequest(url, this, true, 5);
            dl.setPriority(3);
            dl.setBufferIfUnknown(false);
            dl.setCacheable(false);
            this.loader = dl;
            this.lastTerm = term;
        }

        RequestJob job = (RequestJob) MemoryCache.getCached(1);
        job.setDependency(dl);
    }

    @Override
    public void onDataReady(DownloadRequest dl, InputStream stream) {
        String term = null;
        try {
            // Clearing first under the lock lets a search started during parsing go ahead; the
            // requested term is kept for the failure report.
            synchronized (this) {
                term = this.lastTerm;
                this.loader = null;
                this.lastTerm = null;
            }

            if (this.isJsonResponse(dl)) {
                Object json = JsonParser.parse(stream, dl.getCharset());
                // The success callback names the term echoed by the response, which may differ
                // from the requested one; a response without a term gives no callback.
                term = this.cacheResponse(json);
                if (term != null) {
                    this.listener.onResult(term, true, (ObjectList) this.resultCache.get(term));
                }
            }
        } catch (IOException | JsonException e) {
            if (this.listener != null) {
                this.listener.onResult(term, false, null);
            }
        }

    }

    @Override
    public void onError(DownloadRequest dl, Exception error) {
        String term;
        synchronized (this) {
            term = this.lastTerm;
            this.loader = null;
            this.lastTerm = null;
        }

        if (this.listener != null) {
            this.listener.onResult(term, false, null);
        }

    }

    String buildSearchUrl(String term) {
        Hashtable vars = new Hashtable(2);
        // The term is URL-encoded and the limit fixed at 10 before the placeholders in baseUrl are
        // expanded.
        vars.put("SEARCH_TERM", Url.encodeUrlComponent(term));
        vars.put("RESPONSE_LIMIT", String.valueOf(10));
        String searchUrl = Url.expandPlaceholders(this.baseUrl, vars);
        return searchUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ObjectList getResults(String term) {
        return (ObjectList) this.resultCache.get(term);
    }
}
