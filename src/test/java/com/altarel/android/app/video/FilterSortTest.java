package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;
import unnamed.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSortTest {

    /**
     * Home's "Browse videos": its tab's table loads its rows with the filters and sortings they
     * offer; the tab bar's filter button opens the filter panel, whose sort reorders the rows and
     * whose category and A to Z options narrow them. Its Clear all and Done also take the keys.
     */
    @Test
    public void filterNarrowsAndSortReorders() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.select("Browse videos");
            app.waitForPage("#browse");
            app.waitFor(() -> app.texts().contains("Mountain Goats"));
            assertEquals(Arrays.asList("Harbour Lights", "The Last Train North", "Kitchen Nightshift",
                    "Parking Permit", "Tide Pools", "Mountain Goats"), rows(app));

            app.tap("Filter");
            Bitmap unticked = panel(app, "Most stars");
            tapPanel(app, "Most stars");
            tapPanel(app, "Done");
            assertEquals(Arrays.asList("Kitchen Nightshift", "Harbour Lights", "Tide Pools",
                    "The Last Train North", "Mountain Goats", "Parking Permit"), rows(app));

            app.tap("Filter");
            Bitmap ticked = panel(app, "Most stars");
            assertTrue(AppHarness.changed(unticked, ticked, (Container) AppHarness.widget(app.app().getOverlay(), "Most stars").getParent()) > 0);
            tapPanel(app, "Filter by");
            tapPanel(app, "Category (0)");
            tapPanel(app, "Comedy (2)");
            tapPanel(app, "Done");
            assertEquals(Arrays.asList("Kitchen Nightshift", "Parking Permit"), rows(app));

            app.tap("Filter");
            tapPanel(app, "Filter by");
            tapPanel(app, "Title (0)");
            tapPanel(app, "K (1)");
            tapPanel(app, "Done");
            assertEquals(Arrays.asList("Kitchen Nightshift"), rows(app));

            // by keys: RIGHT picks Clear all, RIGHT Done, LEFT Clear all again, CENTER clears
            app.tap("Filter");
            panel(app, "Clear all");
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.key(KeyEvent.KEYCODE_DPAD_LEFT);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(Arrays.asList("Harbour Lights", "The Last Train North", "Kitchen Nightshift",
                    "Parking Permit", "Tide Pools", "Mountain Goats"), rows(app));
            app.tap("Kitchen Nightshift");
            app.waitForPage("/video/v3");
        } finally {
            app.stop();
        }
    }

    /** What is drawn once the panel's slides (300 ms) are over and it shows the text. */
    private static Bitmap panel(AppHarness app, String text) {
        for (int i = 0; i < 4; i++) {
            app.idle();
        }
        app.waitFor(() -> AppHarness.widget(app.app().getOverlay(), text) != null);
        return app.screenshot();
    }

    /** The video rows shown, top to bottom. */
    private static List<String> rows(AppHarness app) {
        Container root = app.app().getCurrentRootView();
        List<String> shown = new java.util.ArrayList<>();
        for (String title : Arrays.asList("Harbour Lights", "The Last Train North", "Kitchen Nightshift",
                "Parking Permit", "Tide Pools", "Mountain Goats")) {
            if (AppHarness.widget(root, title) != null) {
                shown.add(title);
            }
        }
        shown.sort((a, b) -> top(AppHarness.widget(root, a)) - top(AppHarness.widget(root, b)));
        return shown;
    }

    private static int top(Container c) {
        return c.mapPointTo(new Point(0, 0), null).y;
    }

    /**
     * Taps the middle of the widget showing the text in the dialog over the page, once the panel's
     * slides (300 ms) are over.
     */
    private static void tapPanel(AppHarness app, String text) {
        panel(app, text);
        Container c = AppHarness.widget(app.app().getOverlay(), text);
        Point p = c.mapPointTo(new Point(c.getWidth() / 2, c.getHeight() / 2), null);
        app.canvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        app.canvas().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        app.idle();
    }
}
