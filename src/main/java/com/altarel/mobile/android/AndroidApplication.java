package com.altarel.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * The application object. Activities register themselves under their class name when they are
 * created, so code that only knows a class name (e.g. the top task's activity) can find the
 * running instance. Only weak references are kept, so a finished activity is not held.
 */
public class AndroidApplication extends Application {
    private final Hashtable activities = new Hashtable();

    /**
     * A later registration under the same name replaces the earlier one.
     */
    public void registerActivity(String className, Activity activity) {
        activities.put(className, new WeakReference(activity));
    }

    /**
     * Returns the activity last registered under className, or null when none was registered or it
     * has been collected.
     */
    public Context findContext(String className) {
        WeakReference ref = (WeakReference) activities.get(className);
        return ref == null ? null : (Context) ref.get();
    }
}
