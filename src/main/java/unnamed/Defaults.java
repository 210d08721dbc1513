package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

/**
 * The default device service of MemoryCache slot 10 (createDefault). Its answers come from the
 * Android APIs of the current activity: screen, keyboard, phone number, network and packages.
 */
final class Defaults implements AppStoreManager {
    /** The surface made by createSurface, redrawn by setRedraw. */
    private PlatformCanvasView surface;

    static Sortable createSortable() {
        return new Defaults();
    }

    private static Activity context() {
        return MidletActivity.getCurrent();
    }

    @Override
    public Surface createSurface(KeyHandler keyHandler) {
        // The view posts its key and touch input to the app, which hands it to keyHandler.
        this.surface = new PlatformCanvasView(MidletActivity.getCurrent());
        return this.surface;
    }

    /**
     * 2 (landscape) when the screen is wider than high, else 1 (portrait).
     */
    @Override
    public int pickRotation(int width, int height) {
        return width > height ? 2 : 1;
    }

    /**
     * A portrait-locked activity never uses the wide layout, a landscape-locked one always does.
     */
    @Override
    public int getOrientationMode() {
        switch (context().getRequestedOrientation()) {
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            return 0;
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * True on large and extra large screens.
     */
    @Override
    public boolean isAvailable() {
        int size = context().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void setRedraw(boolean deferred) {
        PlatformCanvasView view = this.surface;
        if (view != null) {
            if (!deferred && Looper.myLooper() == Looper.getMainLooper()) {
                view.invalidate();
            } else {
                view.postInvalidate();
            }
        }
    }

    /**
     * Android has no such device switches; the call changes nothing.
     */
    @Override
    public void setEnabled(int feature, boolean enabled) {
    }

    /**
     * Pages show their buttons when the device has no menu key.
     */
    @Override
    public boolean isEnabled() {
        return !ViewConfiguration.get(context()).hasPermanentMenuKey();
    }

    /**
     * 1 (digits, multi-tap) for a 12-key keypad, otherwise 2 (text) from a full or soft keyboard.
     */
    @Override
    public int getInputMode() {
        return context().getResources().getConfiguration().keyboard
                == Configuration.KEYBOARD_12KEY ? 1 : 2;
    }

    /**
     * Text input goes through the platform input method (PlatformCanvasView.startInput).
     */
    @Override
    public InputHandler getSelectedHandler() {
        return null;
    }

    /**
     * Android needs no notice of busy workers; the call changes nothing.
     */
    @Override
    public void setWaiting(boolean busy, Object worker) {
    }

    /**
     * The application's label.
     */
    @Override
    public String getName() {
        Context c = context();
        return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
    }

    @Override
    public String getMdn() {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            number = null;
        }
        return MiscUtil.isNotEmpty(number) ? number : null;
    }

    /**
     * Android does not expose the network access identifier.
     */
    @Override
    public String getNai() {
        return null;
    }

    /**
     * The active network's type and, where known, its access point, e.g. "WIFI/home"; null when
     * offline.
     */
    @Override
    public String getOrigin() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return null;
        }
        String extra = info.getExtraInfo();
        return info.getTypeName() + "/" + (extra != null ? extra : "");
    }

    /**
     * Android has no request quality-of-service class.
     */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getPriorityName() {
        return null;
    }

    /**
     * Opens the platform search dialog (see MainActivity.onSearchRequested) on the UI thread: the
     * search link ("rn1://native/search") asks for it from the browser's worker thread.
     */
    @Override
    public boolean isReady() {
        final Activity activity = context();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onSearchRequested();
            }
        });
        return true;
    }

    /**
     * Whether the platform search is there to open.
     */
    @Override
    public boolean isEmpty() {
        return context().getSystemService(Context.SEARCH_SERVICE) != null;
    }

    /**
     * Ids are Android package names: two or more dot-separated parts of letters, digits and '_',
     * each starting with a letter.
     */
    @Override
    public boolean isValidAppId(String id) {
        if (id == null) {
            return false;
        }
        String[] parts = id.split("\\.", -1);
        if (parts.length < 2) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || !Character.isLetter(part.charAt(0))) {
                return false;
            }
            for (int j = 1; j < part.length(); j++) {
                char c = part.charAt(j);
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isInstalled(String id) {
        try {
            context().getPackageManager().getPackageInfo(id, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Released from its slot: the surface belongs to the next service made for the slot.
     */
    @Override
    public void onSortChanged(boolean forceReset) {
        this.surface = null;
    }
}
