package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import java.net.URLEncoder;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppConfig;
import unnamed.UpgradeNotifier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {

    /**
     * The app is 1.0 and the server's release 1.1: the home page schedules an optional upgrade,
     * its first link asks, "Later" goes on to the link's page and the next link no longer asks.
     * The start's rule: upgrade info stored by another version goes, and home becomes the page the
     * server named for after the upgrade. A mandatory upgrade (here in the legacy form) asks at once,
     * with no "Later"; taking it opens its address in the browser and closes the app.
     */
    @Test
    public void upgradeIsOfferedSkippedAndTaken() throws Exception {
        AppHarness app = AppHarness.startWithRelease("release|1.1|1.0|Videos play in HD.");
        try {
            assertEquals("[]", app.dialogTexts().toString());
            app.select("Harbour Lights");
            app.waitFor(() -> !app.dialogTexts().isEmpty());
            assertEquals(Arrays.asList("Upgrade", "Version 1.1 is out: Videos play in HD.", "Upgrade", "Later"),
                    app.dialogTexts());
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitForPage("/video/v1");
            app.key(KeyEvent.KEYCODE_BACK);
            app.waitForPage("#home");
            app.select("Kitchen Nightshift");
            app.waitForPage("/video/v3");
            assertEquals("[]", app.dialogTexts().toString());

            // legacy form: type in the path, url= address|first page after the upgrade|message
            String base = app.server.getUrl();
            AppConfig config = AppConfig.getInstance();
            app.session().openUrl("rn1://scheduleUpgrade/optional&url="
                    + URLEncoder.encode(base + "/upgrade|" + base + "/category/nature|", "UTF-8"));
            app.waitFor(() -> config.getString("first.time.url.postupgrade") != null);
            config.setValue("upgrade.version", "0.9"); // as if this start were of an upgraded app
            UpgradeNotifier.clearStaleUpgrade();
            assertEquals(0, UpgradeNotifier.getUpgradeType());
            app.session().goHome();
            app.waitForPage("/category/nature");

            app.session().openUrl("rn1://scheduleUpgrade/mandatory&url="
                    + URLEncoder.encode(base + "/upgrade||Version 1.1 is needed.", "UTF-8"));
            app.waitFor(() -> !app.dialogTexts().isEmpty());
            assertEquals(Arrays.asList("Upgrade", "Version 1.1 is needed.", "Upgrade", "Exit"), app.dialogTexts());
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.activity.get().isFinishing());
            Intent browser = shadowOf(app.activity.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(base + "/upgrade", browser.getDataString());
        } finally {
            app.stop();
        }
    }
}
