/*
 * Drives the home page the way a user would, with D-pad keys, a touch and the options menu. Each
 * step is checked against what the canvas draws or the texts of the shown page. Every action goes
 * through the harness, which idles the looper after each input.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;
import unnamed.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    @Test
    public void userBrowsesWithKeysTapBackAndHome() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            Bitmap shot = app.screenshot();
            // The bottom-right pixel is taken as the background colour. Every pixel that differs
            // from it counts as drawn, and more than 500 such pixels means the home page's text
            // was painted.
            int background = shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1);
            int drawn = 0;
            for (int y = 0; y < shot.getHeight(); y++) {
                for (int x = 0; x < shot.getWidth(); x++) {
                    drawn += shot.getPixel(x, y) != background ? 1 : 0;
                }
            }
            assertTrue("home page text drawn: " + drawn, drawn > 500);

            // The first press focuses the hero carousel, the second the first item, beside its text.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            // After the second press the first carousel item has focus.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            // The sampled point lies 20 px inside the widget's right edge, beside its text. It
            // must differ from the background, which shows that the focus highlight is drawn
            // there.
            Container first = AppHarness.widget(app.app().getCurrentRootView(), "Harbour Lights");
            Point p = first.mapPointTo(new Point(first.getWidth() - 20, first.getHeight() / 2), null);
            assertNotEquals(background, app.screenshot().getPixel(p.x, p.y));

            // Down to the categories grid (home is taller than the screen: a press may only scroll
            // or highlight), then Drama, then Comedy.
            Container drama = AppHarness.widget(app.app().getCurrentRootView(), "Drama (2)");
            // A press may only scroll the page, so up to ten presses are allowed until the Drama
            // tile itself holds focus.
            for (int i = 0; i < 10 && app.app().getCurrentRootView().getFocus() != drama; i++) {
                app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            // In the grid, RIGHT moves from Drama to Comedy, and CENTER opens the focused
            // category.
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitForPage("/category/comedy");
            assertTrue(app.texts().toString(), app.texts().contains("Parking Permit"));

            app.key(KeyEvent.KEYCODE_BACK);
            app.waitForPage("#home");

            // tap sends a down and an up event at the centre of the Nature tile.
            app.tap("Nature (2)");
            app.waitForPage("/category/nature");
            assertTrue(app.texts().toString(), app.texts().contains("Mountain Goats"));

            // Picks the options menu entry titled Home, through onPreparePanel and
            // onMenuItemSelected.
            app.menu("Home");
            app.waitForPage("#home");
            assertTrue(app.texts().toString(), app.texts().contains("Featured"));
        } finally {
            app.stop();
        }
    }
}
