/*
 * Registers a contacts provider under the contacts authority, then opens a video's "Send to a
 * friend" form. It checks that Enter on the name field asks the system to pick a phone contact,
 * that the picked row fills the form, and that sending shows a confirmation naming the video, the
 * contact and the number.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import unnamed.TextEditor3;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactPickTest {

    /** The device's contacts: one phone entry. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection. The single row has three values,
            // so a projection of another length makes MatrixCursor reject the row.
            MatrixCursor c = new MatrixCursor(projection);
            // Only the phone entry with id 7 exists; any other URI gets an empty cursor.
            if (uri.getLastPathSegment().equals("7")) {
                // Values are given positionally, in name, number, third-column order, so the
                // projection must list its columns in that order.
                c.addRow(new Object[] { "Ada Lovelace", "+44 20 7946 0018", 2 });
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * From a video page the user opens "Send to a friend", moves to the friend's name and presses
     * Enter: the system's contact picker opens over the app; the contact picked there fills in the
     * name and phone number, which the form sends.
     */
    @Test
    public void pickedContactFillsTheForm() throws Exception {
        // The provider is registered before the app starts, so the app's resolver finds it under
        // the contacts authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppHarness app = AppHarness.start();
        try {
            app.click("Harbour Lights");
            app.waitForPage("/video/v1");
            app.click("Send to a friend");
            app.waitForPage("/tell/v1");
            for (int i = 0; i < 10 && !(app.app().getCurrentRootView().getFocus() instanceof TextEditor3); i++) {
                app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            // A reference to the field is kept so its text can be polled after the picker returns.
            TextEditor3 name = (TextEditor3) app.app().getCurrentRootView().getFocus();
            app.key(KeyEvent.KEYCODE_ENTER);

            // Robolectric records startActivityForResult instead of opening the picker, so the
            // request is read back here.
            ShadowActivity.IntentForResult pick = shadowOf(app.activity.get()).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(Phone.CONTENT_URI, pick.intent.getData());
            // Pausing, delivering the result and resuming mimic the picker covering the app and
            // closing again.
            app.activity.pause();
            shadowOf(app.activity.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
            app.activity.resume();
            app.waitFor(() -> "Ada Lovelace".equals(name.getText()));

            app.tap("Send");
            // The suffix /tell, without the video id, marks the page shown after sending.
            app.waitForPage("/tell");
            assertTrue(app.texts().toString(), app.texts().contains("Harbour Lights sent to Ada Lovelace at +44 20 7946 0018"));
        } finally {
            app.stop();
        }
    }
}
