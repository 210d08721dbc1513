/*
 * Stops video playback while an HDMI display is connected. The constructor reads the disable
 * scheme from config and registers HdmiReceiver for three plug broadcasts. The receiver sets
 * hdmiConnected and calls onHdmiConnected, which suspends or pauses playback depending on
 * primaryMode and shows a dialog. applyParameters uses the configured output port and the stream's
 * "hdmi-out" parameter to decide whether output must be blocked. restorePlayback resumes only
 * after the cable is gone. release unregisters the receiver and turns blocking off.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.altarel.android.app.video.VideoActivity;

import java.util.Hashtable;

public final class HdmiOutputGuard {
    final VideoActivity activity;
    /**
     * Chooses whether a connection suspends playback (true) or only pauses the player (false).
     */
    private boolean primaryMode = true;
    private boolean resumePending = true;
    private ConfirmDialog errorDialog = null;
    /**
     * applyParameters stores "output not allowed" here, so true means blocking is on.
     */
    private boolean hdmiEnabled = false;
    private final BroadcastReceiver hdmiReceiver = new HdmiReceiver(this);
    private final String outputScheme;
    /**
     * HdmiReceiver writes this field directly from broadcasts.
     */
    boolean hdmiConnected;

    public HdmiOutputGuard(VideoActivity activity) {
        this.activity = activity;
        this.outputScheme = readDisableScheme();
        activity.registerReceiver(hdmiReceiver, new IntentFilter("com.motorola.intent.action.externaldisplaystate"));
        activity.registerReceiver(hdmiReceiver, new IntentFilter("android.intent.action.HDMI_AUDIO_PLUG"));
        activity.registerReceiver(hdmiReceiver, new IntentFilter("android.intent.action.HDMI_PLUG"));
    }

    /**
     * hdmiOut "on" always allows output. "protected" allows it when the port is "none" or
     * "protected". "off" allows it only when the port is "none". For example, hdmiOut "off" with
     * port "protected" gives false, and so does any unrecognised hdmiOut.
     */
    private static boolean isOutputAllowed(String portSetting, String hdmiOut) {
        boolean allowed;
        if ("on".equalsIgnoreCase(hdmiOut)) {
            allowed = true;
        } else {
            if ("protected".equalsIgnoreCase(hdmiOut)) {
                if ("none".equalsIgnoreCase(portSetting) || "protected".equalsIgnoreCase(portSetting)) {
                    return true;
                }
            } else if ("off".equalsIgnoreCase(hdmiOut) && "none".equalsIgnoreCase(portSetting)) {
                return true;
            }
            allowed = false;
        }
        return allowed;
    }

    private static String readHdmiOut(Hashtable hashtable) {
        String value = null;
        if (hashtable != null) {
            value = (String) hashtable.get("hdmi-out");
        }
        // A null table or a missing key counts as "protected".
        return value == null ? "protected" : value;
    }

    private void setHdmiEnabled(boolean enabled) {
        // Acts only when the value changes, so repeated applyParameters calls with the same
        // outcome do nothing.
        if (this.hdmiEnabled != enabled) {
            this.hdmiEnabled = enabled;
            if ("LG".equalsIgnoreCase(outputScheme)) {
                sendDisableHdmi(enabled);
            } else if (enabled && (hdmiConnected || !"SAMSUNG".equalsIgnoreCase(outputScheme) && !"MOTO".equalsIgnoreCase(outputScheme))) {
                throw new ErrorCodeException(29993);
            }
        }
    }

    private void sendDisableHdmi(boolean disable) {
        Intent intent = new Intent("intent.extra.externalvideo.DISABLE_HDMI");
        intent.putExtra("intent.extra.externalvideo.DISABLE_HDMI", disable);
        intent.putExtra("intent.extra.externalvideo.target_pid", android.os.Process.myPid());
        activity.sendOrderedBroadcast(intent, null);
    }

    private static String readOutputPort() {
        String value = AppConfig.getInstance().getString("video.output.port");
        // Missing or empty config becomes "none".
        return !MiscUtil.isNotEmpty(value) ? "none" : value;
    }

    private static String readDisableScheme() {
        String value = AppConfig.getInstance().getString("video.output.port.disable.scheme");
        return !MiscUtil.isNotEmpty(value) ? "none" : value;
    }

    public final void applyParameters(Hashtable hashtable) {
        setHdmiEnabled(!isOutputAllowed(readOutputPort(), readHdmiOut(hashtable)));
    }

    final void setSuspended(boolean suspended) {
        if (suspended) {
            resumePending = false;
            activity.hideSplash();
        } else {
            resumePending = true;
            // Dropping the dialog reference lets a later connection show a new dialog.
            errorDialog = null;
            activity.resumePlayback();
        }
    }

    public final boolean isHdmiConnected() {
        return hdmiConnected;
    }

    public final void release() {
        // Unregistering first stops further broadcasts; passing false then turns blocking off,
        // which under the broadcast scheme sends the re-enable intent.
        activity.unregisterReceiver(hdmiReceiver);
        setHdmiEnabled(false);
    }

    final void setPaused(boolean paused) {
        if (paused) {
            activity.pausePlayer();
        } else {
            errorDialog = null;
            activity.startPlayer();
        }
    }

    public final void enablePrimaryMode() {
        primaryMode = true;
    }

    public final void disablePrimaryMode() {
        primaryMode = false;
    }

    public final boolean isResumePending() {
        return resumePending;
    }

    final void onHdmiConnected() {
        // A non-null dialog means one is already showing, so repeated connect broadcasts neither
        // stack dialogs nor suspend twice; only setSuspended(false) or setPaused(false) clear it.
        if (errorDialog == null) {
            if (primaryMode) {
                setSuspended(true);
            } else {
                setPaused(true);
            }
            errorDialog = new ConfirmDialog(this, "This video cannot be played while HDMI cable is connected. Please disconnect HDMI cable to continue playing.", "");
            errorDialog.show2();
        }
    }

    final void restorePlayback() {
        // With the cable still connected, playback stays stopped and a fresh dialog replaces the
        // old reference.
        if (!hdmiConnected) {
            if (primaryMode) {
                setSuspended(false);
            } else {
                setPaused(false);
            }
        } else {
            errorDialog = new ConfirmDialog(this, "This video cannot be played while HDMI cable is connected. Please disconnect HDMI cable to continue playing.", "");
            errorDialog.show2();
        }
    }
}
