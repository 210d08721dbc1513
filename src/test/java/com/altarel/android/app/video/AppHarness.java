package com.altarel.android.app.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import unnamed.Rect2;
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

    /** Taps, on the app's canvas view, the middle of the shown widget that holds the text. */
    void tap(String text) {
        Container w = find(app().getCurrentRootView(), text);
        if (w == null) {
            throw new AssertionError("no widget " + text + " in " + texts());
        }
        Rect2 r = w.mapRectTo(w.getScreenBounds(), null);
        View canvas = canvasView(activity.get().getWindow().getDecorView());
        int x = r.left + r.width / 2;
        int y = r.top + r.height / 2;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View canvasView(View v) {
        if (v instanceof PlatformCanvasView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = canvasView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Container find(Container c, String text) {
        if (c == null) {
            return null;
        }
        if (c instanceof GotoWidget && text.equals(((GotoWidget) c).getTitleText())
                || c instanceof Label && text.equals(((Label) c).getLabel())) {
            return c;
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            Container found = find(c.getChild(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the shown page's widgets hold. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(app().getCurrentRootView(), texts);
        return texts;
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
