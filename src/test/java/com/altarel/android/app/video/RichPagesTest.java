package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;
import unnamed.GotoWidget;
import unnamed.Indicator;
import unnamed.PopupMenu;
import unnamed.Point;
import unnamed.SlidePager;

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
            // The right key slides the hero carousel on, a swipe slides it back; its button opens
            // the video shown.
            Container carousel = AppHarness.widget(app.app().getCurrentRootView(), "Drama \u00b7 5:12")
                    .getParentContainer().getParentContainer().getParentContainer();
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.waitFor(() -> AppHarness.widget(app.app().getCurrentRootView(), "Drama \u00b7 5:12") == null);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.waitFor(() -> AppHarness.widget(app.app().getCurrentRootView(), "Comedy \u00b7 14:05") == null);
            drag(app, carousel, 240);
            app.waitFor(() -> (Integer) app.field(carousel, "dragOffset") == 0);
            app.tap("Details");
            app.waitForPage("/video/v3");

            // Left takes a star off the rating; the word under it follows.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertTrue(app.texts().toString(), app.texts().contains("Very good") && !app.texts().contains("Excellent"));
            Container word = AppHarness.widget(app.app().getCurrentRootView(), "Very good");
            assertTrue(word.getHeight() > 0);
            // Over the word, the stars show: lit and unlit in two colours on the page's white.
            Point bar = word.getParentContainer().mapPointTo(new Point(0, 0), null);
            Bitmap shot = app.screenshot();
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            for (int y = bar.y; y < word.mapPointTo(new Point(0, 0), null).y; y++) {
                for (int x = bar.x; x < bar.x + word.getParentContainer().getWidth(); x++) {
                    colours.add(shot.getPixel(x, y));
                }
            }
            colours.remove(0xffffffff);
            assertTrue(colours.toString(), colours.size() >= 2);

            // The description shows one line; selecting it shows all of it.
            String description = "A hapless cook tries to run a restaurant kitchen alone on the busiest night of the year.";
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            Bitmap page = app.screenshot();
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.dialogTexts().contains(description));
            assertTrue(AppHarness.changed(page, app.screenshot(), app.app().getOverlay()) > 50);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitFor(() -> app.dialogTexts().isEmpty());

            // A category: the keys reach the tab bar's buttons, pick the second tab, which lists
            // the shortest first, and go on down into it; taps pick tabs too, and open the video
            // under them in the list shown.
            app.tap("More in Comedy");
            app.waitForPage("/category/comedy");
            Container root = app.app().getCurrentRootView();
            assertNotEquals(0, AppHarness.widget(root, "Parking Permit").getTop());
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            Bitmap tabs = app.screenshot();
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(0, AppHarness.widget(root, "Parking Permit").getTop());
            // The first tab no longer looks current.
            assertTrue(AppHarness.changed(tabs, app.screenshot(), AppHarness.widget(root, "A\u2013Z")) > 50);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals("Parking Permit", ((GotoWidget) app.app().getCurrentRootView().getFocus()).getTitleText());
            app.tap("A\u2013Z");
            assertNotEquals(0, AppHarness.widget(root, "Parking Permit").getTop());
            app.tap("Parking Permit");
            app.waitForPage("/video/v4");

            // Home's Menu command opens the page menu under the page header, with the categories:
            // the keys pick one and the menu goes, and so does a tap. A swipe moves a category's
            // cover flow on.
            PopupMenu menu = openPageMenu(app);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitForPage("/category/drama");
            assertNull(menu.getRoot());
            drag(app, AppHarness.widget(openPageMenu(app), "Nature"), 0);
            app.waitForPage("/category/nature");
            Container flow = AppHarness.widget(app.app().getCurrentRootView(), "Tide Pools").getParentContainer();
            drag(app, flow, -96);
            drag(app, flow, 0);
            app.waitForPage("/video/v6");

            // Below the tabs, the image slider shows the best rated first, one at a time: a swipe
            // shows the next, a tap opens it. Under it, the best rated as a rated link.
            app.click("More in Nature");
            app.waitForPage("/category/nature");
            SlidePager slider = (SlidePager) AppHarness.widget(app.app().getCurrentRootView(), "Top rated").getParentContainer();
            assertEquals("Tide Pools", ((GotoWidget) slider.getItems().get((Integer) app.field(slider, "selectedIndex"))).getTitleText());
            assertEquals(4, ((Number) app.field(app.field(AppHarness.widget(app.app().getCurrentRootView(), "Top rated in Nature")
                    .getParentContainer(), "label"), "mode")).intValue());
            drag(app, slider, -200);
            app.waitFor(() -> (Integer) app.field(slider, "selectedIndex") == 1);
            // The slide swiped in shows its thumbnail, which no page before loaded, once drawn.
            Indicator icon = (Indicator) app.field(slider.getItems().get(1), "titleLabel");
            app.screenshot();
            app.waitFor(() -> icon.getDrawable().getState() != 1);
            assertTrue(icon.getDrawable().getState() == 2 && icon.getWidth() > 0);
            drag(app, slider, 0);
            app.waitForPage("/video/v6");

            // A tap on the page header opens the page menu, and the release leaves it open (home
            // scrolls, so the press goes out with the release).
            app.menu("Home");
            app.waitForPage("#home");
            Container title = AppHarness.widget(app.app().getCurrentRootView(), "Video");
            drag(app, title, 0);
            menu = (PopupMenu) app.field(title.getParentContainer(), "pageView");
            assertTrue((Boolean) app.field(title.getParentContainer(), "pageAttached") && menu.isOpen());
        } finally {
            app.stop();
        }
    }

    /** Goes home and opens the page menu with the Menu command; it draws its panel over the page. */
    private static PopupMenu openPageMenu(AppHarness app) {
        app.menu("Home");
        app.waitForPage("#home");
        Bitmap page = app.screenshot();
        app.menu("Menu");
        Container header = AppHarness.widget(app.app().getCurrentRootView(), "Video").getParentContainer();
        PopupMenu menu = (PopupMenu) app.field(header, "pageView");
        app.waitFor(() -> menu.isOpen() && menu.getRoot().getTransition() == null);
        assertTrue(AppHarness.widget(menu, "Nature") != null);
        // The list is laid out and drawn once, in the panel's strip.
        assertEquals(1, count(menu.getRoot(), "Nature"));
        assertTrue(AppHarness.changed(page, app.screenshot(), menu.getRoot()) > 50);
        return menu;
    }

    /** How many widgets under c show the text. */
    private static int count(Container c, String text) {
        int n = AppHarness.widget(c, text) == c ? 1 : 0;
        for (int i = 0; i < c.getChildCount(); i++) {
            n += count(c.getChild(i), text);
        }
        return n;
    }

    /** Drags across the middle of the widget by dx, in eight moves; dx 0 taps it. */
    private static void drag(AppHarness app, Container c, int dx) {
        Point p = c.mapPointTo(new Point(c.getWidth() / 2 - dx / 2, Math.min(c.getHeight() / 2, 40)), null);
        touch(app, MotionEvent.ACTION_DOWN, p.x, p.y);
        for (int i = 1; dx != 0 && i <= 8; i++) {
            touch(app, MotionEvent.ACTION_MOVE, p.x + dx * i / 8, p.y);
        }
        touch(app, MotionEvent.ACTION_UP, p.x + dx, p.y);
    }

    private static void touch(AppHarness app, int action, int x, int y) {
        app.canvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        app.idle();
    }
}
