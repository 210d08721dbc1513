/*
 * Runnable that, when run, asks its PanelManager to redraw at once; run uses only the task, not
 * the stored activity.
 */
package unnamed;

import com.altarel.android.app.video.MainActivity;

public final class ActivityRunnable implements Runnable {

  final MainActivity activity;
  final PanelManager task;

  public ActivityRunnable(final MainActivity activity, final PanelManager task) {
    this.activity = activity;
    this.task = task;
  }

  @Override
  public void run() {
    task.requestRedrawNow();
  }
}
