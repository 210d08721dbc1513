/*
 * Simulates removing and reinserting the memory card by setting Robolectric's storage state and
 * broadcasting the matching media intent to the activity. With nothing stored on the card, removal
 * shows no dialog. Insertion shows an OK notice over the page. After a download has started, a
 * second removal shows an exit notice and the MemoryCache entry in slot 0 is gone.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import unnamed.MemoryCache;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageCardTest {

    /**
     * The memory card goes out while the app keeps nothing on it (no word), comes back (a notice),
     * takes a download, and goes out again: the app frees its services and says it will close.
     */
    @Test
    public void takingOutAndPuttingBackTheMemoryCard() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        // Gives the card path StatFs figures of 100000 blocks in total, 50000 free and 50000
        // available, so space checks against the card have values to read.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        AppHarness app = AppHarness.start();
        try {
            card(app, Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
            // Runs five idle passes so a notice that is going to appear has a chance to do so
            // before the test asserts that none did.
            for (int i = 0; i < 5; i++) {
                app.idle();
            }
            assertEquals("[]", app.dialogTexts().toString());

            Bitmap page = app.screenshot();
            card(app, Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
            app.waitFor(() -> !app.dialogTexts().isEmpty());
            // The dialog draws its panel over the page.
            assertTrue(AppHarness.changed(page, app.screenshot(), app.app().getOverlay()) > 50);
            assertEquals(Arrays.asList("Memory card inserted", "The memory card is ready to use.", "OK"),
                    app.dialogTexts());
            // Down moves focus onto the dialog's button and center presses it.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.dialogTexts().isEmpty());

            app.select("Harbour Lights");
            app.waitFor(() -> app.texts().contains("Download"));
            app.select("Download");
            app.waitFor(() -> app.session().getCurrentPage().getLocation().contains("/download/"));

            card(app, Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
            app.waitFor(() -> !app.dialogTexts().isEmpty());
            assertEquals(Arrays.asList("Memory card removed",
                    "The memory card in use was removed. The application will close.", "Exit"), app.dialogTexts());
            assertNull(MemoryCache.peek(0));
        } finally {
            app.stop();
        }
    }

    /**
     * Sets the storage state before sending the broadcast, so a receiver that reads Environment's
     * state sees the new value.
     */
    private static void card(AppHarness app, String state, String action) {
        ShadowEnvironment.setExternalStorageState(state);
        app.activity.get().sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
    }
}
