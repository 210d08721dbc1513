/*
 * Forwards login lifecycle callbacks to the owning session's listener. On restore it syncs cookies
 * and stores the access token and expiry from the bundle. It then reports either the restored
 * state or a GenericException, depending on owner.isValid().
 */
package unnamed;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

final class LoginListener implements LifecycleCallback {
    final FacebookSession owner;

    LoginListener(final FacebookSession owner) {
        this.owner = owner;
    }

    @Override
    public void onReset() {
        this.owner.listener.onReset();
    }

    @Override
    public void onRestoreState(final Bundle bundle) {
        CookieSyncManager.getInstance().sync();
        this.owner.setAccessToken(bundle.getString("access_token"));
        this.owner.setExpiresIn(bundle.getString("expires_in"));
        // Token and expiry must be stored before isValid is checked.
        if(this.owner.isValid()) {
            this.owner.listener.onRestoreState(bundle);
        }
        else {
            this.owner.listener.onBind(new GenericException("Failed to receive access token."));
        }
    }

    @Override
    public void onAttach(final CodedException e) {
        this.owner.listener.onAttach(e);
    }

    @Override
    public void onBind(final GenericException e) {
        this.owner.listener.onBind(e);
    }
}
