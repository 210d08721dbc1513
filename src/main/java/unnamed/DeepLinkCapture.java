/*
 * Resolves a delivered intent through the owning DeepLinkResolver but only records the URL, which
 * the caller reads afterward with getResult instead of opening it.
 */
package unnamed;

/**
 * Intermediate DeepLinkHandler that captures the extracted URL
 * without invoking the browser.
 */
final class DeepLinkCapture implements IntentCallback {
  /**
   * Null until an onIntent call resolves a URL; a later failed call keeps the earlier value.
   */
  private String result;
  final DeepLinkResolver owner;

  public String getResult() {
    return this.result;
  }

  DeepLinkCapture(DeepLinkResolver v) {
    this.owner = v;
  }

  @Override
  public boolean onIntent(String e, String type, String extra, Object size) {
    String url = this.owner.resolve(e, type, extra, size);
    boolean result = false;
    if (url != null) {
      this.result = url;
      result = true;
    }

    return result;
  }
}
