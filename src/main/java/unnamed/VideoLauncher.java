package unnamed;

import android.content.Intent;

import com.altarel.android.app.video.VideoActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects string extras and, on pause, starts VideoActivity for result when a videoUrl or
 * playlist extra is non-empty. The launch carries every extra and a reconnecting message, plus
 * splash and loading text when showSplash is set. resume closes that activity by the same request
 * code 2.
 */
public final class VideoLauncher extends BrowserView2 implements Pausable {
    private final HashMap extras = new HashMap();
    private final boolean showSplash;

    public VideoLauncher(boolean withSplash) {
        this.showSplash = withSplash;
    }

    /**
     * Null values are not stored, so every stored value is a non-null String; a repeated key
     * replaces the earlier value.
     */
    public void putExtra(String key, String value) {
        if (value != null) {
            this.extras.put(key, value);
        }
    }

    /**
     * True when videoUrl or playlist is non-empty; pause launches nothing otherwise.
     */
    public boolean startTimer() {
        return MiscUtil.isNotEmpty((String) this.extras.get("videoUrl")) || MiscUtil.isNotEmpty((String) this.extras.get("playlist"));
    }

    @Override
    public void pause() {
        if (startTimer()) {
            MidletActivity activity = MidletActivity.getCurrent();
            Intent intent = new Intent(activity, VideoActivity.class);
            for (Map.Entry entry : (Set<Map.Entry>) this.extras.entrySet()) {
                intent.putExtra((String) entry.getKey(), (String) entry.getValue());
            }
            if (this.showSplash) {
                // Splash URL comes from the current theme's resources, with null as the default.
                intent.putExtra("splashUrl", ThemeManager.getInstance().getCurrentTheme().getResources().getStringOr(14, 43, null));
                intent.putExtra("loadingMessage", LocaleSupport.getString(299));
            }
            intent.putExtra("reconnectingMessage", LocaleSupport.getString(384));
            activity.skipNextPause();
            // Request code 2 matches finishActivity(2) in resume.
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void resume() {
        MidletActivity.getCurrent().finishActivity(2);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean isEnabled2() {
        return true;
    }
}
