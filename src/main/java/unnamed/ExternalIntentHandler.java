/*
 * Passes the data string of an activity's intent to an IntentCallback, once per distinct Intent
 * object, either when asked through matchLevel or on activity event 101 after register has stored
 * the callback and added this as a listener of the current MidletActivity; onSortChanged removes
 * it again.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class ExternalIntentHandler implements IntentHandler, LifecycleListener, Sortable {
    private IntentCallback callback;
    private long lastTimeMillis = 0;
    private Intent lastIntent = null;

    ExternalIntentHandler() {
    }

    /**
     * New means a non-null Intent other than the last one seen; the last one is updated even when
     * it was launched from history, so such an intent is refused now and on every later check.
     */
    private boolean isNewIntent(Intent intent) {
        if (intent == null || intent == lastIntent) {
            return false;
        }
        lastIntent = intent;
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0;
    }

    @Override
    public int matchLevel(IntentCallback listener) {
        MidletActivity activity = MidletActivity.getCurrent();
        Intent intent = activity.getIntent();
        if (!isNewIntent(intent)) {
            return 0;
        }
        String link = intent.getDataString();
        if (MiscUtil.isNotEmpty(link)) {
            if (listener.onIntent(link, null, null, null)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Connection resolve(Object link) {
        return null;
    }

    public void unregister() {
        MidletActivity.getCurrent().removeListener(this);
    }

    @Override
    public void onActivityEvent(Activity activity, int event) {
        try {
            if (event == 101) {
                Intent intent = activity.getIntent();
                if (isNewIntent(intent)) {
                    String link = intent.getDataString();
                    long now = System.currentTimeMillis();
                    // lastTimeMillis moves on every new intent, delivered or not: intents at 5000,
                    // 5500 and 6200 ms deliver only the first, as each later gap is 1000 ms or
                    // less.
                    if (now - lastTimeMillis > 1000 && MiscUtil.isNotEmpty(link)) {
                        callback.onIntent(link, null, null, null);
                    }
                    lastTimeMillis = now;
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onSortChanged(boolean background) {
        unregister();
    }

    @Override
    public boolean register(IntentCallback listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        callback = listener;
        MidletActivity.getCurrent().addListener(this);
        return true;
    }
}
