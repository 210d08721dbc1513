package com.altarel.android.app.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

    /**
     * A realstore: link starts the app on the linked video (a lookup through the descriptor's
     * server.url.deeplink.id); a later link reaches the running app (goto, under server.url).
     */
    @Test
    public void viewIntentsOpenTheLinkedPages() throws Exception {
        AppHarness app = AppHarness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("realstore:lookup/video?id=v4")));
        try {
            assertTrue(app.texts().toString(), app.texts().contains("Parking Permit"));

            app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("realstore:goto/video/v3")));
            app.waitFor(() -> app.texts().contains("Kitchen Nightshift"));
        } finally {
            app.stop();
        }
    }
}
