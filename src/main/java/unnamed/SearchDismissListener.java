/*
 * Hides the soft keyboard when the search box is cancelled or dismissed. Both callbacks go to one
 * helper, which uses the window token of the current MidletActivity's root layout.
 */
package unnamed;

import android.app.SearchManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * This listener hides the soft keyboard upon cancellation or dismissal of the
 * search box.
 *
 */
final class SearchDismissListener implements SearchManager.OnCancelListener, SearchManager.OnDismissListener {
	private void hideKeyboard() {
		// Any RuntimeException is swallowed, such as the one raised when no activity is current
		// after shutdown, so a search callback never fails.
		try {
			MidletActivity activity = MidletActivity.getCurrent();
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getRootLayout().getWindowToken(), 0);
		} catch (RuntimeException exception) {
			// Ignore.
		}
	}

	// -----------------------------------------------------------------------
	@Override
	public void onCancel() {
		hideKeyboard();
	}

	// -----------------------------------------------------------------------
	@Override
	public void onDismiss() {
		hideKeyboard();
	}
}
