package com.altarel.android.app.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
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
    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts that the shown page's widgets hold. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(app().getCurrentRootView(), texts);
        return texts;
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
