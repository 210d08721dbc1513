package unnamed;

import android.os.Bundle;

/**
 * An object interested in receiving statuses that occur within the application.
 *
 */
public interface LifecycleCallback {
    public void onReset();

    public void onRestoreState(Bundle bundle);

    public void onAttach(CodedException e);

    public void onBind(GenericException e);
}
