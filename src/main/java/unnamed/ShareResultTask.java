/*
 * Applies one service progress report to a ShareButton on the main loop. Cases 1 and 3 mark the
 * stats or count as unknown and consume one pending query, case 2 leaves the active state and
 * shows the extra indicator only for result codes 0 and 1, and refreshLabel always runs last.
 */
package unnamed;

final class ShareResultTask implements Runnable
{
    final ShareButton owner;
    final int eventType;
    final int resultCode;

    ShareResultTask(ShareButton owner, int eventType, int resultCode)
    {
        this.owner = owner;
        this.eventType = eventType;
        this.resultCode = resultCode;
    }

    public void run()
    {
        switch (eventType)
        {
            case 3:
                owner.shareCount = -1;
                owner.pendingOps--;
                break;
            case 2:
                owner.setActive(false);
                // Any other result code leaves the indicator as it was.
                if (resultCode == 0
                    || resultCode == 1)
                {
                    owner.extraBox.setHiddenState(false);
                }
                break;
            case 1:
                owner.shared = false;
                owner.pendingOps--;
                break;
        }
        
        owner.refreshLabel();
    }
}
