package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.altarel.mobile.android.AndroidApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * A managed {@link Activity} class that hosts a MIDlet.
 */
public abstract class MidletActivity extends Activity {
	/** The current running MIDlet activity. */
	private static MidletActivity current;

	// -----------------------------------------------------------------------
	/** The MIDlet that this activity hosts. */
	protected MidletBase midlet;

	/** The record store manager, created on demand. */
	private FileRecordStoreManager uiManager;

	/** The current configuration of the activity. */
	private Configuration configuration;

	/** The top-level root layout container. */
	private VerticalLayout rootLayout;

	/** Ignore the next pause and resume. */
	private boolean ignorePause;

	/** The currently hosted menu handler, if any. */
	private volatile MenuHandler menuHandler;

	/** The registered lifecycle listeners. */
	private final ArrayList listeners = new ArrayList(4);

	/** The current snapshot of the listeners. */
	private ArrayList listenerSnapshot = null;

	/** The registry of objects to close. */
	private final Stack closeables = new Stack();

	/** The set of properties for this MIDlet. */
	final HashMap properties = new HashMap();

	/** The managed lifecycle thread. */
	private final LifecycleThread eventThread = new LifecycleThread(this);

	// -----------------------------------------------------------------------
	/**
	 * Notifies listeners that an event has happened.
	 *
	 * @param eventId
	 *            The ID of the event.
	 */
	private void notifyListeners(final int eventId) {
		// Take a snapshot of the list of listeners so that listeners can remove
		// themselves when needed.
		ArrayList list;

		// The snapshot is built lazily and reused until addListener or removeListener clears it,
		// so repeated notifications copy nothing.
		synchronized (listeners) {
			list = listenerSnapshot;

			if (list == null) {
				list = new ArrayList(listeners);
				listenerSnapshot = list;
			}
		}

		final int listenerCount = list.size();

		for (int i = 0; i < listenerCount; i++) {
			try {
				final LifecycleListener listener = (LifecycleListener)list.get(i);
				// Listeners run outside the lock on the snapshot, so they may add or remove
				// listeners, including themselves. Their exceptions are swallowed so later
				// listeners still run.
				listener.onActivityEvent(this, eventId);
			} catch (final Throwable exception) {
				// Ignore.
			}
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Sets the current configuration for this activity.
	 *
	 * @param configuration
	 *            The current configuration.
	 */
	private void setConfiguration(final Configuration configuration) {
		this.configuration = configuration;
	}

	// -----------------------------------------------------------------------
	/**
	 * Obtains the record store manager of the current activity, creating it
	 * if needed.
	 *
	 * @return The current record store manager.
	 */
	public static RecordStoreManager getUiManager() {
		final MidletActivity command = getCurrent();

		// Created lazily without locking. A current activity must exist, and each activity
		// instance gets its own manager.
		if (command.uiManager == null) {
			command.uiManager = new FileRecordStoreManager();
		}

		return command.uiManager;
	}

	// -----------------------------------------------------------------------
	/**
	 * Obtains the current running activity.
	 *
	 * @return The current activity.
	 */
	public static MidletActivity getCurrent() {
		return current;
	}

	// -----------------------------------------------------------------------
	/**
	 * Loads the application descriptor.
	 *
	 * @throws IOException
	 *             if the descriptor cannot be opened
	 */
	private void loadDescriptor() throws IOException {
		final InputStream input = openDescriptor();

		if (input != null) {
			PropertyParser.parse(input, new PropertyListener(this));
		} else {
			// A missing descriptor is treated as an I/O failure, which makes onCreate finish the
			// activity.
			throw new IOException();
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Configures the system properties.
	 */
	private void configureSystemProperties() {
		// Standard properties.
		System.setProperty("microedition.configuration", "CLDC-1.1");
		System.setProperty("microedition.profiles", "MIDP-2.0");
		final String PLATFORM = "Android/" + Build.FINGERPRINT;
		System.setProperty("microedition.platform", PLATFORM);
		System.setProperty("browser.useragent", PLATFORM);
		// The locale uses a hyphen. For example, "en_US" becomes "en-US".
		System.setProperty("microedition.locale", Locale.getDefault().toString().replace('_', '-'));

		// The encoding and Android specific settings.
		System.setProperty("microedition.encoding", System.getProperty("file.encoding"));
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		System.setProperty("fileconn.dir.music", "file:///sdcard/Music/");
		System.setProperty("fileconn.dir.private", "file:///system/private/");
		System.setProperty("fileconn.dir.memorycard", "file:///sdcard/");
		System.setProperty("fileconn.dir.tones", "file:///sdcard/media/audio/ringtones");
	}

	// -----------------------------------------------------------------------
	/**
	 * Waits for all threads to terminate.
	 *
	 * @return <code>true</code> if all threads terminated successfully,
	 *         <code>false</code> if the operation timed out before all threads
	 *         terminated.
	 */
	private static boolean waitForThreads() {
		// Wait up to 1.5 seconds in total.
		final long killTime = System.currentTimeMillis() + 1500;

		// List of all threads in the system.
		final Thread threads[] = new Thread[Thread.activeCount() + 10];
		// The array has 10 spare slots because threads may start between activeCount and
		// enumerate. enumerate silently drops any that don't fit.
		final Thread me = Thread.currentThread();

		// Block until all non system threads are cleaned up.
		while (true) {
			final int THREAD_COUNT = Thread.enumerate(threads);
			boolean blocked = false;

			// Enumerate through the currently active threads. Only join the
			// first thread that is not ignored.
			for (int i = 0; i < THREAD_COUNT; i++) {
				Thread thread = threads[i];
				String name = thread.getName();

				// Ignore the current thread and known system threads.
				if (thread != me && !name.startsWith("Binder Thread #") && !name.equals("FileObserver") && !name.equals("FlurryAgent") && !name.equals("java.lang.ProcessManager")) {
					// All joins share one budget of 1.5 seconds. For example, if the first join
					// takes 1.2 s, the next thread gets at most 0.3 s.
					long remaining = killTime - System.currentTimeMillis();

					// Indicate that we didn't finish cleanly by returning.
					if (remaining <= 0) {
						return false;
					}

					blocked = true;

					try {
						thread.join(remaining);
					} catch (final InterruptedException exception) {
						// Ignore.
					}

					// Only one thread is joined per pass. The list is then enumerated again, since
					// threads may have ended or started meanwhile.
					break;
				}
			}

			// If there is nothing blocking, we are able to exit cleanly.
			if (!blocked) {
				// Reaching here means a pass found no thread besides the current one and the
				// ignored system threads.
				break;
			}
		}

		return true;
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the descriptor path.
	 *
	 * @return the descriptor path, or <code>null</code> by default
	 */
	protected String getDescriptorPath() {
		// Subclasses must override this with a path such as "/app.jad". With null, openAsset
		// throws and onCreate finishes the activity.
		return null;
	}

	public final String getProperty(final String key) {
		return (String)properties.get(key);
	}

	// -----------------------------------------------------------------------
	/**
	 * This method registers an object to close on shutdown.
	 *
	 * @param o
	 *            The object to close.
	 */
	public final void registerCloseable(final Closeable o) {
		closeables.push(o);
	}

	// -----------------------------------------------------------------------
	/**
	 * Sets the current menu handler to use.
	 *
	 * @param handler
	 *            The handler to use.
	 */
	public final void setMenuHandler(final MenuHandler handler) {
		this.menuHandler = handler;
	}

	// -----------------------------------------------------------------------
	/**
	 * This method adds a lifecycle listener to this activity.
	 *
	 * @param listener
	 *            The lifecycle listener to add.
	 */
	public final void addListener(final LifecycleListener listener) {
		synchronized (listeners) {
			// Adding a listener twice has no effect. Only a real change discards the snapshot.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
				listenerSnapshot = null;
			}
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Opens a descriptor.
	 *
	 * @return the input stream, or <code>null</code> if the descriptor cannot
	 *         be found
	 */
	public InputStream openDescriptor() {
		final String descriptorPath = getDescriptorPath();
		// Assets are tried first, and then the same path is looked up as a class resource.
		InputStream descriptor = openAsset(descriptorPath);

		if (descriptor == null) {
			descriptor = getClass().getResourceAsStream(descriptorPath);
		}

		return descriptor;
	}

	// -----------------------------------------------------------------------
	/**
	 * Opens an asset.
	 *
	 * @param path
	 *            The path to open.
	 * @return An input stream to the asset, if any.
	 */
	public final InputStream openAsset(final String path) {
		InputStream stream = null;

		try {
			// Asset paths are relative, so the first character of the path is dropped. For
			// example, "/app.jad" opens "app.jad".
			stream = getResources().getAssets().open(path.substring(1));
		} catch (final IOException exception) {
			// Ignore.
		}

		return stream;
	}

	// -----------------------------------------------------------------------
	/**
	 * This method removes a lifecycle listener from the activity.
	 *
	 * @param listener
	 *            The lifecycle listener to remove.
	 */
	public final void removeListener(final LifecycleListener listener) {
		synchronized (listeners) {
			// The snapshot is discarded only when something was actually removed.
			if (listeners.remove(listener)) {
				listenerSnapshot = null;
			}
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Signals that the MIDlet was destroyed.
	 */
	final void signalDestroyed() {
		eventThread.terminate();
	}

	// -----------------------------------------------------------------------
	/**
	 * Cleans up resources after a shutdown operation.
	 */
	protected void shutdown() {
		// Signal to the MIDlet that it has been destroyed.
		ignorePause = false;
		// Listeners hear about shutdown before the lifecycle thread is asked to destroy the
		// MIDlet.
		notifyListeners(103);
		eventThread.requestState(LifecycleState.DESTROYED);

		try {
			// The MIDlet gets 3 seconds to react. After that, an interrupt makes the thread's wait
			// throw and end the thread, and the second join waits without a limit.
			eventThread.join(3000);

			if (eventThread.isAlive()) {
				eventThread.interrupt();
				eventThread.join();
			}
		} catch (final InterruptedException exception) {
			// Ignore.
		}

		// Close all registered objects.
		while (!closeables.isEmpty()) {
			// Objects are closed in reverse order of registration. A failing close does not stop
			// the rest.
			Closeable closeable = (Closeable)closeables.pop();

			try {
				closeable.close();
			} catch (final Exception exception) {
				// Ignore any exceptions.
			}
		}

		// Wait up to 1.5 seconds for the remaining threads to finish.
		final boolean threadsDone = waitForThreads();

		final StorageMonitor monitor = StorageMonitor.getInstance();

		if (monitor != null) {
			monitor.uninstall(this);
		}

		// Free all remaining objects.
		AbstractMediaPlayer.clearDevice();

		// current is cleared only after closing and waiting, so code that runs during those steps
		// can still reach this activity through getCurrent.
		current = null;
		midlet = null;

		// Lingering threads force a process exit even when shouldExitProcess returns false.
		if (!threadsDone || shouldExitProcess()) {
			System.exit(0);
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Determines whether or not the main activity will force terminate the
	 * process if needed or not.
	 *
	 * @return <code>true</code> if the managed activity process will be
	 *         terminated, <code>false</code> to keep the process alive, if
	 *         possible.
	 */
	protected boolean shouldExitProcess() {
		return false;
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the current activity configuration, if any.
	 *
	 * @return The current configuration.
	 */
	public final Configuration getConfiguration2() {
		return configuration;
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the root layout of the MIDlet which contains all of the components
	 * that the MIDlet is presenting to the user.
	 *
	 * @return The root layout created during the initialization phase of the
	 *         MIDlet.
	 */
	public final VerticalLayout getRootLayout() {
		return rootLayout;
	}

	// -----------------------------------------------------------------------
	/**
	 * Instructs the activity to ignore the next pause and resume.
	 */
	public final void skipNextPause() {
		ignorePause = true;
	}

	// -----------------------------------------------------------------------
	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setConfiguration(newConfig);
	}

	// -----------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register this activity with the application.
		final Application application = getApplication();

		// Registration happens only when the application is that specific Application subclass.
		if (application instanceof AndroidApplication) {
			((AndroidApplication)application).registerActivity(getClass().getName(), this);
		}

		// If there's already a running MIDlet, shut it down.
		if (current != null) {
			// Only one MIDlet runs per process. The previous one is shut down completely,
			// including a possible process exit, before this one starts.
			current.shutdown();
		}

		// Discard all output to the standard streams.
		System.setOut(new PrintStream(new DiscardOutputStream()));
		// From here on, standard output and standard error of the whole process are discarded.
		System.setErr(new PrintStream(new DiscardOutputStream()));

		try {
			// current must be set before the MIDlet class is instantiated, because MidletBase
			// reads it in its constructor. getUiManager also relies on it.
			current = this;

			// Hide the window title.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			// Create the root layout for this MIDlet.
			rootLayout = new VerticalLayout(this);

			// Disable the title from showing.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Load the application descriptor to attempt to extract the
			// MIDlet name.
			loadDescriptor();

			// Use the full screen when the descriptor asks for it.
			if ("true".equals(getProperty("X-Real-Android-Fullscreen"))) {
				// Only the exact value "true" turns on full screen.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Set the content view to the MIDlet root layout.
			setContentView(rootLayout);

			// Configure the system properties for the MIDlet to run.
			configureSystemProperties();
			// Later changes arrive through onConfigurationChanged.
			setConfiguration(getResources().getConfiguration());

			// Install the storage monitor, if any.
			StorageMonitor.install(this);

			// Apply the best bitmap configuration.
			BitmapConfigHelper.applyPreferredBitmapConfig(this);

			// Start the MIDlet by obtaining the name and creating it.
			String main = (String)properties.get("MIDlet-1");
			// MIDlet-1 holds comma-separated fields, and the third names the class. For example,
			// "Game, /i.png, pkg.Main" loads pkg.Main. A missing property or field throws, and the
			// activity finishes. The MIDlet must exist before the lifecycle thread starts, because
			// the thread calls into it.
			midlet = (MidletBase)Class.forName(main.split(",", -1)[2].trim()).newInstance();

			// Start the managed lifecycle control thread.
			eventThread.start();

			// Register search dismissal listeners.
			final SearchDismissListener mainSearch = new SearchDismissListener();
			final SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
			searchManager.setOnCancelListener(mainSearch);
			searchManager.setOnDismissListener(mainSearch);
		} catch (final Exception exception) {
			// Any startup failure closes the activity. If current already points here, onDestroy
			// then runs shutdown.
			finish();
		}
	}

	// -----------------------------------------------------------------------
	@Override
	protected final void onDestroy() {
		// A newer instance may already have replaced this one and shut it down in its onCreate. In
		// that case shutdown is not repeated.
		if (current == this) {
			current.shutdown();
		}

		super.onDestroy();
	}

	// -----------------------------------------------------------------------
	@Override
	public void onNewIntent(final Intent newIntent) {
		super.onNewIntent(newIntent);
		// Keeps getIntent returning the most recent intent rather than the launching one.
		setIntent(newIntent);
	}

	// -----------------------------------------------------------------------
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Use the stock super handler first.
		if (super.onOptionsItemSelected(item)) {
			// The framework's own handling takes precedence. The menu handler sees only the items
			// it leaves unhandled.
			return true;
		} else if (menuHandler != null) {
			return menuHandler.onMenuItemSelected(item);
		}

		return false;
	}

	// -----------------------------------------------------------------------
	@Override
	protected final void onPause() {
		// A finishing activity goes straight to DESTROYED instead of pausing.
		if (!ignorePause) {
			notifyListeners(102);
			eventThread.requestState(isFinishing() ? LifecycleState.DESTROYED : LifecycleState.PAUSED);
		}

		super.onPause();
	}

	// -----------------------------------------------------------------------
	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The super result is ignored. Without a handler, the menu is always shown.
		return ((menuHandler != null) ? menuHandler.onPrepareMenu(menu) : true);
	}

	// -----------------------------------------------------------------------
	@Override
	protected final void onResume() {
		super.onResume();

		// One skipNextPause suppresses exactly one onPause, any onStart in between, and one
		// onResume. The flag is cleared here.
		if (ignorePause) {
			ignorePause = false;
		} else {
			eventThread.requestState(LifecycleState.ACTIVE);
			// On resume the state is requested before listeners are told, the reverse of the order
			// in onPause.
			notifyListeners(101);
		}
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();

		if (!ignorePause) {
			notifyListeners(100);
		}
	}
}
