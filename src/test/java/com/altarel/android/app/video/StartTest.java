/*
 * Checks that a plain start lands on the server's home page and shows its "Featured" text.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTheServersHomePage() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            assertEquals("home", app.session().getCurrentPage().getLocation().replaceAll(".*#", ""));
            assertTrue(app.texts().toString(), app.texts().contains("Featured"));
        } finally {
            app.stop();
        }
    }
}
