package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;
import unnamed.PopupMenu;
import unnamed.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichPagesTest {

    /**
     * The served pages' hero carousel, rating, expandable description, tabs, cover flow and page
     * menu, each driven by keys or touches on the canvas view.
     */
    @Test
    public void userBrowsesCarouselsRatingTabsAndPageMenu() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            // The right key slides the hero carousel to the next featured video; its button opens it.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.waitFor(() -> AppHarness.widget(app.app().getCurrentRootView(), "Drama \u00b7 5:12") == null);
            app.tap("Details");
            app.waitForPage("/video/v3");

            // Left takes a star off the rating; the word under it follows.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertTrue(app.texts().toString(), app.texts().contains("Very good") && !app.texts().contains("Excellent"));
            assertTrue(AppHarness.widget(app.app().getCurrentRootView(), "Very good").getHeight() > 0);

            // The description shows one line; selecting it shows all of it.
            String description = "A hapless cook tries to run a restaurant kitchen alone on the busiest night of the year.";
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.dialogTexts().contains(description));
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.dialogTexts().isEmpty());

            // A category: the second tab lists the shortest first; a swipe moves the cover flow on.
            app.tap("More in Comedy");
            app.waitForPage("/category/comedy");
            Container root = app.app().getCurrentRootView();
            assertNotEquals(0, AppHarness.widget(root, "Parking Permit").getTop());
            app.tap("Shortest");
            assertEquals(0, AppHarness.widget(app.app().getCurrentRootView(), "Parking Permit").getTop());
            Container flow = AppHarness.widget(root, "Kitchen Nightshift").getParentContainer();
            Point p = flow.mapPointTo(new Point(flow.getWidth() / 2, 40), null);
            touch(app, MotionEvent.ACTION_DOWN, p.x, p.y);
            for (int dx = 12; dx <= 96; dx += 12) {
                touch(app, MotionEvent.ACTION_MOVE, p.x - dx, p.y);
            }
            touch(app, MotionEvent.ACTION_UP, p.x - 96, p.y);
            touch(app, MotionEvent.ACTION_DOWN, p.x, p.y);
            touch(app, MotionEvent.ACTION_UP, p.x, p.y);
            app.waitForPage("/video/v4");

            // Home's Menu command opens the page menu under the page header, with the categories.
            app.menu("Home");
            app.waitForPage("#home");
            app.menu("Menu");
            Container header = AppHarness.widget(app.app().getCurrentRootView(), "Video").getParentContainer();
            app.waitFor(() -> (Boolean) app.field(header, "pageAttached"));
            PopupMenu menu = (PopupMenu) app.field(header, "pageView");
            assertTrue(menu.isOpen() && AppHarness.widget(menu, "Nature") != null);
        } finally {
            app.stop();
        }
    }

    private static void touch(AppHarness app, int action, int x, int y) {
        app.canvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        app.idle();
    }
}
