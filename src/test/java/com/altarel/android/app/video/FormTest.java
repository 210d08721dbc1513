package com.altarel.android.app.video;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Container;
import unnamed.ImageView2;
import unnamed.Point;
import unnamed.TextEditor3;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormTest {

    /**
     * The video page's rating form: the user ticks four stars and "I recommend it", types a
     * comment and taps Rate. The form posts its fields with the video's id to the server, whose
     * answer shows the rating; an '&' in the comment must stay in it.
     */
    @Test
    public void ratingFormPostsWhatTheUserEntered() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.session().openUrl(app.server.getUrl() + "/video/v6");
            app.waitForPage("/video/v6");
            // The page's picture, which no page before loaded, has its size and loads once drawn.
            ImageView2 picture = picture(app.app().getCurrentRootView());
            app.screenshot();
            app.waitFor(() -> picture.getImage().getState() != 1);
            assertTrue(picture.getImage().getState() == 2 && picture.getWidth() > 0 && picture.getHeight() > 0);
            // The form lies below the screen: keys scroll it into view.
            Container recommend = AppHarness.widget(app.app().getCurrentRootView(), "I recommend it");
            for (int i = 0; i < 30 && recommend.mapPointTo(new Point(0, recommend.getHeight()), null).y
                    > app.canvas().getHeight(); i++) {
                app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            Bitmap page = app.screenshot();
            app.tap("4 stars");
            app.tap("I recommend it");
            for (String item : new String[] {"4 stars", "I recommend it"}) {
                Container c = AppHarness.widget(app.app().getCurrentRootView(), item).getParentContainer();
                assertTrue(item, AppHarness.changed(page, app.screenshot(), c) > 0);
            }
            // After a tap the first key shows the focus; the next moves it to the comment field,
            // which shows its box and title over the blank page, and the focus on it.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            Bitmap unfocused = app.screenshot();
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.waitFor(() -> app.app().getCurrentRootView().getFocus() instanceof TextEditor3);
            Container field = (Container) app.app().getCurrentRootView().getFocus();
            Bitmap blank = unfocused.copy(Bitmap.Config.ARGB_8888, true);
            blank.eraseColor(Color.WHITE);
            assertTrue(AppHarness.changed(blank, unfocused, field) > 0);
            assertTrue(AppHarness.changed(unfocused, app.screenshot(), field) > 50);
            app.type("cliffs & kid");
            // A letter typed on a star goes to the comment field, the first one too.
            app.tap("4 stars");
            app.key(KeyEvent.KEYCODE_S);
            app.tap("Rate");
            app.waitForPage("/rate");
            assertTrue(app.texts().toString(), app.texts().contains("4.0 of 5 stars from 1 rating, 1 recommends it"));
            assertTrue(app.texts().toString(), app.texts().contains("\u201ccliffs & kids\u201d"));
        } finally {
            app.stop();
        }
    }

    private static ImageView2 picture(Container c) {
        for (int i = 0; c != null && !(c instanceof ImageView2) && i < c.getChildCount(); i++) {
            ImageView2 found = picture(c.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return c instanceof ImageView2 ? (ImageView2) c : null;
    }
}
