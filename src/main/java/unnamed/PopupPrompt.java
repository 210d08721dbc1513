/*
 * Drives a recurring prompt during video playback as a small state machine over ControlMode.
 * startCountdown registers this object with BaseApp as a timed listener. When tick fires, either
 * the countdown restarts or an animated button appears in a transparent dialog for a configurable
 * time. Clicking the button restarts the countdown; otherwise run pauses the player and shows an
 * alert whose positive button resumes playback and the countdown, while its negative button or any
 * cancel finishes playback. stopCountdown and reset unregister the listener or hide the button.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.pv.android.verizon.avod.R;
import com.altarel.android.app.video.VideoActivity;

public final class PopupPrompt
        implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener,
        View.OnClickListener,
        Runnable,
        Timeable
{
    private final VideoActivity activity;
    private final long timeoutMillis;
    private final String promptText;
    /**
     * Dialog and button are set together in tick and cleared together in hideButton, so a non-null
     * button implies a non-null dialog.
     */
    private Dialog dialog;
    /**
     * DISABLED when no timeout or prompt text is configured, INACTIVE when idle, COUNTING while
     * registered with BaseApp, BUTTON while the prompt button shows, and DIALOG while the alert
     * shows.
     */
    private ControlMode state;
    private Button button;

    /**
     * Initialize the popup prompt.
     *
     * @param activity the parent activity which initiated this prompt. Must not be null.
     */
    public PopupPrompt(final VideoActivity activity)
    {
        this.activity = activity;

        final AppConfig config = AppConfig.getInstance();
        // The timeout defaults to 420000 ms when the key is absent or unparsable; a value of 0 or
        // less disables the prompt.
        this.timeoutMillis = config.getLong("player.video.popup.timeout", 420000L);
        this.promptText = config.getString("player.video.popup.prompt");

        this.state = this.timeoutMillis > 0L && MiscUtil.isNotEmpty(this.promptText) ?
                ControlMode.INACTIVE :
                ControlMode.DISABLED;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        if (this.state == ControlMode.BUTTON)
        {
            this.hideButton();
        }

        this.state = ControlMode.INACTIVE;
        this.activity.finishPlayback();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // Button values other than positive and negative are ignored.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                this.activity.startPlayer();
                this.startCountdown();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
            {
                this.onCancel(dialog);
                break;
            }
        }
    }

    @Override
    public void onClick(final View view)
    {
        if (this.state == ControlMode.BUTTON)
        {
            this.hideButton();
            this.startCountdown();
        }
    }

    @Override
    public void run()
    {
        final AppConfig config = AppConfig.getInstance();
        final String text = config.getString("player.video.popup.text");
        if (!MiscUtil.isNotEmpty(text))
        {
            this.state = ControlMode.INACTIVE;
            this.activity.finishPlayback();
        }

        this.hideButton();
        if (!this.activity.pausePlayer())
        {
            this.state = ControlMode.INACTIVE;
            this.activity.finishPlayback();
        }

        // The alert is shown only while the activity is not finishing; its buttons and its cancel
        // route back to the onClick and onCancel methods above.
        if (!this.activity.isFinishing())
        {
            this.state = ControlMode.DIALOG;
            
            final String title = config.getString("player.video.popup.title");
            new AlertDialog.Builder(this.activity).
                    setTitle(title).
                    setMessage(text).
                    setCancelable(true).
                    setPositiveButton("Continue Watching", this).
                    setNegativeButton(LocaleSupport.getString(88), this).
                    setOnCancelListener(this).
                    show();
        }
    }

    private void hideButton()
    {
        final Button button = this.button;
        if (null != button)
        {
            // removeCallbacks cancels a pending run, so hiding the button before its time is up
            // keeps the alert from appearing.
            button.removeCallbacks(this);
            button.setAnimation(null);
            this.dialog.dismiss();
            this.dialog = null;
            this.button = null;
        }
    }

    public void startCountdown()
    {
        // Does nothing when the state is DISABLED or when BaseApp has no instance.
        if (this.state != ControlMode.DISABLED)
        {
            final BaseApp app = BaseApp.getInstance();
            if (null != app)
            {
                // Registers only when not already counting, so repeated calls add no duplicate
                // listener; flushEvents and postDefaultEvent are still called every time.
                if (this.state != ControlMode.COUNTING)
                {
                    app.addEventListener(this);
                    this.state = ControlMode.COUNTING;
                }

                app.flushEvents();
                app.postDefaultEvent();
            }
        }
    }

    @Override
    public void tick(final long instantMillisUnused)
    {
        if (!this.activity.shouldShowPopup())
        {
            // Setting INACTIVE first makes startCountdown register this object again and re-enter
            // COUNTING.
            this.state = ControlMode.INACTIVE;
            this.startCountdown(); // give additional time with no prompt
        }
        else
        {
            this.state = ControlMode.BUTTON;

            final Button prompt = new Button(this.activity);

            prompt.setText(this.promptText);
            prompt.setOnClickListener(this);
            prompt.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.nagbutton));
            this.button = prompt;

            final Dialog dlg = new Dialog(this.activity);
            dlg.setOwnerActivity(this.activity);
            dlg.setOnCancelListener(this);
            this.dialog = dlg;

            final Window window = dlg.getWindow();
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            // Android requires window features to be requested before content is set, so this must
            // precede setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            dlg.setContentView(prompt);
            dlg.show();

            final AppConfig config = AppConfig.getInstance();
            // The button stays up for 10000 ms by default before run is triggered.
            final long buttonVisibleMillis = config.getLong("player.video.popup.prompttime", 10000L);
            prompt.postDelayed(this, buttonVisibleMillis);
        }
    }

    /**
     * Attempts to pause the popup prompt countdown.
     */
    public void stopCountdown()
    {
        // Stops only a running countdown; a visible button or alert is left as it is.
        if (this.state == ControlMode.COUNTING)
        {
            BaseApp.getInstance().removeEventListener(this);
            this.state = ControlMode.INACTIVE;
        }
    }

    public void reset()
    {
        switch (this.state)
        {
            case COUNTING:
            {
                BaseApp.getInstance().removeEventListener(this);
                break;
            }
            case BUTTON:
            {
                this.hideButton();
                break;
            }
        }

        // After this, startCountdown ignores calls, because the state is DISABLED.
        this.state = ControlMode.DISABLED;
    }

    @Override
    public long getDeadline()
    {
        // Returns the configured timeout, which BaseApp reads through the Timeable interface.
        return this.timeoutMillis;
    }
}
