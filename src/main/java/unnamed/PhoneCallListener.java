package unnamed;

import android.telephony.PhoneStateListener;

// Forwards call state changes to the player.
final class PhoneCallListener extends PhoneStateListener {
  private AbstractMediaPlayer owner;

  PhoneCallListener(AbstractMediaPlayer owner) {
    // Told on the main thread (the listener's thread may have no looper).
    super(MidletActivity.getCurrent().getMainExecutor());
    this.owner = owner;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    if (owner != null) {
      owner.onPhoneState(state);
    }
  }
}
