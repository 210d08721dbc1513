package unnamed;

import android.widget.RelativeLayout;

import com.altarel.android.app.video.VideoActivity;

/**
 * Creates the views for the widgets and hands them to the activity's controller.
 */
public final class ThumbnailPanelTask implements Runnable {

    // the activity
    final VideoActivity activity;

    /**
     * Every element must be an AttributedWidget, or run throws ClassCastException.
     */
    final ObjectList2 items;

    public ThumbnailPanelTask(VideoActivity activity, ObjectList2 items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        // Builds one view per item, in list order.
        final TerminalView[] views = new TerminalView[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Panel widget = (Panel) items.get(i);
            TerminalView child = new TerminalView(activity, widget);
            child.setOnTouchListener(activity);

            if (widget instanceof ShareButton) {
                ShareButton button = (ShareButton) widget;
                // set the autosubmit flag
                ((ShareButton) widget).setAutoSubmit(true);

                // A share button gets auto-submit and the comment handler, holding the button as its
                // content, as its target.
                FacebookCommentHandler fhandler = new FacebookCommentHandler(activity);
                fhandler.setContent(widget);
                button.setUrl("com.altarel.android.share.commentdialog.native");
                button.setTarget((ItemListener) fhandler);

                // align the share button to the top right corner
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the share button's view at the top right of its parent.
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                child.setLayoutParams(p);
            }
            views[i] = child;
        }

        // The views are handed to the controller only after all of them are built.
        VideoActivity.getController(activity).setPendingViews(views);
    }
}
