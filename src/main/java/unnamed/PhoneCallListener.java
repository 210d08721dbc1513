package unnamed;

import android.telephony.PhoneStateListener;

// Forwards call state changes to the player.
final class PhoneCallListener extends PhoneStateListener {
  private AbstractMediaPlayer owner;

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    if (owner != null) {
      owner.onPhoneState(state);
    }
  }
}
