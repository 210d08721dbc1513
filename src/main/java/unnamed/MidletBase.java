package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * A MIDlet binding.  This class may be used by MIDlet classes to simplify
 * functionality substantially.
 */
public abstract class MidletBase {
	/** The activity that hosts this MIDlet. */
	private final MidletActivity midlet;

	/** The UI host helper of this MIDlet. */
	private final UiHost navigator;

	// -----------------------------------------------------------------------
	/**
	 * Initializes a new instance of this class.
	 */
	protected MidletBase() {
		// The current activity is captured here, so the MIDlet must be constructed while its
		// activity is current. onCreate sets it before instantiating the class.
		this.midlet = MidletActivity.getCurrent();
		this.navigator = new UiHost();
	}

	// -----------------------------------------------------------------------
	/**
	 * Guesses a MIME type from a file extension.
	 *
	 * @param fileExtension
	 *            The file extension, without the dot.
	 * @return The MIME type for the extension, or <code>null</code> if unknown.
	 */
	private String guessMimeType(final String fileExtension) {
		// "odf" is treated as "dcf", in any letter case, so it maps to the DRM type below.
		final String extension = ("odf".equalsIgnoreCase(fileExtension)) ? "dcf" : fileExtension;

		if (!TextUtils.isEmpty(extension)) {
			// These fixed mappings take priority over MimeTypeMap, and case is ignored. "3gp",
			// "3gpp" and "mp4" are always reported as audio types.
			if (extension.equalsIgnoreCase("mp3")) {
				return "audio/mp3";
			} else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("3gpp")) {
				return "audio/3gpp";
			} else if (extension.equalsIgnoreCase("mp4")) {
				return "audio/mp4";
			} else if (extension.equalsIgnoreCase("apk")) {
				return "application/vnd.android.package-archive";
			} else if (extension.equalsIgnoreCase("dcf")) {
				return "application/vnd.oma.drm.dcf";
			}

			// Attempt to determine a MIME type.
			final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

			if (type != null) {
				return type;
			}
		}

		// A null or empty extension, or one that MimeTypeMap does not know, yields null.
		return null;
	}

	// -----------------------------------------------------------------------
	public final UiHost getNavigator() {
		return navigator;
	}

	// -----------------------------------------------------------------------
	public final void destroy() {
		midlet.signalDestroyed();
	}

	// -----------------------------------------------------------------------
	public final void goToLauncher() {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The explicit component makes this intent start the hosting activity's own class.
		intent.setComponent(new ComponentName(midlet, midlet.getClass()));
		midlet.startActivity(intent);
	}

	// -----------------------------------------------------------------------
	/**
	 * Obtains the value of a JAD property.
	 *
	 * @param name
	 *            The name of the property to get.
	 * @return The value of the property, or <code>null</code> if the property
	 *         isn't defined.
	 */
	public String getProperty(final String name) {
		return midlet.getProperty(name);
	}

	// -----------------------------------------------------------------------
	/**
	 * This method is invoked by the lifecycle thread when the MIDlet enters
	 * the destroyed state.
	 *
	 * @param isVisible
	 *            The flag passed by the lifecycle thread.
	 */
	protected abstract void onVisibilityChanged(boolean isVisible) throws LifecycleException;

	// -----------------------------------------------------------------------
	/**
	 * Attempts to open a URL by starting a matching activity.  "file" URLs
	 * are opened with a MIME type guessed from their extension.
	 *
	 * @param url
	 *            The URL to open.
	 * @return Always <code>false</code>.
	 */
	public final boolean openUrl(final String url) throws UnsupportedProtocolException {
		Intent intent = null;

		// The URL is a local file.
		if (url.startsWith("file:")) {
			FileConnection file = null;

			try {
				file = (FileConnection)ConnectionManager.open(url, 1);

				if (file.exists()) {
					final String name = file.getName();
					// The extension is taken after the last dot. For example, "song.live.mp3"
					// gives "mp3".
					int index = name.lastIndexOf('.');

					// The file requires an extension.
					if (index < 0) {
						throw new IOException();
					}

					final String type = name.substring(index + 1);
					final Uri uri = Uri.fromFile(file.getFile());
					intent = new Intent(Intent.ACTION_VIEW);

					final String mimeType = guessMimeType(type);
					if (mimeType != null) {
						intent.setDataAndType(uri, mimeType);
					} else {
						intent.setData(uri);
					}
				} else {
					throw new IOException();
				}
			} catch (final IOException exception) {
				// Any I/O failure while probing the file is reported as
				// UnsupportedProtocolException, without the cause.
				throw new UnsupportedProtocolException();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (final IOException exception) {
						throw new UnsupportedProtocolException();
					}
				}
			}
		} else {
			try {
				// Non-file URLs are parsed as intent URIs, and a malformed one is reported as
				// unsupported.
				intent = Intent.getIntent(url);
			} catch (final URISyntaxException exception) {
				throw new UnsupportedProtocolException();
			}
		}

		// Every path that leaves intent null has already thrown, so the intent is non-null here.
		midlet.startActivity(intent);
		// The result is always false, whatever activity is started.
		return false;
	}

	// -----------------------------------------------------------------------
	/**
	 * This method is called when the MIDlet becomes active.
	 */
	protected abstract void onActive() throws LifecycleException;

	// -----------------------------------------------------------------------
	/**
	 * This method is called when the MIDlet is paused.
	 */
	protected abstract void onPaused();
}
