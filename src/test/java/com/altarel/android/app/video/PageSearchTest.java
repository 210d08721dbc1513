/*
 * Drives the search page's own input field through the keyboard against the test server. Typing
 * shows the server's suggestion popup, Enter loads the results page, and on a second visit the
 * arrow and centre keys pick a suggestion instead. The popup is reached through the focused
 * field's itemList member. Each check waits for that popup to open before reading it.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.PopupMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageSearchTest {

    /**
     * The search page's own field: the keys typed go into it, it shows the server's suggestions
     * for them, and Enter opens the results for its text.
     */
    @Test
    public void searchFromThePageField() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.session().openUrl(app.server.getUrl() + "/search?q=");
            app.waitForPage("/search?q=");
            // The first DOWN moves the focus into the field, so the letter keys that follow are
            // typed into it.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            for (int key : new int[] {KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_T}) {
                app.key(key);
            }
            Object field = app.app().getCurrentRootView().getFocus();
            // itemList is checked for null before isOpen, since the popup member may not exist
            // until suggestions have been shown.
            app.waitFor(() -> app.field(field, "itemList") != null && ((PopupMenu) app.field(field, "itemList")).isOpen());
            PopupMenu suggestions = (PopupMenu) app.field(field, "itemList");
            assertTrue(suggestions.getItemCount() == 1 && "Mountain Goats".equals(suggestions.getItem(0).getItemLabel(0)));

            app.key(KeyEvent.KEYCODE_ENTER);
            app.waitForPage("/search?q=goat");
            assertTrue(app.texts().toString(), app.texts().contains("Results for \u201cgoat\u201d"));
            assertTrue(app.texts().toString(), app.texts().contains("Mountain Goats"));
            // Tide Pools must be absent, showing that the results are filtered by the query rather
            // than listing every video.
            assertFalse(app.texts().toString(), app.texts().contains("Tide Pools"));

            // DOWN highlights a suggestion and CENTER picks it: its video opens.
            app.session().openUrl(app.server.getUrl() + "/search?q=");
            app.waitForPage("/search?q=");
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DEL); // the field kept "goat"
            Object again = app.app().getCurrentRootView().getFocus();
            app.waitFor(() -> app.field(again, "itemList") != null && ((PopupMenu) app.field(again, "itemList")).isOpen());
            // DOWN moves the highlight onto the suggestion, and CENTER opens its video page,
            // /video/v6, instead of a results page.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            app.waitForPage("/video/v6");
        } finally {
            app.stop();
        }
    }
}
