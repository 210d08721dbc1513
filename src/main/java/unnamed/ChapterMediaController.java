/*
 * Replaces the stock media controller's content with a RelativeLayout that stacks a bottom spacer,
 * a hidden chapter label at the top left, and caller-supplied views above the spacer.
 * setAnchorView builds the layout once, and later calls only swap the spacer. Views handed over
 * before that wait in pendingViews and are attached once the layout exists. Hiding, whether by a
 * call or by any touch, also flushes the app's events and posts its default event.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

public final class ChapterMediaController extends MediaController {

    /**
     * When true, a blank View becomes the spacer; when false, the child the base class built while
     * anchoring takes that slot.
     */
    private final boolean useSpacer;
    private final LabelView chapterInfo;
    private RelativeLayout controlsLayout;

    /**
     * Held only until the controls layout exists, then cleared, so each array is added once.
     */
    private View[] pendingViews;


    public ChapterMediaController(final Context context, final boolean useSpacer) {
        super(context);
        this.chapterInfo = new LabelView();
        this.useSpacer = useSpacer;
        TerminalView.bindView(this);
    }
    
    private void attachPendingViews() {
        if (controlsLayout == null || pendingViews == null) {
            return;
        }
        final RelativeLayout c = controlsLayout;
        // Starts at the spacer's id, so the first generated rule anchors above the spacer.
        int baseId = 234254524;
        // Walking backwards stacks views upward, with the last view on the spacer. With two plain
        // views, view 1 goes ABOVE 234254524 and takes id 234254525, then view 0 goes ABOVE
        // 234254525. Views that already carry RelativeLayout params keep them and use no id.
        for (int i = pendingViews.length - 1; i >= 0; --i) {
            final View v = pendingViews[i];
            RelativeLayout.LayoutParams lp;
            if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            }
            else {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ABOVE, baseId);
                baseId++;
                v.setId(baseId);
            }
            c.addView(v, lp);
        }
        pendingViews = null;
    }

    public void setChapterText(final String text) {
        if (text == null) {
            this.chapterInfo.setHiddenState(true);
        } else {
            this.chapterInfo.matchesPrefix(text);
            this.chapterInfo.setHiddenState(false);
        }
    }

    void setPendingViews(final View[] views) {
        this.pendingViews = views;
        this.attachPendingViews();
    }

    @Override
    public void hide() {
        super.hide();
        // Skipped when no app instance exists; the controller still hides.
        final BaseApp app = BaseApp.getInstance();
        if (app != null) {
            app.flushEvents();
            app.postDefaultEvent();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Any touch on the controller closes it and is consumed.
        this.hide();
        return true;
    }

    @Override
    public void setAnchorView(final View anchor) {
        super.setAnchorView(anchor);
        final int baseId = 234254524;
        final boolean reuseController = this.controlsLayout != null;
        final RelativeLayout c = reuseController
                                 ? controlsLayout 
                                 : new RelativeLayout(getContext());
        // Taken before removeAllViews, which detaches the base class's child that may serve as the
        // spacer.
        final View spacer = useSpacer
                            ? new View(getContext()) 
                            : super.getChildAt(0);
        super.removeAllViews();
        final RelativeLayout.LayoutParams spacerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
        spacerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Generated pending-view rules position views ABOVE this id.
        spacer.setId(baseId);
        if (reuseController) {
            // On a repeat call, index 0 still holds the old spacer, so it is swapped in place and
            // the label and extra views stay.
            c.removeViewAt(0);
            c.addView(spacer, 0, spacerParams);
            
        }
        else {
            controlsLayout = c;
            c.addView(spacer, spacerParams);
            final LabelView labelView = this.chapterInfo;
            // The label stays hidden until setChapterText gives it text.
            labelView.setHiddenState(true);
            labelView.setStyleId(ClassIds.toId("@video-activity-chapter-counter"));
            final RelativeLayout.LayoutParams labelParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            c.addView(new TerminalView(getContext(), labelView), labelParams);
            // Views passed in before the first anchor are attached now.
            this.attachPendingViews();
        }
        super.addView(c, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                                                      FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // MediaController.show takes milliseconds, so the controls stay for six seconds.
        show(6000);
    }

}
