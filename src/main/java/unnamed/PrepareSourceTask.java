/*
 * Builds a fresh page and a BrowserView3 for the address carried in its url, starts the load, then
 * queues a FinishPrepareTask on that view to attach and show the result.
 */
package unnamed;

final class PrepareSourceTask implements Runnable {
   final BrowserController host;
   final String url;


   PrepareSourceTask(BrowserController host, String url) {
      this.host = host;
      this.url = url;
   }

   @Override
   public void run() {
      BrowserView2 panel = this.host.getManager().newMenuSet();
      panel.setExpiry(0L);
      GroupItem mainLayer = panel.getMainLayer();
      panel.setLocation(this.url);
      BrowserView3 webView = this.host.getManager().newLayoutBuilder();
      // The address loaded is the url query parameter inside this.url, not this.url itself;
      // this.url stays as the panel's location.
      String targetUrl = Url.getParam(this.url, "url");
      RequestQueue queue = (RequestQueue)this.host.networkManager;
      ObjectList request = queue.getRequestByUrl(targetUrl);
      webView.loadUrl(targetUrl, request);
      BrowserController controller = this.host;
      FinishPrepareTask task = new FinishPrepareTask(this, webView, controller, mainLayer, panel);
      webView.postRunnable(task);
   }
}
