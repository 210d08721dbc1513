package net.rim.blackberry.api.browser.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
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
            assertEquals(server.getUrl() + "/html/v1", awaitPage(web, "<h1>Harbour Lights</h1>").baseUrl);
            web.getWebViewClient().shouldOverrideUrlLoading(webView, server.getUrl() + "/html/v2");
            awaitPage(web, "<h1>The Last Train North</h1>");
        } finally {
            server.stop();
        }
    }

    /** The page is fetched on a worker thread and shown from the main looper. */
    private static ShadowWebView.LoadDataWithBaseURL awaitPage(ShadowWebView web, String text)
            throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL last = web.getLastLoadDataWithBaseURL();
            if (last != null && last.data.contains(text)) {
                return last;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + text);
    }
}
