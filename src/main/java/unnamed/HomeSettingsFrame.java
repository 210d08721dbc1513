/*
 * Deep-link resolver that maps the home path to the homepage.url setting. When a link is already
 * handled, it shows an alert with two commands and hands the choice to HomeSettingsListener. The
 * mapping table has exactly one row.
 */
package unnamed;

public final class HomeSettingsFrame
        extends DeepLinkResolver
{
    private static final String[][] SETTING_KEYS =
            {
                    {"home", "homepage.url"}
            };

    public HomeSettingsFrame()
    {
        this.setFlags(7);
    }

    @Override
    public void onAlreadyHandled()
    {
        AlertDialog2 dialog = BaseApp.getInstance().getResources().createGroup(4);
        dialog.setTitle(LocaleSupport.getString(309));
        dialog.setText(LocaleSupport.getString(229));
        dialog.addCommand(LocaleSupport.getString(87), 4, 0);
        dialog.addCommand(LocaleSupport.getString(86), 1, 1);
        dialog.setListener(new HomeSettingsListener(this));
        dialog.show();
    }

    @Override
    protected String[][] getPathMappings()
    {
        return SETTING_KEYS;
    }
}
