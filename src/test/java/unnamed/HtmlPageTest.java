package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altarel.android.app.video.AppHarness;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlPageTest {

    /**
     * A video page's "About this video" link (rn1://browser/openHtmlPage) loads the server's HTML
     * page about the video into the app's web view; once the web view has drawn it, its page is
     * shown with the web view over the canvas.
     */
    @Test
    public void aboutLinkOpensTheHtmlPageInTheWebView() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.click("Harbour Lights");
            app.waitFor(() -> app.texts().contains("About this video"));
            app.click("About this video");
            List<?> listeners = (List<?>) app.field(app.activity.get(), "listeners");
            app.waitFor(() -> adapter(listeners) != null && adapter(listeners).panel.webView != null);
            WebViewPanel panel = adapter(listeners).panel;
            assertEquals(app.server.getUrl() + "/html/v1", shadowOf(panel.webView).getLastLoadedUrl());
            // what the web view does when the page has loaded and drawn
            shadowOf(panel.webView).performSuccessfulPageLoadClientCallbacks();
            new PictureUpdateListener(panel).onNewPicture(panel.webView, null);
            app.waitFor(() -> panel.webView.getParent() == app.activity.get().getRootLayout());
            assertTrue(app.session().getCurrentPage().getLocation().startsWith("rn1://browser/openHtmlPage?url="));
        } finally {
            app.stop();
        }
    }

    private static ActivityCallbackAdapter adapter(List<?> listeners) {
        for (Object l : listeners) {
            if (l instanceof ActivityCallbackAdapter) {
                return (ActivityCallbackAdapter) l;
            }
        }
        return null;
    }
}
