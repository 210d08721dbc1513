package com.altarel.android.app.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import contentserver.ContentServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.BaseApp;
import unnamed.BrowserController;
import unnamed.Container;
import unnamed.GotoWidget;
import unnamed.Label;
import unnamed.Point;
import unnamed.StorageAwareBase;

/**
 * Starts the app from its launcher against the content server stand-in, the way a user's device
 * would reach the server: the server's address goes into the music folder's server.txt, the
 * setting the app reads its server URL from.
 */
public final class AppHarness {
    public final ContentServer server;
    public final ActivityController<MainActivity> activity;

    private AppHarness(ContentServer server, ActivityController<MainActivity> activity) {
        this.server = server;
        this.activity = activity;
    }

    public static AppHarness start() throws IOException {
        return start(null);
    }

    /** Starts the app from intent (null: the launcher's), as the system would. */
    public static AppHarness start(Intent intent) throws IOException {
        return start(intent, new ContentServer(0));
    }

    /** Starts the app against a server whose catalog's release record is release. */
    static AppHarness startWithRelease(String release) throws IOException {
        Path data = Paths.get("stubs/contentserver").toAbsolutePath(), copy = Files.createTempDirectory("server");
        Files.createSymbolicLink(copy.resolve("images"), data.resolve("images"));
        Files.createSymbolicLink(copy.resolve("media"), data.resolve("media"));
        Files.writeString(copy.resolve("catalog.txt"), Files.readString(data.resolve("catalog.txt"))
                .replaceAll("(?m)^release\\|.*$", Matcher.quoteReplacement(release)));
        return start(null, new ContentServer(0, copy.toFile()));
    }

    private static AppHarness start(Intent intent, ContentServer server) throws IOException {
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "server.txt").toPath(), (server.getUrl() + "/\n").getBytes("UTF-8"));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHarness harness = new AppHarness(server, activity);
        harness.waitFor(() -> harness.session() != null && harness.session().getCurrentPage() != null
                && harness.field(BaseApp.getInstance(), "overlay") == null && harness.settled());
        return harness;
    }

    /** Hands the running activity a new intent the way the system does: pause, onNewIntent, resume. */
    public void deliver(Intent intent) {
        activity.pause();
        activity.newIntent(intent);
        activity.resume();
    }

    /** Waits until the page whose location ends with the suffix is shown and its transition is over. */
    public void waitForPage(String suffix) {
        waitFor(() -> session().getCurrentPage().getLocation().endsWith(suffix) && settled());
    }

    /** No page transition runs; the app drops user input while one does. */
    private boolean settled() {
        return (Integer) field(app(), "suspendCount") == 0;
    }

    public void stop() {
        activity.pause().stop();
        server.stop();
    }

    public BaseApp app() {
        return BaseApp.getInstance();
    }

    public BrowserController session() {
        BaseApp app = BaseApp.getInstance();
        return app instanceof StorageAwareBase ? ((StorageAwareBase) app).initRuntime() : null;
    }

    /** Runs the main looper and lets the app's own threads work until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The view the app draws on and takes its input from. */
    View canvas() {
        return (View) app().getImageCache();
    }

    /** Presses and releases a key on the canvas view. */
    void key(int code) {
        canvas().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        canvas().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Types the text on the canvas view, as a keyboard sends a string of characters. */
    void type(String text) {
        canvas().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        idle();
    }

    /** Taps the canvas view at the middle of the widget showing the text. */
    void tap(String text) {
        Container c = widget(app().getCurrentRootView(), text);
        Point p = c.mapPointTo(new Point(c.getWidth() / 2, c.getHeight() / 2), null);
        canvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        canvas().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    /** Opens the options menu (the soft-key menu) and picks the first entry with the title. */
    void menu(String title) {
        RoboMenu menu = new RoboMenu(activity.get());
        activity.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                activity.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** What the canvas view draws. */
    Bitmap screenshot() {
        View v = canvas();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The share (percent) of the widget's area that after draws otherwise than before. */
    static int changed(Bitmap before, Bitmap after, Container c) {
        Point p = c.mapPointTo(new Point(0, 0), null);
        int n = 0;
        for (int x = Math.max(p.x, 0); x < Math.min(p.x + c.getWidth(), after.getWidth()); x++) {
            for (int y = Math.max(p.y, 0); y < Math.min(p.y + c.getHeight(), after.getHeight()); y++) {
                n += before.getPixel(x, y) != after.getPixel(x, y) ? 1 : 0;
            }
        }
        return n * 100 / Math.max(c.getWidth() * c.getHeight(), 1);
    }

    /** The shown page's widget holding the text (hidden ones, such as another tab's, left out). */
    static Container widget(Container c, String text) {
        if (c == null || c.isHidden()) {
            return null;
        }
        if (text.equals(textOf(c))) {
            return c;
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            Container found = widget(c.getChild(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the shown page's widgets hold. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(app().getCurrentRootView(), texts);
        return texts;
    }

    /** The texts of the dialog that has the keys over the page, empty when there is none. */
    List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        if (app().getOverlay() != app().getCurrentRootView()) {
            collect(app().getOverlay(), texts);
        }
        return texts;
    }

    /** Moves the focus down until the widget showing text has it, then presses the centre key. */
    void select(String text) {
        for (int i = 0; i < 30 && !text.equals(textOf(app().getCurrentRootView().getFocus())); i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static String textOf(Object widget) {
        return widget instanceof GotoWidget ? ((GotoWidget) widget).getTitleText()
                : widget instanceof Label ? ((Label) widget).getLabel() : null;
    }

    /** Selects the link with the title on the shown page, as a tap on it does. */
    public void click(String title) {
        GotoWidget link = find(app().getCurrentRootView(), title);
        if (link == null) {
            throw new AssertionError("no link " + title + " in " + texts());
        }
        link.activate();
    }

    private static GotoWidget find(Container c, String title) {
        if (c instanceof GotoWidget && title.equals(((GotoWidget) c).getTitleText())) {
            return (GotoWidget) c;
        }
        for (int i = 0; c != null && i < c.getChildCount(); i++) {
            GotoWidget link = find(c.getChild(i), title);
            if (link != null) {
                return link;
            }
        }
        return null;
    }

    private static void collect(Container c, List<String> texts) {
        if (c == null) {
            return;
        }
        if (c instanceof Label || c instanceof GotoWidget) {
            texts.add(textOf(c));
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            collect(c.getChild(i), texts);
        }
    }

    public Object field(Object o, String name) {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
