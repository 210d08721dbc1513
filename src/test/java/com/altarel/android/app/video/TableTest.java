package com.altarel.android.app.video;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest {

    /**
     * Home's "All videos" table shows its first rows; its button fetches the next rows (a
     * fragment) under them and goes once the last have come; a fetched row opens its video.
     */
    @Test
    public void tableShowsItsRowsAndFetchesMore() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.select("All videos");
            app.waitForPage("#videos");
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.contains("Parking Permit") && !texts.contains("Tide Pools"));

            app.tap("More videos");
            app.waitFor(() -> app.texts().contains("Mountain Goats"));
            Container root = app.app().getCurrentRootView();
            assertTrue(AppHarness.widget(root, "Tide Pools").mapPointTo(new unnamed.Point(0, 0), null).y
                    > AppHarness.widget(root, "Parking Permit").mapPointTo(new unnamed.Point(0, 0), null).y);
            assertNull(AppHarness.widget(root, "More videos"));

            app.tap("Mountain Goats");
            app.waitForPage("/video/v6");
        } finally {
            app.stop();
        }
    }
}
