/*
 * Builds a half-transparent control bar, 45 pixels high, laid over a frame: a play/pause slot,
 * elapsed time, a seek bar and remaining time. Children are looked up later by fixed view ids.
 * Button clicks and seek gestures go to an optional PlaybackListener, while the player pushes
 * state back through setPlaying and updateProgress. A single Handler-posted task hides the overlay
 * ten seconds after scheduleHide. Pause and the start of a seek cancel that task, and the end of a
 * seek schedules it again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * FrameLayout which overlays playback controls over a video.
 */
final class PlaybackControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	/**
	 * May be null; every callback checks it before forwarding.
	 */
	PlaybackListener listener;
	
	/**
	 * One shared instance, so removeCallbacks in cancelHide matches the Runnable that scheduleHide
	 * posted.
	 */
	private Runnable hideTask = new ControlsHideTask(this);

	public PlaybackControls(Context context) {
		super(context);
		
		// setup frame layout
		ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(rootLp);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		// add linear layout
		LinearLayout root = new LinearLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				45);
		root.setLayoutParams(lp);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(0x88000000); // dark transparent background
		this.addView(root);
		
		// begin button frame
		FrameLayout playButtonFrame = new FrameLayout(context);
		lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				45);
		playButtonFrame.setLayoutParams(lp);
		playButtonFrame.setId(417);
		root.addView(playButtonFrame);
		LinearLayout btnRoot = new LinearLayout(context);
		lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				45);
		btnRoot.setLayoutParams(lp);
		btnRoot.setOrientation(LinearLayout.HORIZONTAL);
		btnRoot.setId(418);
		playButtonFrame.addView(btnRoot);
		
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(35, 35);
		btnLp.setMargins(5, 0, 5, 0);
		btnLp.gravity = Gravity.CENTER;
		FrameLayout btnFrame = new FrameLayout(context);
		btnFrame.setLayoutParams(btnLp);
		btnRoot.addView(btnFrame);
		
		// add PlayButton
		PlayButton playView = new PlayButton(context);
		// Play and pause both use the fill-parent rootLp, so they overlap inside the 35x35 frame
		// and setPlaying keeps only one of them visible.
		playView.setLayoutParams(rootLp);
		playView.setId(421);
		btnFrame.addView(playView);
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null) {
					listener.onPlay();
				}
				// Pressing play hides the overlay at once, leaving it INVISIBLE rather than GONE.
				hide(false);
			}
		});
		
		// add PauseButton
		PauseButton pauseView = new PauseButton(context);
		pauseView.setLayoutParams(rootLp);
		pauseView.setId(422);
		btnFrame.addView(pauseView);
		// Starts hidden; setPlaying(true) swaps it in for the play button.
		pauseView.setVisibility(GONE);
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null) {
					listener.onPause();
				}
				// Cancels any pending auto-hide so the controls stay on screen while paused.
				cancelHide();
			}
		});
		
		// add elapsed text view
		TextView elapsed = new TextView(context);
		elapsed.setTextColor(-1); // white text
		elapsed.setTextSize(16.0f);
		elapsed.setPadding(5, 0, 5, 0);
		elapsed.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams elapsedLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				45);
		elapsed.setLayoutParams(elapsedLp);
		elapsed.setId(430);
		elapsed.setText("00:00");
		root.addView(elapsed);
		
		// add seeker
		SeekBar seek = new SeekBar(context);
		LinearLayout.LayoutParams seekLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the seek bar take whatever width the button slot and the two time labels
		// leave free.
		seekLp.weight = 1;
		seekLp.gravity = Gravity.CENTER_VERTICAL;
		seek.setLayoutParams(seekLp);
		seek.setId(450);
		root.addView(seek);
		seek.setOnSeekBarChangeListener(this);
		
		// add remaining text view
		TextView remaining = new TextView(context);
		remaining.setTextColor(-1); // white text
		remaining.setTextSize(16.0f);
		remaining.setPadding(5, 0, 5, 0);
		remaining.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams remainingLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				45);
		remaining.setLayoutParams(remainingLp);
		remaining.setId(440);
		remaining.setText("00:00");
		root.addView(remaining);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// size the button frame to its buttons
		View btnFrame = findViewById(417);
		// After the normal layout pass, the button frame is forced to exactly the width and height
		// of its inner LinearLayout.
		btnFrame.layout(0, 0, findViewById(418).getWidth(), findViewById(418).getHeight());
	}
	
	public final void hide(boolean remove) {
		cancelHide();
		// cancelHide has already run; the fade only plays when the overlay is visible, so a
		// repeated hide does not replay it.
		if (getVisibility() == View.VISIBLE) {
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(200);
			this.startAnimation(anim);
			if (remove) {
				// GONE frees the space in the parent layout, while INVISIBLE keeps it.
				setVisibility(GONE);
			} else {
				setVisibility(INVISIBLE);
			}
		}
	}

	final void scheduleHide() {
		// getHandler returns null while the view is not attached to a window; in that case nothing
		// is posted and no auto-hide happens.
		if (this.getHandler() != null) {
			this.getHandler().postDelayed(hideTask, 10000); // hide after 10 sec
		}
	}
	
	public final void cancelHide() {
		if (this.getHandler() != null) {
			this.getHandler().removeCallbacks(hideTask);
		}
	}
	
	public final void setPlaying(boolean playing) {
		if (playing) {
			// play button is now pause
			findViewById(421).setVisibility(View.GONE);
			findViewById(422).setVisibility(View.VISIBLE);
		} else {
			findViewById(421).setVisibility(View.VISIBLE);
			findViewById(422).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: 3725 seconds gives hours 1, then 125 seconds left, mins "02", then 5 seconds, so
	 * the result is "1:02:05". The negative flag only adds a leading "-".
	 */
	private static String formatTime(int seconds, boolean negative) {
		StringBuilder builder = new StringBuilder();
		if (negative) {
			builder.append("-");
		}
		// Negative input is clamped, so it shows as "00:00", or "-00:00" when negative is true.
		seconds = seconds < 0 ? 0 : seconds;
		
		int hours = seconds / 3600;
		if (hours > 0) {
			// seconds is below (hours+1)*3600, so taking it modulo hours*3600 removes exactly the
			// whole hours.
			seconds = seconds % (hours * 60 * 60);
			builder.append(hours).append(":");
		}
		int mins = seconds / 60;
		if (mins < 10) {
			builder.append("0");
		}
		builder.append(mins);
		// Skipped when mins is 0, which avoids a modulo by zero.
		seconds = mins > 0 ? seconds % (mins * 60) : seconds;
		builder.append(":").append(seconds < 10 ? "0" : "").append(seconds);
		return builder.toString();
	}
	/**
	 * progress is treated as milliseconds in the seek bar's units, and secondaryProgress as a
	 * percentage of the bar's max. Example: max 90000, progress 30500 and secondary 50 give
	 * "00:30", "-01:00" and a secondary position of 45000.
	 */
	public final void updateProgress(int progress, int secondaryProgress) {
		TextView elapsedText = (TextView) findViewById(430);
		TextView remainingText = (TextView) findViewById(440);
		SeekBar seekBar = (SeekBar) findViewById(450);

		int elapsed = progress / 1000;
		int remaining = (seekBar.getMax() / 1000 - elapsed);
		int secProgress = seekBar.getMax() * secondaryProgress / 100;
		
		elapsedText.setText(formatTime(elapsed, false));
		remainingText.setText(formatTime(remaining, true));
		seekBar.setProgress(progress);
		seekBar.setSecondaryProgress(secProgress);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The fromUser check keeps setProgress calls from updateProgress from being sent back to
		// the listener as seeks.
		if (fromUser && listener != null) {
			listener.onSeek(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onSeekStart();
		}
		cancelHide();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onSeekEnd();
		}
		// Releasing the seek bar restarts the ten-second hide countdown that touch start
		// cancelled.
		scheduleHide();
	}

	public interface PlaybackListener {

		void onPlay();

		void onPause();

		void onSeek(int progress);
		
		void onSeekStart();

		void onSeekEnd();
		
		void onAttached(PlaybackControls control);
	}

	abstract static class ShapeButton extends Button {

		/**
		 * The path is drawn in a 100x100 coordinate space and scaled to the button through the
		 * bounds set in onLayout.
		 */
		private final ShapeDrawable shape;

		public ShapeButton(Context context) {
			super(context);

			shape = new ShapeDrawable(new PathShape(createPath(), 100, 100));
			shape.getPaint().setColor(-1);
			// A transparent background leaves only the drawn shape visible.
			this.setBackgroundColor(Color.TRANSPARENT);
		}
		
		protected abstract Path createPath();

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			shape.setBounds(0, 0, this.getWidth(), this.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The color is set again on every draw, so enabled buttons show white and disabled
			// ones show gray.
			if (isEnabled()) {
				shape.getPaint().setColor(-1);
			} else {
				shape.getPaint().setColor(Color.GRAY);
			}
			shape.draw(canvas);
		}
	}

	static final class PauseButton extends ShapeButton {

		public PauseButton(Context context) {
			super(context);
		}

		@Override
		protected final Path createPath() {
			// Two full-height vertical bars, spanning x 20 to 40 and 60 to 80.
			Path ppath = new Path();
			ppath.moveTo(20, 0);
			ppath.lineTo(40, 0);
			ppath.lineTo(40, 100);
			ppath.lineTo(20, 100);
			ppath.lineTo(20, 0);
			ppath.moveTo(60, 0);
			ppath.lineTo(80, 0);
			ppath.lineTo(80, 100);
			ppath.lineTo(60, 100);
			ppath.lineTo(60, 0);
			return ppath;
		}
	}

	static final class PlayButton extends ShapeButton {

		public PlayButton(Context context) {
			super(context);
		}

		@Override
		protected final Path createPath() {
			Path ppath = new Path();
			// A triangle with its left edge at x 10, pointing to the middle of the right side.
			ppath.moveTo(10, 0);
			ppath.lineTo(90, 50);
			ppath.lineTo(10, 100);
			ppath.lineTo(10, 0);
			return ppath;
		}
	}
}
