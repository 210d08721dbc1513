/*
 * Every callback gets the PageDocumentHandler as its first argument; an implementer such as
 * DownloadListenerAdapter may leave most of them empty and act only on onResponse.
 */
package unnamed;

/**
 * Receives the callbacks of a PageDocumentHandler.
 */
public interface RequestListener {

    void onStart(PageDocumentHandler pojo);

    void onError(PageDocumentHandler pojo, Exception ex);

    void onEvent(PageDocumentHandler pojo, String type, Object event);

    void onResponse(PageDocumentHandler pojo, MediaResult dl);

    void onHeader(PageDocumentHandler pojo, Event info);

    void onItem(PageDocumentHandler pojo, BrowserView2 entry);

    void onItemAt(PageDocumentHandler pojo, BrowserView2 pi, int index);

    void onEnd(PageDocumentHandler pojo);
}
