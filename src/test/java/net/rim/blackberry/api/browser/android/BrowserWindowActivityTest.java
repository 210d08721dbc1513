package net.rim.blackberry.api.browser.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.altarel.android.app.video.AppHarness;
import com.pv.android.verizon.avod.R;
import contentserver.ContentServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserWindowActivityTest {

    /**
     * The window fetches the page its intent names with the HTTP client and shows it in its web
     * view, based at its URL; a link followed in it is fetched and shown the same way.
     */
    @Test
    public void showsTheFetchedPageAndFollowsItsLinks() throws Exception {
        ContentServer server = new ContentServer(0).start();
        try {
            BrowserWindowActivity window = Robolectric.buildActivity(BrowserWindowActivity.class,
                    new Intent().putExtra("url", server.getUrl() + "/html/v1")).setup().get();
            WebView webView = (WebView) window.findViewById(R.id.webview);
            ShadowWebView web = shadowOf(webView);
            // The page is fetched on a worker thread and shown from the main looper.
            AppHarness.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
            assertEquals(server.getUrl() + "/html/v1", web.getLastLoadDataWithBaseURL().baseUrl);
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Harbour Lights</h1>"));
            ShadowWebView.LoadDataWithBaseURL first = web.getLastLoadDataWithBaseURL();
            web.getWebViewClient().shouldOverrideUrlLoading(webView, server.getUrl() + "/html/v2");
            AppHarness.waitFor(() -> web.getLastLoadDataWithBaseURL() != first);
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>The Last Train North</h1>"));
        } finally {
            server.stop();
        }
    }
}
