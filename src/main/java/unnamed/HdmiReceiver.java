/*
 * Turns three HDMI broadcast kinds into the owner's hdmiConnected flag and calls onHdmiConnected
 * whenever the result is connected.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HdmiReceiver extends BroadcastReceiver {
    final HdmiOutputGuard owner;

    HdmiReceiver(HdmiOutputGuard owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.motorola.intent.action.externaldisplaystate")) {
            int hdmi = intent.getIntExtra("hdmi", 0);
            int hdcp = intent.getIntExtra("hdcp", 0);
            // Connected if either the hdmi or the hdcp extra is non-zero; a missing extra counts
            // as 0.
            owner.hdmiConnected = hdmi != 0 || hdcp != 0;
        } else if (action.equals("android.intent.action.HDMI_PLUG")) {
            int state = intent.getIntExtra("state", 0);
            owner.hdmiConnected = state == 1;
        } else if (action.equals("android.intent.action.HDMI_AUDIO_PLUG")) {
            int state = intent.getIntExtra("state", 0);
            owner.hdmiConnected = state == 1;
        }
        // A disconnect only clears the flag; playback resumes through restorePlayback, not here.
        if (owner.hdmiConnected) {
            owner.onHdmiConnected();
        }
    }
}
