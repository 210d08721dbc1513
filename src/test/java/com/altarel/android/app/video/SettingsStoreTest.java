package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppConfig;
import unnamed.ThemeManager;
import unnamed.UserAgentConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsStoreTest {

    /**
     * What the running app changes in its settings is saved to its record store and read back when
     * the settings start again; the theme it installed at its first start loads back from its stores.
     */
    @Test
    public void settingsAndThemeSurviveARestartOfTheirStores() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            AppConfig config = AppConfig.getInstance();
            config.setValue("player.volume", "7");
            config.setBoolean("first.time", false);
            config.setValue("upgrade.message", "later");
            config.save();
            config.remove("upgrade.message");
            config.save();

            AppConfig.init(new Hashtable<String, String>());
            config = AppConfig.getInstance();
            assertEquals("7", config.getString("player.volume"));
            assertFalse(config.getBoolean("first.time", true));
            assertEquals(null, config.getString("upgrade.message"));

            ThemeManager themes = ThemeManager.getInstance();
            themes.load();
            assertEquals("video", themes.getCurrentTheme().getDisplayName());
            assertEquals(UserAgentConfig.getVersion(), themes.getThemeName());
        } finally {
            app.stop();
        }
    }
}
