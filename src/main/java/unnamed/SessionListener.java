/*
 * Passes authorization outcomes to a LoginCallback: a reset becomes error 2, both exception
 * callbacks become error 1, and restored state saves and reloads the session before it reports
 * success.
 */
package unnamed;

import android.os.Bundle;

final class SessionListener implements LifecycleCallback {
    final FacebookLinkService service;
    private LoginCallback callback;

    public SessionListener(FacebookLinkService service, LoginCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onReset() {
        callback.onError(2);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        // Saving and then reloading runs the session's validity check on the stored values before
        // onSuccess, so the retried submission uses the session just saved.
        service.writeSession(service.activity);
        service.restoreSession(service.activity);
        callback.onSuccess();
    }

    @Override
    public void onAttach(CodedException exception) {
        callback.onError(1);
    }

    @Override
    public void onBind(GenericException exception) {
        callback.onError(1);
    }
}
