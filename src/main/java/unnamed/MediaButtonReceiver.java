/*
 * Turns hardware media-button broadcasts and the app's music-control broadcasts into media action
 * strings and hands them to BaseApp.handleAction. register adds two filters for this receiver, one
 * for MEDIA_BUTTON at priority 100 and one for the fixed control actions plus the configured extra
 * actions. Extra actions, read once from config in the constructor, are treated as requests from
 * other senders and mapped to stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

public final class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Action names from config; the empty list when the key is unset or empty.
     */
    private final ObjectList2 extraActions;

    public MediaButtonReceiver() {
        String configValue =
                AppConfig.getInstance().getString(
                        "player.broadcast.audiofocus.request");
        ObjectList2 actions = ObjectList.EMPTY;
        if (MiscUtil.isNotEmpty(configValue)) {
            // A comma-separated value such as "x,y" gives two extra actions, each also added to
            // the second filter in register.
            actions = MiscUtil.split(configValue, ',');
        }
        extraActions = actions;
    }

    /**
     * Key codes 24 and 25 are Android's KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; action 2 is
     * ACTION_MULTIPLE and gives the repeat variant, while every other action, ACTION_DOWN and
     * ACTION_UP alike, gives the single step. The four media keys act only on ACTION_UP (1); any
     * other key or action returns null, which onReceive ignores.
     */
    private String mapKeyToAction(KeyEvent event, Context context) {
        String result = null;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (keyCode == 24) {
            if (action == 2) {
                result = "com.altarel.mobile.media.action.volume.up.repeat";
            } else {
                result = "com.altarel.mobile.media.action.volume.up";
            }
        } else if (keyCode == 25) {
            if (action == 2) {
                result = "com.altarel.mobile.media.action.volume.down.repeat";
            } else {
                result = "com.altarel.mobile.media.action.volume.down";
            }
        } else if (action == 1) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    result = "com.altarel.mobile.media.action.stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    result = "com.altarel.mobile.media.action.play.pause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    result = "com.altarel.mobile.media.action.skip.forward";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    result = "com.altarel.mobile.media.action.skip.backward";
                    break;
            }
        }
        return result;
    }

    /**
     * Compares the sender extra with the package name; with no current activity it is false, so
     * the broadcast is acted on.
     */
    private boolean isOwnBroadcast(Intent intent) {
        MidletActivity activity = MidletActivity.getCurrent();
        return activity != null
                && activity.getPackageName().equals(
                intent.getStringExtra("sender"));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void register(Context context) {
        IntentFilter buttonFilter = new IntentFilter();
        // Priority 100 lets this receiver see ordered MEDIA_BUTTON broadcasts before
        // lower-priority receivers, and onReceive aborts them there.
        buttonFilter.setPriority(100);
        buttonFilter
                .addAction("android.intent.action.MEDIA_BUTTON");
        IntentFilter mediaActions = new IntentFilter();
        mediaActions.addAction("com.altarel.mobile.android.music.action.playpause");
        mediaActions.addAction("com.altarel.mobile.android.music.action.pause");
        mediaActions.addAction("com.altarel.mobile.android.music.action.resume");
        mediaActions.addAction("com.altarel.mobile.android.music.action.stop");
        mediaActions.addAction("com.altarel.mobile.android.music.action.skipforward");
        for (int i = 0; i < extraActions.size(); ++i) {
            mediaActions.addAction((String) extraActions.get(i));
        }
        // Registered twice with two filters, so one unregisterReceiver call in unregister removes
        // both.
        context.registerReceiver(this, buttonFilter);
        context.registerReceiver(this, mediaActions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String userAction = null;
        if ("android.intent.action.MEDIA_BUTTON".equals(intentAction)) {
            // Stops further delivery of the ordered MEDIA_BUTTON broadcast.
            abortBroadcast();
            KeyEvent event = (KeyEvent) intent
                    .getParcelableExtra("android.intent.extra.KEY_EVENT");
            userAction = mapKeyToAction(event, context);
        } else if ("com.altarel.mobile.android.music.action.playpause"
                .equals(intentAction)) {
            userAction = "com.altarel.mobile.media.action.play.pause";
        } else if ("com.altarel.mobile.android.music.action.pause"
                .equals(intentAction)) {
            userAction = "com.altarel.mobile.media.action.pause";
        } else if ("com.altarel.mobile.android.music.action.resume"
                .equals(intentAction)) {
            userAction = "com.altarel.mobile.media.action.resume";
        } else if ("com.altarel.mobile.android.music.action.stop"
                .equals(intentAction)) {
            userAction = "com.altarel.mobile.media.action.stop";
        } else if ("com.altarel.mobile.android.music.action.skipforward"
                .equals(intentAction)) {
            userAction = "com.altarel.mobile.media.action.skip.forward";
        } else {
            // A configured extra action stops playback only when another sender sent it; the app's
            // own broadcasts, marked by its package name in the sender extra, are ignored.
            if (!extraActions.contains(intentAction) || isOwnBroadcast(intent)) {
                return;
            }
            userAction = "com.altarel.mobile.media.action.stop";
        }
        BaseApp app = BaseApp.getInstance();
        // Null actions from unmapped keys and a missing BaseApp instance drop the event.
        if (userAction != null && app != null) {
            app.handleAction(userAction, null);
        }
    }
}
