/*
 * Shares links through a Graph session and reports outcomes to callbacks. Construction first loads
 * a stored access token and expiry from shared preferences, which are named after the app id and
 * package name, and drops them if the session rejects them. submitLink posts a link when the
 * session is valid. Otherwise it fires a login event and authorizes, and it wraps its arguments in
 * PendingLinkSubmission so the post is retried after login. queryStats and queryCount run FQL
 * queries whose handlers answer through the report methods, which turn each outcome into a
 * progress or result code. The host must forward onActivityResult so that authorization can
 * finish.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.altarel.mobile.android.AndroidApplication;

public final class FacebookLinkService implements LinkService, IntentLauncher {
    private static final String[] PERMISSIONS = {"read_stream", "publish_stream"};
    /**
     * Read once when the object is built; login, session loading and saving all use this activity.
     */
    Activity activity = MidletActivity.getCurrent();
    /**
     * Field initializers run before the constructor body, so the session exists when
     * restoreSession fills it in; appId() needs AppConfig to be ready at this point.
     */
    FacebookSession session = new FacebookSession(appId(), this);
    private EventDispatcher2 dispatcher;

    public FacebookLinkService() {
        restoreSession(activity);
        dispatcher = new EventDispatcher2();
    }

    void restoreSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sessionPrefsName(), 0);
        session.setAccessToken(sharedPreferences.getString("access_token", null));
        session.setExpiresIn(sharedPreferences.getLong("expires_in", 0L));
        // Clearing both values when the session rejects them makes isConnected report false, so
        // submitLink goes through login.
        if (!session.isValid()) {
            session.setAccessToken(null);
            session.setExpiresIn(0L);
        }
    }

    /**
     * reportFailure, reportCount, reportMissing and reportNone report through onProgress, with
     * codes 2, 2, 3 and 1 and values 0, the given error code, -1 and -1; reportAnon reports
     * through onResult with code 1.
     */
    void reportFailure(ResultCallback callback) {
        callback.onProgress(2, 0);
    }

    void reportCount(ResultCallback callback, int i) {
        callback.onProgress(2, i);
    }

    void reportAnon(ResultCallback callback, boolean z) {
        callback.onResult(1, z);
    }

    void writeSession(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(sessionPrefsName(), 0).edit();
        edit.putString("access_token", session.getAccessToken());
        edit.putLong("expires_in", session.getExpiresIn());
        // commit writes at once, so a restoreSession that follows, as in
        // SessionListener.onRestoreState, reads the new values back.
        edit.commit();
    }

    void reportMissing(ResultCallback callback) {
        callback.onProgress(3, -1);
    }

    private void login(LoginCallback loginCallback) {
        // On success SessionListener saves and reloads the session before it calls
        // loginCallback.onSuccess; on failure it passes error code 1 or 2.
        session.authorize(activity, PERMISSIONS, 32665, new SessionListener(this, loginCallback));
    }

    private String appId() {
        return AppConfig.getInstance().getString("facebook.app.id");
    }

    private String sessionPrefsName() {
        // Including the app id and package name gives each app id its own stored session.
        return "facebook-session" + appId() + MidletActivity.getCurrent().getPackageName();
    }

    final void reportNone(ResultCallback callback) {
        callback.onProgress(1, -1);
    }

    private void notifyLoginRequested() {
        dispatcher.fire(1600, Flag.ON, null, this, 37);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        session.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void launch(Intent intent, int i) {
        Activity current = MidletActivity.getCurrent();
        // Finds the class name of the top activity in the most recent running task and looks up
        // the context the application keeps for it.
        String className = ((ActivityManager.RunningTaskInfo) ((ActivityManager) current.getSystemService("activity")).getRunningTasks(1).get(0)).topActivity.getClassName();
        Context context = ((AndroidApplication) current.getApplication()).findContext(className);
        // Nothing is launched when that context is not an Activity, because only an Activity can
        // start another for a result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, i);
        }
    }

    @Override
    public void onSortChanged(boolean enabled) {
    }

    @Override
    public void queryStats(String str, ResultCallback callback) {
        // The "FQL" tag makes GraphResponseHandler parse the reply as a JSON array, which
        // LinkCountHandler then reads.
        new GraphRequest(session).execute(LinkStatQueries.totalCountQuery(str), new LinkCountHandler(this, callback), "FQL");
    }

    @Override
    public void submitLink(String link, String message, String picture, String name, String caption, ResultCallback callback) {
        if (!session.isValid()) {
            notifyLoginRequested();
            // Returns without posting; PendingLinkSubmission.onSuccess calls submitLink again, and
            // that call posts only if the session is valid by then.
            login(new PendingLinkSubmission(this, link, message, picture, name, caption, callback));
            return;
        }
        // The link is always sent; each of the other fields is added only when it is non-empty.
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        if (MiscUtil.isNotEmpty(message)) {
            bundle.putString("message", message);
        }
        if (MiscUtil.isNotEmpty(picture)) {
            bundle.putString("picture", picture);
        }
        if (MiscUtil.isNotEmpty(name)) {
            bundle.putString("name", name);
        }
        if (MiscUtil.isNotEmpty(caption)) {
            bundle.putString("caption", caption);
        }
        // The null tag makes GraphResponseHandler parse the reply as a JSON object, which goes to
        // LinkPostHandler.onObjectResult.
        new GraphRequest(session).execute("me/links", bundle, "POST", new LinkPostHandler(this, callback), null);
    }

    @Override
    public void registerListener(EventListener listener) {
        dispatcher.add(listener);
    }

    @Override
    public void queryCount(String str, ResultCallback callback) {
        new GraphRequest(session).execute(LinkStatQueries.ownedLinkQuery(str), new OwnershipHandler(this, callback), "FQL");
    }

    @Override
    public void unregisterListener(EventListener listener) {
        dispatcher.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return session.isValid();
    }
}
