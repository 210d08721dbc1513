package com.altarel.android.app.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import contentserver.ContentServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.BaseApp;
import unnamed.BrowserController;
import unnamed.Container;
import unnamed.GotoWidget;
import unnamed.Label;
import unnamed.PlatformCanvasView;
import unnamed.StorageAwareBase;

/**
 * Starts the app from its launcher against the content server stand-in, the way a user's device
 * would reach the server: the server's address goes into the music folder's server.txt, the
 * setting the app reads its server URL from.
 */
final class AppHarness {
    final ContentServer server;
    final ActivityController<MainActivity> activity;

    private AppHarness(ContentServer server, ActivityController<MainActivity> activity) {
        this.server = server;
        this.activity = activity;
    }

    static AppHarness start() throws IOException {
        ContentServer server = new ContentServer(0).start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "server.txt").toPath(), (server.getUrl() + "/\n").getBytes("UTF-8"));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness harness = new AppHarness(server, activity);
        harness.waitFor(() -> harness.session() != null && harness.session().getCurrentPage() != null
                && harness.field(BaseApp.getInstance(), "overlay") == null);
        return harness;
    }

    void stop() {
        activity.pause().stop();
        server.stop();
    }

    BaseApp app() {
        return BaseApp.getInstance();
    }

    BrowserController session() {
        BaseApp app = BaseApp.getInstance();
        return app instanceof StorageAwareBase ? ((StorageAwareBase) app).initRuntime() : null;
    }

    /** Runs the main looper and lets the app's own threads work until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts that the shown page's widgets hold. */
    List<String> texts() {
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

    /** Presses and releases a key on the app's canvas view. */
    void key(int keyCode) {
        View canvas = canvas(activity.get().getWindow().getDecorView());
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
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

    private static View canvas(View v) {
        if (v instanceof PlatformCanvasView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = canvas(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(Container c, List<String> texts) {
        if (c == null) {
            return;
        }
        if (c instanceof Label) {
            texts.add(((Label) c).getLabel());
        }
        if (c instanceof GotoWidget) {
            texts.add(((GotoWidget) c).getTitleText());
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            collect(c.getChild(i), texts);
        }
    }

    Object field(Object o, String name) {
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
