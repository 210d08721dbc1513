/*
 * Closes the alert on any choice, then leaves the app running for button 0 and exits for any other
 * button.
 */
package unnamed;

final class HomeSettingsListener
        implements AlertListener
{
    final HomeSettingsFrame owner;

    HomeSettingsListener(HomeSettingsFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAlertChoice(AlertDialog2 dialog, int button, Object data)
    {
        dialog.closeScreen();
        if (button == 0)
            MiscUtil.noop();
        else
            BaseApp.getInstance().exit();
    }
}
