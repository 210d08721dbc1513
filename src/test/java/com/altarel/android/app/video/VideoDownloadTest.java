/*
 * Checks that the download link on a video page writes the media file to the card, path
 * Music/Drama/<title>.mp4, with the same bytes as the server's stub, and that the server receives
 * the completion report.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDownloadTest {

    /** The download link saves the video's media file on the memory card and reports it done. */
    @Test
    public void downloadLinkSavesTheVideoOnTheMemoryCard() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        // Registers free space on the card (100000 blocks, 50000 free and available) before the
        // app starts.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        AppHarness app = AppHarness.start();
        try {
            app.select("Harbour Lights");
            app.waitFor(() -> app.texts().contains("Download"));
            app.select("Download");
            // Waits until the server has logged the report string "v1 900", which the download
            // sends once it has finished.
            app.waitFor(() -> app.server.downloadReports().contains("v1 900"));
            File saved = new File(card, "Music/Drama/Harbour Lights.mp4");
            // The stub file path is relative, so the test must run from the project directory.
            assertArrayEquals(Files.readAllBytes(new File("stubs/contentserver/media/v1.mp4").toPath()),
                    Files.readAllBytes(saved.toPath()));
        } finally {
            app.stop();
        }
    }
}
