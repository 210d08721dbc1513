/*
 * Provides application settings as strings looked up by key, in two levels: values saved in a
 * persistent PropertyStore win, and otherwise a defaults table built once at construction answers.
 * init must run before getInstance returns anything but null. The constructor builds defaults from
 * hard-coded values, then platform- and screen-dependent overrides, then caller-supplied
 * properties, and then loads the store. Typed getters parse the string from getString, and writes
 * go only to the store until save is called. Listeners hear of changes only when dispatchChange is
 * called explicitly.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Enumeration;
import java.util.Hashtable;

public final class AppConfig
{
    /**
     * Single shared instance; it stays null until init runs, and each init call replaces it with a
     * fresh object.
     */
    private static AppConfig instance = null;

    /**
     * User-set values; these take precedence over defaults in getString and are the only values
     * that setValue and remove change.
     */
    private final PropertyStore store;
    /**
     * Fallback values built in the constructor; this class does not modify them afterwards.
     */
    private final Hashtable defaults;
    private final EventDispatcher2 dispatcher = new EventDispatcher2();

    /**
     * Builds the defaults table and then loads stored values; a store load failure is swallowed,
     * so the object still answers from defaults.
     */
    private AppConfig(final Hashtable defaultProperties)
    {
        final Hashtable hashtable = defaultSettings();

        // Caller-supplied entries are copied last, so they override both the hard-coded and the
        // platform defaults for the same key; keys and values are cast to String, so entries of
        // other types throw ClassCastException.
        if (defaultProperties != null)
        {
            final Enumeration enumeration = defaultProperties.keys();
            while (enumeration.hasMoreElements())
            {
                final String key = (String) enumeration.nextElement();
                hashtable.put(key, (String) defaultProperties.get(key));
            }
        }

        this.defaults = hashtable;
        this.store = new PropertyStore("applicationconfiguration");

        try
        {
            this.store.load();
        }
        catch (RecordStoreException ignored)
        {
        }
    }

    public void addListener(EventListener listener)
    {
        this.dispatcher.add(listener);
    }

    /**
     * Builds the hard-coded defaults. putPlatformDefaults runs at the end, so its entries replace
     * earlier ones with the same key; for example, player.type.prelisten goes from 0 to 32 and
     * filename.charset from alphanum to unicode.
     */
    private static Hashtable defaultSettings()
    {
        final Hashtable settings = new Hashtable(201);

        final MidletBase midlet = BaseApp.getInstance();
        // Reads server.txt from the file system; the server.url default is set only when that read
        // yields a non-empty value.
        final String serverUrl = AppConfig.loadServerUrl();
        boolean storeMode = true;
        boolean chargeUser = false;
        String firstTimeUrl = null;

        // Without a running midlet, store mode stays on and charge user stays off. StoreOnly turns
        // store mode off only when it equals false ignoring case, and ChargeUser turns charging on
        // only when it equals true ignoring case; any other value keeps the respective default.
        if (midlet != null)
        {
            storeMode = !"false".equalsIgnoreCase(midlet.getProperty("StoreOnly"));
            chargeUser = "true".equalsIgnoreCase(midlet.getProperty("ChargeUser"));
            firstTimeUrl = midlet.getProperty("First-Time-URL");
        }
        settings.put("mode.store", String.valueOf(storeMode));
        settings.put("charge.user", String.valueOf(chargeUser));

        // Optional entries are stored only when non-empty, so for an absent key getString returns
        // null rather than an empty string.
        if (MiscUtil.isNotEmpty(firstTimeUrl))
            settings.put("server.1st.url", firstTimeUrl);
        if (MiscUtil.isNotEmpty("rn1://localLib/homepage"))
            settings.put("homepage.url", "rn1://localLib/homepage");
        if (MiscUtil.isNotEmpty(serverUrl))
            settings.put("server.url", serverUrl);

        // String.valueOf on a String returns that same String, so each put below stores the
        // literal text as written.
        String value = "true";
        settings.put("connection.header.close", String.valueOf(value));

        String dcfSupport;
        String odfSupport;

        dcfSupport = "false";
        settings.put("drm.support.dcf", String.valueOf(dcfSupport));
        odfSupport = "false";
        settings.put("drm.support.odf", String.valueOf(odfSupport));

        value = "true";
        settings.put("ftmd.support", String.valueOf(value));

        value = "true";
        settings.put("ayce.support", String.valueOf(value));

        value = "false";
        settings.put("phone.activated", String.valueOf(value));

        value = "true";
        settings.put("first.time", String.valueOf(value));

        settings.put("rating.support", String.valueOf(false));

        value = "false";
        settings.put("online.dialog", String.valueOf(value));

        value = "false";
        settings.put("report.enabled", String.valueOf(value));

        value = "50";
        settings.put("max.ram.entries", String.valueOf(value));

        value = "100000";
        settings.put("min.ram.memory", String.valueOf(value));

        // Numeric defaults are kept as decimal text for getInt to parse; for example,
        // getInt("player.type.remoteradea", -1) would yield 24 here, but putUiDefaults later
        // replaces it with 44.
        value = Integer.toString(0);
        settings.put("player.type.prelisten", String.valueOf(value));

        value = Integer.toString(1);
        settings.put("player.type.oma", String.valueOf(value));

        value = Integer.toString(0);
        settings.put("player.type.localradea", String.valueOf(value));

        value = Integer.toString(24);
        settings.put("player.type.remoteradea", String.valueOf(value));

        value = Integer.toString(1);
        settings.put("player.type.local", String.valueOf(value));

        value = Integer.toString(1);
        settings.put("player.type.remote", String.valueOf(value));

        value = "true";
        settings.put("player.setmediatime", String.valueOf(value));

        value = "false";
        settings.put("player.dcf.rename3gp", String.valueOf(value));

        value = ".3gp";
        settings.put("player.dcf.fileextension", String.valueOf(value));

        //Android Intent Broad cast value
        value = "com.altarel.mobile.android.music.audiofocus.request";
        settings.put("player.broadcast.audiofocus.request", String.valueOf(value));

        value = "com.altarel.mobile.android.music.audiofocus.abandon";
        settings.put("player.broadcast.audiofocus.abandon", String.valueOf(value));

        value = "false";
        settings.put("download.show.notification", String.valueOf(value));

        value = "0";
        settings.put("back.soft.key", String.valueOf(value));

        value = "-8";
        settings.put("qwerty.backspace.code", String.valueOf(value));

        value = Integer.toString(1);
        settings.put("menu.text", String.valueOf(value));

        value = "alphanum";
        settings.put("filename.charset", String.valueOf(value));

        value = "true";
        settings.put("enable.settings.menu", String.valueOf(value));

        value = "true";
        settings.put("enable.back.menu", String.valueOf(value));

        value = "false";
        settings.put("enable.mylibrary.link", String.valueOf(value));

        settings.put("mylibrary.url", "rn1://localLib/myLibrary");

        // Character tables are stored as a lowercase and an uppercase key for each label from 0 to
        // 9 plus * and #.
        value = " 0";
        settings.put("char.map.lower.0", String.valueOf(value));

        value = " 0";
        settings.put("char.map.upper.0", String.valueOf(value));

        value = ".,?!1@'-_():;&/%*#+<=>\"";
        settings.put("char.map.lower.1", String.valueOf(value));

        value = ".,?!1@'-_():;&/%*#+<=>\"";
        settings.put("char.map.upper.1", String.valueOf(value));

        value = "abc2äæåàáâãçč";
        settings.put("char.map.lower.2", String.valueOf(value));

        value = "ABC2ÄÆÅÀÁÂÃÇČ";
        settings.put("char.map.upper.2", String.valueOf(value));

        value = "def3èéêëð";
        settings.put("char.map.lower.3", String.valueOf(value));

        value = "DEF3ÈÉÊËÐ";
        settings.put("char.map.upper.3", String.valueOf(value));

        value = "ghi4ìíîï";
        settings.put("char.map.lower.4", String.valueOf(value));

        value = "GHI4ÌÍÎÏ";
        settings.put("char.map.upper.4", String.valueOf(value));

        value = "jkl5£";
        settings.put("char.map.lower.5", String.valueOf(value));

        value = "JKL5£";
        settings.put("char.map.upper.5", String.valueOf(value));

        value = "mno6öøòóôõñ";
        settings.put("char.map.lower.6", String.valueOf(value));

        value = "MNO6ÖØÒÓÔÕÑ";
        settings.put("char.map.upper.6", String.valueOf(value));

        value = "pqrs7ßš$";
        settings.put("char.map.lower.7", String.valueOf(value));

        value = "PQRS7Š$";
        settings.put("char.map.upper.7", String.valueOf(value));

        value = "tuv8ùúûü";
        settings.put("char.map.lower.8", String.valueOf(value));

        value = "TUV8ÙÚÛÜ";
        settings.put("char.map.upper.8", String.valueOf(value));

        value = "wxyz9ýžþ";
        settings.put("char.map.lower.9", String.valueOf(value));

        value = "WXYZ9ÝŽÞ";
        settings.put("char.map.upper.9", String.valueOf(value));

        value = "*";
        settings.put("char.map.lower.*", String.valueOf(value));

        value = "*";
        settings.put("char.map.upper.*", String.valueOf(value));

        value = "#";
        settings.put("char.map.lower.#", String.valueOf(value));

        value = "#";
        settings.put("char.map.upper.#", String.valueOf(value));

        value = Integer.toString(35);
        settings.put("qwerty.shiftcase.code", String.valueOf(value));

        value = "false";
        settings.put("mobile.ui.copyonscroll", String.valueOf(value));

        value = "true";
        settings.put("background.available", String.valueOf(value));
        value = "false";
        settings.put("platform.request.native.player", String.valueOf(value));
        value = "false";
        settings.put("content.handler.native.player", String.valueOf(value));
        value = "false";
        settings.put("inputstream.needs.reset", String.valueOf(value));

        value = String.valueOf(22);
        settings.put("max.filename.length", String.valueOf(value));

        value = "false";
        settings.put("enable.cleanup.manager", String.valueOf(value));

        // An empty string is stored here, unlike the optional URLs above, so getString returns an
        // empty value rather than null for this key.
        value = "";
        settings.put("server.myaccount.address", String.valueOf(value));

        value = "false";
        settings.put("mobile.ui.menu.collapsedInLandscape", String.valueOf(value));
        value = "false";
        settings.put("com.mobile.ui.enable.native.menu", String.valueOf(value));
        value = "toolbar";
        settings.put("com.mobile.ui.navigation.bar.type", String.valueOf(value));

        putPlatformDefaults(settings);

        return settings;
    }

    /**
     * Notifies listeners through the dispatcher. setValue, remove and save do not call this, so
     * callers must invoke it after changing settings if listeners need to know.
     */
    public void dispatchChange()
    {
        this.dispatcher.fire(901, Flag.ON, null, this, 21);
    }

    /**
     * A missing key or any value other than true or false (ignoring case) yields defaultValue; for
     * example, "TRUE" gives true and "yes" gives the default.
     */
    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        final String value = this.getString(key);
        return "true".equalsIgnoreCase(value) ? true : "false".equalsIgnoreCase(value) ? false : defaultValue;
    }

    /**
     * Returns null until init has been called.
     */
    public static AppConfig getInstance()
    {
        return AppConfig.instance;
    }

    /**
     * The value is trimmed before parsing, so " 42" gives 42; a missing key or unparsable text
     * such as "4x" yields defaultValue.
     */
    public int getInt(final String key, final int defaultValue)
    {
        int returnValue = defaultValue;

        final String curConfig = this.getString(key);
        if (null != curConfig)
        {
            try
            {
                returnValue = Integer.parseInt(curConfig.trim());
            }
            catch (NumberFormatException e)
            {
                MiscUtil.noop();
            }
        }

        return returnValue;
    }

    /**
     * Same parsing rules as getInt but for long, so values beyond the int range, such as
     * 100000000000, parse here.
     */
    public long getLong(final String key, final long defaultValue)
    {
        long returnValue = defaultValue;

        final String curConfig = this.getString(key);
        if (null != curConfig)
        {
            try
            {
                returnValue = Long.parseLong(curConfig.trim());
            }
            catch (NumberFormatException e)
            {
                MiscUtil.noop();
            }
        }

        return returnValue;
    }

    /**
     * Returns the microedition.platform system property, or null when that property is not set.
     */
    public static String getPlatform()
    {
        return System.getProperty("microedition.platform");
    }

    /**
     * A stored value shadows the default; a key present in neither returns null.
     */
    public String getString(final String key)
    {
        final String str = this.store.get(key);

        return null != str ? str : (String) this.defaults.get(key);
    }

    /**
     * Each call builds a new instance that reloads the store and rebuilds defaults; code already
     * holding the previous instance keeps using it.
     */
    public static void init(final Hashtable defaultProperties)
    {
        AppConfig.instance = new AppConfig(defaultProperties);
    }

    /**
     * Returns whatever FileUtils.readFirstLine gives for the server.txt path from serverFilePath.
     */
    public static String loadServerUrl()
    {
        return FileUtils.readFirstLine(serverFilePath());
    }

    public void removeListener(EventListener listener)
    {
        this.dispatcher.remove(listener);
    }

    /**
     * Removes only the stored value, so a later getString returns the default for that key if one
     * exists.
     */
    public boolean remove(final String key)
    {
        return this.store.remove(key);
    }

    /**
     * Uses the fileconn.dir.music system property as the directory, falling back to a fixed root
     * URL, and appends server.txt with no separator, so the property value is expected to end with
     * one.
     */
    private static String serverFilePath()
    {
        String str = System.getProperty("fileconn.dir.music");

        if (str == null)
            str = "file:///root/";

        return str + "server.txt";
    }

    /**
     * Persists the store. Failures are logged rather than thrown, so callers cannot tell whether
     * saving succeeded.
     */
    public void save()
    {
        try
        {
            this.store.save();
        }
        catch (RecordStoreException e)
        {
            AppLog.logException(21, "save", e);
        }
    }

    /**
     * Stores the text true or false, which getBoolean reads back.
     */
    public boolean setBoolean(final String key, final boolean value)
    {
        return this.setValue(key, String.valueOf(value));
    }

    /**
     * A null value removes the stored entry instead of storing null, so the key reverts to its
     * default.
     */
    public boolean setValue(final String key, final String value)
    {
        return null != value ? this.store.put(key, value) : this.remove(key);
    }

    /**
     * Overrides hard-coded defaults with values for this platform and adds keys that
     * defaultSettings lacks. It dereferences MidletActivity.getCurrent(), so a current activity
     * must exist when AppConfig is initialized.
     */
    private static void putUiDefaults(final Hashtable defaultProperties)
    {
        final String str1 = Integer.toString(32);
        final String str2 = Integer.toString(44);

        defaultProperties.put("player.type.prelisten", str1);
        defaultProperties.put("player.type.remoteradea", str2);
        defaultProperties.put("player.type.localradea", str2);

        defaultProperties.put("player.setmediatime2", "1");
        defaultProperties.put("left.soft.key", "0");
        defaultProperties.put("right.soft.key", "0");

        defaultProperties.put("qwerty.backspace.code", String.valueOf(8));
        defaultProperties.put("back.soft.key", String.valueOf(-11));
        defaultProperties.put("mobile.ui.copyonscroll", "false");
        defaultProperties.put("connection.header.close", "true");
        defaultProperties.put("filename.charset", "unicode");
        defaultProperties.put("platform.request.native.player", "true");
        defaultProperties.put("storage.drive", "file:///sdcard/");
        defaultProperties.put("max.filename.length", String.valueOf(200));
        defaultProperties.put("db.mode.maxfilehandles.root", "*");
        defaultProperties.put("db.mode.maxfilehandles", "50");
        defaultProperties.put("conn.profile", "4");
        defaultProperties.put("enable.mobile.ringtone.auto.play", "true");
        defaultProperties.put("enable.back.menu", "false");
        defaultProperties.put("com.mobile.ui.enable.native.menu", "true");
        defaultProperties.put("com.mobile.ui.navigation.bar.type", "none");
        defaultProperties.put("com.mobile.ui.panel.commands.as.buttons", "true");
        defaultProperties.put("com.mobile.ui.panel.max.horiz.buttons", "3");
        defaultProperties.put("com.mobile.ui.browser.commands.as.buttons", "true");
        defaultProperties.put("com.mobile.ui.browser.max.horiz.buttons", "3");
        defaultProperties.put("preload.text.cache", "true");

        Display display = ((WindowManager) MidletActivity.getCurrent().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated
        // Width and height are in pixels, densityDpi is in dots per inch, and the division
        // truncates. Example: 1280 by 800 at 160 dpi gives 100*2080/160 = 1300, so tablet is true;
        // 480 by 800 at 240 dpi gives 533, so it is false.
        int density = metrics.densityDpi;

        // Screen size in hundredths of an inch (width + height) decides tablet layout
        defaultProperties.put(
                "mobile.ui.layout.tablet",
                String.valueOf(100 * (width + height) / density >= 650));
    }

    /**
     * Applies the UI overrides, then adds two video output entries only when Build.MANUFACTURER
     * equals one exact manufacturer string.
     */
    private static void putPlatformDefaults(final Hashtable defaultProperties)
    {
        getPlatform();
        putUiDefaults(defaultProperties);
        if (Build.MANUFACTURER.equals("LGE"))
        {
            defaultProperties.put("video.output.port.disable.scheme", "LG");
            defaultProperties.put("video.output.port", "unprotected");
        }
    }
}
