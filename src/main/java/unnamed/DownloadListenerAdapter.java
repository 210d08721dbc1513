/*
 * Reacts only to the response of a page request: onResponse takes the first entry of the result,
 * which must be a BaseWidget, and keeps its content for getData; every other callback does
 * nothing.
 */
package unnamed;

/**
 * RequestListener that keeps the menu data of the response.
 */
final class DownloadListenerAdapter implements RequestListener {
  /**
   * Null until onResponse has run.
   */
  private PopupMenu data;

  /** Returns the extracted menu data. */
  public PopupMenu getData() {
    return this.data;
  }

  @Override
  public void onStart(PageDocumentHandler pojo) {
  }

  @Override
  public void onError(PageDocumentHandler pojo, Exception ex) {
  }

  @Override
  public void onEvent(PageDocumentHandler pojo, String type, Object event) {
  }

  @Override
  public void onResponse(PageDocumentHandler pojo, MediaResult dl) {
    this.data = ((BaseWidget) dl.getEntries().peek()).getContent();
  }

  @Override
  public void onHeader(PageDocumentHandler pojo, Event info) {
  }

  @Override
  public void onItem(PageDocumentHandler pojo, BrowserView2 entry) {
  }

  @Override
  public void onItemAt(PageDocumentHandler pojo, BrowserView2 pi, int index) {
  }

  @Override
  public void onEnd(PageDocumentHandler pojo) {
  }
}
