/*
 * Fakes the memory card's size with ShadowStatFs, first with no free space and then with room. It
 * checks that a video page's Download entry leaves the page unchanged in the first case and opens
 * the download page in the second.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    /** A video page's download link opens the download page only when the memory card has room. */
    @Test
    public void downloadLinkChecksTheMemoryCardFirst() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        // The arguments are 1000 blocks in total, 0 free and 0 available, so the card is full.
        ShadowStatFs.registerStats(card, 1000, 0, 0);
        AppHarness app = AppHarness.start();
        try {
            // select moves focus down until the widget with this text has it, then presses the
            // centre key.
            app.select("Harbour Lights");
            app.waitFor(() -> app.texts().contains("Download"));
            String videoPage = app.session().getCurrentPage().getLocation();
            app.select("Download");
            // the app samples the free space at most every 5 seconds
            for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 5500;) {
                app.idle();
            }
            // With no room on the card, the app stays on the video page.
            assertEquals(videoPage, app.session().getCurrentPage().getLocation());

            // Now 50000 of the 100000 blocks are free and available. The earlier wait of over 5
            // seconds lets the app sample this new value.
            ShadowStatFs.registerStats(card, 100000, 50000, 50000);
            app.select("Download");
            // The status value in the location is taken as the app writes it.
            app.waitFor(() -> app.session().getCurrentPage().getLocation().endsWith("/download/v1?status=899"));
            assertTrue(app.texts().toString(),
                    app.texts().contains("Your memory card has room for Harbour Lights; nothing else is needed."));
        } finally {
            app.stop();
        }
    }
}
