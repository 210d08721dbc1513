package unnamed;

/**
 * Told by PhoneIntentReceiver when the phone's call state changes: 0 idle, 1 ringing or in a call.
 */
public interface PhoneListener {
    void onPhoneStateChanged(int state);
}
