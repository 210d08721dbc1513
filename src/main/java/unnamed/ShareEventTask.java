/*
 * Applies one service result to a ShareButton on the main loop: case 3 stores the share count or
 * -1 when none is given, case 1 stores the shared flag with null read as false, and both consume
 * one pending query. Case 2 leaves the active state, hides the extra indicator and starts a new
 * round of queries; every case ends with refreshLabel.
 */
package unnamed;

final class ShareEventTask implements Runnable
{
    final ShareButton owner;
    final int eventType;
    final Object payload;

    ShareEventTask(ShareButton owner, int eventType, Object payload)
    {
        this.owner = owner;
        this.eventType = eventType;
        this.payload = payload;
    }

    public void run()
    {
        switch (eventType)
        {
            case 3:
                // A null payload marks the count unknown rather than zero.
                owner.shareCount = payload == null ? -1 : ((Integer) payload).intValue();
                owner.pendingOps--;
                break;
            
            case 2:                
                owner.setActive(false);
                owner.extraBox.setHiddenState(true);
                owner.beginShare();
                owner.refreshLabel();
                break;
            case 1:
                owner.shared = false;

                if (payload != null)
                {
                    owner.shared = ((Boolean) payload).booleanValue();
                }

                owner.pendingOps--;
                break;
        }
        
        owner.refreshLabel();
    }
}
