/*
 * Handles the download of one locale bundle, of type ui or error, and holds the options that
 * LocaleSupport.requestLoad parsed for it. Data is acted on only while this loader is still
 * LocaleSupport's current uiLoader or errorLoader. The data is wrapped in a ResourceUpdater and
 * handed to a LocaleUpdateTask on the main thread. On any failure, the matching static slot is
 * cleared so a new request of that type can start.
 */
package unnamed;

import java.io.InputStream;

final class LocaleLoader implements DownloadCallback {
  
  String locale;
  boolean deferred;
  boolean flushPageCache;
  LoadCallback callback;
  private String version;
  String type;
  int recordId;
  private boolean modal;
  
  public LocaleLoader(String locale, String version, boolean deferred,
                      boolean flushPageCache, String type, LoadCallback callback,
                      int recordId, boolean modal) {
    this.locale = locale;
    this.deferred = deferred;
    this.flushPageCache = flushPageCache;
    this.callback = callback;
    this.version = version;
    this.type = type;
    this.recordId = recordId;
    this.modal = modal;
  }
  
  /**
   * Only modal requests call flushAsync. The failure paths here and the LocaleUpdateTask's finally
   * block all call this.
   */
  final void endModal() {
    if (modal) {
      BaseApp.getInstance().flushAsync();
    }
  }
  
  @Override
  public void onDataReady(DownloadRequest request, InputStream inputStream) {
    // A loader that was replaced or cleared in the meantime ignores its data.
    if ((this == LocaleSupport.uiLoader || this == LocaleSupport.errorLoader)) {
      ResourceUpdater updater;
      try {
        DataBuffer buffer = request.getResultStream();
        updater = new ResourceUpdater(type, locale, buffer.toInputStream());
      } catch (Exception e) {
        if (this == LocaleSupport.uiLoader) {
          LocaleSupport.uiLoader = null;
        } else if (this == LocaleSupport.errorLoader) {
          LocaleSupport.errorLoader = null;
        }
        endModal();
        return;
      }
      BaseApp app = BaseApp.getInstance();
      String locale = LocaleSupport.resolveLocale(app);
      app.runOnMain(new LocaleUpdateTask(this, updater, locale, this));
    }
  }
  
  @Override
  public void onError(DownloadRequest request, Exception e) {
    if (this == LocaleSupport.uiLoader) {
      LocaleSupport.uiLoader = null;
    } else if (this == LocaleSupport.errorLoader) {
      LocaleSupport.errorLoader = null;
    }
    endModal();
  }
  
}
