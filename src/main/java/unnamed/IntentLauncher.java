package unnamed;

import android.content.Intent;

/**
 * This interface allows launching a new intent with a request code.
 *
 */
public interface IntentLauncher {
	/**
	 * Launches a new intent.
	 *
	 * @param intent
	 *            The intent object to use to launch the activity.
	 * @param requestCode
	 *            The request code to use when launching the activity.
	 */
	void launch(Intent intent, int requestCode);
}
