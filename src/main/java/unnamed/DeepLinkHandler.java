/*
 * Resolves each delivered intent through its DeepLinkResolver and, on success, opens the URL on
 * the resolver's host, which setHost must have set beforehand.
 */
package unnamed;

/**
 * Handles deep link events and opens the resolved URL.
 */
final class DeepLinkHandler implements IntentCallback {
  final DeepLinkResolver owner;

  DeepLinkHandler(DeepLinkResolver v) {
    this.owner = v;
  }

  @Override
  public boolean onIntent(String e, String type, String extra, Object size) {
    String url = this.owner.resolve(e, type, extra, size);
    boolean result = false;
    if (url != null) {
      // When flag bit 4 is set, the current page is re-enabled and the pages are cleared before
      // the URL is opened.
      if ((this.owner.flags & 4) != 0) {
        BrowserView2 currentPage = this.owner.host.getCurrentPage();
        if (currentPage != null) {
          currentPage.setEnabled(true);
        }

        this.owner.host.clearPages();
      }

      this.owner.host.openUrl(url);
      result = true;
    }

    return result;
  }
}
