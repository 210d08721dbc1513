/*
 * Fetches one page by URL, parses it as WBXML with PageDocumentHandler and reports either a
 * MediaResult or an error to a ResultListener2. The caller constructs it, calls setListener, and
 * then calls submit, which hands the request to the RequestJob in MemoryCache slot 1. The download
 * calls onDataReady, which parses the stream. The parser's onError and onResponse callbacks fill
 * the error and result fields, and these are checked after parsing. The listener must be set
 * before data arrives, because both outcomes call it without a null check.
 */
package unnamed;

import java.io.InputStream;

public final class PageFetcher implements RequestListener, DownloadCallback {

    private ResultListener2 listener;

    private Exception error;

    private MediaResult result;

    private BrowserController browser;

    private DownloadRequest request;

    public PageFetcher(String url, BrowserController controller) {
        browser = controller;
        request = new DownloadRequest(url, this, true, 5);
        request.setPriority(2);
        request.setBufferIfUnknown(false);
    }

    public void submit() {
        RequestJob pool = (RequestJob) MemoryCache.getCached(1);
        pool.setDependency(request);
    }

    public void setListener(ResultListener2 listener) { this.listener = listener; }

    @Override
    public void onStart(PageDocumentHandler source) { }

    @Override
    public void onError(PageDocumentHandler source, Exception e) { error = e; }

    @Override
    public void onEvent(PageDocumentHandler source, String id, Object arg) { }

    @Override
    public void onResponse(PageDocumentHandler source, MediaResult item) {
        result = item;
    }

    @Override
    public void onHeader(PageDocumentHandler source, Event header) { }

    @Override
    public void onItem(PageDocumentHandler source, BrowserView2 item) { }

    @Override
    public void onItemAt(PageDocumentHandler source, BrowserView2 item, int position) { }

    @Override
    public void onDataReady(DownloadRequest item, InputStream inputStream) {
        String mimeType = item.getMimeType();
        // Any other MIME type is reported to the listener at once as an ErrorCodeException and is
        // not parsed.
        if (!"application/vnd.wap.wbxml".equals(mimeType)) {
            Exception e;
            item.getContentType();
            e = new ErrorCodeException(45556);
            onError(item, e);
        } else {
            try {
                PageDocumentHandler parser = createParser();
                long start = item.getLastModified();
                parser.setStartOffset(start);

                long end = item.getTotalLength();
                parser.setEndOffset(end);

                String url = item.getUrl();
                // Session ids are stripped from both the URL and the charset before they are
                // passed to the parser.
                url = Url.stripSessionId(url);
                String charset = item.getCharset();
                charset = Url.stripSessionId(charset);
                parser.parseStream(inputStream, url, charset);
            } catch (RuntimeException e) {
                error = e;
            }

            // A recorded error wins even if a result arrived. A null result with no error is
            // reported as "missing fragment".
            if (result == null || error != null) {
                Exception error = this.error;
                if (error == null) {
                    error = new IllegalArgumentException("missing fragment");
                }
                onError(item, error);
            } else {
                listener.onFetchResult(this, result);
            }
        }
    }

    @Override
    public void onError(DownloadRequest request, Exception e) { listener.onFetchError(this, e); }

    @Override
    public void onEnd(PageDocumentHandler source) { }

    /**
     * The browser must implement ItemListener or the cast throws ClassCastException. The submit id is
     * the one FormRequest matches.
     */
    protected PageDocumentHandler createParser() {
        // The parser uses the app's resources as its element factory and this fetcher as its
        // listener.
        PageDocumentHandler parser = new PageDocumentHandler();
        BaseApp app = BaseApp.getInstance();
        UiFactory factory = app.getResources();
        parser.setElementFactory(factory);
        parser.setListener(this);
        parser.setSubmitUrl("com.altarel.browser.submit");
        parser.setGotoUrl("com.altarel.browser.goto");

        ItemListener action = (ItemListener) browser;
        parser.setFormHandler(action);
        return parser;
    }

    public void cancel() { request.cancel(); }

}
