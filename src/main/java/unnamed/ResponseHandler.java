/*
 * Download callback that routes a finished request by MIME type. WBXML is parsed by a fresh page
 * loader, HTML is handed to the BrowserController when the LinkTarget marks it handled, and any
 * other type becomes an error. Errors clear the controller's restored entry and end the busy state
 * for priority-1 targets. When the target has no handler, errors are remapped into HttpStatus
 * types before they reach the controller's onError.
 */
package unnamed;

import java.io.InputStream;

final class ResponseHandler implements DownloadCallback {
   final BrowserController host;
   private final LinkTarget config;


   ResponseHandler(BrowserController host, LinkTarget config) {
      this.host = host;
      this.config = config;
   }

   @Override
   public void onDataReady(DownloadRequest request, InputStream stream) {
      String mimeType = request.getMimeType();
      if("application/vnd.wap.wbxml".equals(mimeType)) {
         PageDocumentHandler loader = this.host.createPageLoader();
         long lastModified = request.getLastModified();
         loader.setStartOffset(lastModified);
         long totalLength = request.getTotalLength();
         loader.setEndOffset(totalLength);
         String url = request.getUrl();
         String strippedUrl = Url.stripSessionId(url);
         String baseUrl = request.getLastUrl();
         String strippedBaseUrl = Url.stripSessionId(baseUrl);
         loader.parseStream(stream, strippedUrl, strippedBaseUrl);
         if(this.config.getPriority() == 1) {
            MiscUtil.pause();
            this.host.endBusy();
         }
      } else if("text/html".equals(mimeType)) {
         if(this.config.isHandled()) {
            this.host.onDataReady(request, stream);
         } else {
            this.host.reportError((Throwable)new HttpStatusException(45556));
         }
      } else {
         request.getContentType();
         // Unsupported types go through onError with code 45556, the same code the unhandled-HTML
         // branch reports.
         this.onError(request, new ErrorCodeException(45556));
      }

   }

   @Override
   public void onError(DownloadRequest request, Exception error) {
      if(request.wasServedFromCache()) {
         ((FileStore)MemoryCache.getCached(3)).flush();
      }

      this.host.restoredEntry = null;
      if(this.config.getPriority() == 1) {
         // A cancelled priority-1 request returns here, so neither endBusy nor any error reporting
         // runs for it.
         if(request != null && request.isCancelled()) {
            return;
         }

         this.host.endBusy();
      }

      if(this.config.getHandler() != null) {
         this.config.getUrl();
         this.config.getPayload();
      } else {
         Exception mapped = error;
         // ErrorCodeException codes 70001, 100001 and 100002 are rewritten as HttpStatusException
         // with code 2, so the check below treats them like other HTTP failures.
         if(!(error instanceof HttpStatusException) && error instanceof ErrorCodeException) {
            int code = ((ErrorCodeException)error).getCode();
            if(code == 70001 || code == 100001 || code == 100002) {
               mapped = new HttpStatusException(2);
            }
         }

         if(mapped instanceof HttpStatusException) {
            HttpStatusException httpError = (HttpStatusException)mapped;
            int errorCode = httpError.getCode();
            int statusCode = httpError.getStatusCode();
            // By operator precedence this reads as (code 2 and status -1) or status 408 or status
            // 504. Matching errors are rebuilt as HttpStatusDetailException with the same code,
            // status, url and message.
            if(errorCode == 2 && statusCode == -1 || statusCode == 408 || statusCode == 504) {
               int detailCode = httpError.getCode();
               int detailStatus = httpError.getStatusCode();
               String requestUrl = httpError.getRequestUrl();
               String message = httpError.getMessage();
               mapped = new HttpStatusDetailException(detailCode, detailStatus, requestUrl, message);
            }
         }

         this.host.onError((PageDocumentHandler)null, mapped);
      }
   }
}
