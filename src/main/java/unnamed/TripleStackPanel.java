/*
 * Stacks three labels vertically with 6 px gaps and keeps three hidden copies for slide
 * transitions. slide copies the labels' text into the copies, shows them and runs a -7
 * FloatAnimation from 0 to 1 or -1; each value asks for a new layout, so onBoundsChanged moves the
 * copies out by value × width while the originals follow from one width to the side. When the
 * animation ends the copies are hidden again and the originals stay in the normal position.
 */
package unnamed;

/**
 * Container that holds three stacked label views with animated slide
 * transitions between label sets.
 */
public final class TripleStackPanel extends Container {
    /**
     * Index 0 to 2, stacked top to bottom.
     */
    private LabelView[] labels;
    private LabelView[] nextLabels;
    private FloatAnimation slideAnimation;

    public TripleStackPanel() {
        this.labels = new LabelView[3];
        this.nextLabels = new LabelView[3];

        for (int i = 0; i < 3; ++i) {
            this.labels[i] = new LabelView();
            this.addChild(this.labels[i]);

            this.nextLabels[i] = new LabelView();
            this.nextLabels[i].setHiddenState(true);
            this.addChild(this.nextLabels[i]);
        }
    }

    /**
     * The index must be 0 to 2, or the array access throws.
     */
    public void setLabel(final int index, final String label) {
        this.labels[index].matchesPrefix(label);
    }

    @Override
    public void onAnimationValue(final Animation2 animation,
                                 final Object value) {
        // Each slide value only asks for a new layout; the positions are worked out in
        // onBoundsChanged from the animation's current value.
        if (animation.getType() == -7) {
            this.markDirty();
            return;
        }
        super.onAnimationValue(animation, value);
    }

    @Override
    public void onAnimationEnd(final Animation2 animation, final boolean finished) {
        // Only the end of the current slide hides the copies and clears slideAnimation; every
        // other animation goes to the superclass.
        if (animation != this.slideAnimation) {
            super.onAnimationEnd(animation, finished);
            return;
        }
        for (int i = 0; i < 3; ++i) {
            this.nextLabels[i].setHiddenState(true);
        }
        this.markDirty();
        this.slideAnimation = null;
    }

    @Override
    protected void onBoundsChanged(final Rect2 bounds) {
        final boolean animating = this.slideAnimation != null;
        LabelView[] array = this.labels;
        int slideOffset = 0;
        if (animating) {
            // The offset is the animated fraction times the width: width 300 at value 0.5 gives
            // 150.
            slideOffset = (int)(((float[])this.slideAnimation.getCurrentValues())[0] * bounds.width);
            array = this.nextLabels;
        }
        final int left = bounds.left + slideOffset;
        final int top = bounds.top;
        final int width = bounds.width;
        final int layoutTop = array[0].getLayoutTop();
        array[0].setBounds(left, top, width, layoutTop);
        final int secondTop = top + (layoutTop + 6);
        final int layoutTop2 = array[1].getLayoutTop();
        array[1].setBounds(left, secondTop, width, layoutTop2);
        // Each label sits 6 px below the one above it.
        array[2].setBounds(left, secondTop + (layoutTop2 + 6), width, array[2].getLayoutTop());
        if (animating) {
            final float direction = ((float[])this.slideAnimation.getEndValues())[0];
            int baseLeft;
            // Going forward, the originals start one width to the left: width 300 at offset 150
            // puts them at left - 150 and the copies at left + 150; at value 1 the originals reach
            // left and the copies left + 300.
            if (direction > 0.0f) {
                baseLeft = bounds.left - bounds.width;
            }
            else {
                baseLeft = bounds.getRight();
            }
            final int outgoingLeft = baseLeft + slideOffset;
            this.labels[0].setPosition(outgoingLeft, array[0].getTop());
            this.labels[1].setPosition(outgoingLeft, array[1].getTop());
            this.labels[2].setPosition(outgoingLeft, array[2].getTop());
        }
    }

    public void slide(final boolean forward) {
        final AnimationScheduler instance = AnimationScheduler.getInstance();
        // A slide already running is cancelled, so the new one always starts from 0.
        if (this.slideAnimation != null) {
            instance.cancelById(this, -7);
        }
        for (int i = 0; i < 3; ++i) {
            // The copies take the text the originals show now, and they are what slides away.
            this.nextLabels[i].matchesPrefix(this.labels[i].getLabel());
            this.nextLabels[i].setHiddenState(false);
        }
        (this.slideAnimation = new FloatAnimation(this, -7, 0.0f, forward ? 1.0f : -1.0f)).setEasing(3);
        this.slideAnimation.setDuration(400L);
        instance.add(this.slideAnimation);
    }

    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        final boolean animating = this.slideAnimation != null;
        int width = 0;
        int height = 0;
        for (int i = 0; i < 3; ++i) {
            // Labels are measured with unlimited height; the width is the widest label and the
            // height adds 6 after each non-empty label, so heights 20, 0 and 15 give 20 + 6 + 0 +
            // 15 + 6 = 47.
            this.labels[i].setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
            final int layoutLeft = this.labels[i].getLayoutLeft();
            final int layoutTop = this.labels[i].getLayoutTop();
            width = Math.max(width, layoutLeft);
            height += layoutTop;
            if (layoutTop > 0) {
                height += 6;
            }
        }
        // The copies are measured only while a slide runs, since only then are they positioned.
        if (animating) {
            for (int j = 0; j < 3; ++j) {
                this.nextLabels[j].setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
            }
        }
        this.setLayoutOrigin(width, height);
    }

    @Override
    public void onStyleIdChanged(final int styleId) {
        super.onStyleIdChanged(styleId);
        this.labels[0].setStyleId(ClassIds.resolveId(styleId, 57));
        this.labels[1].setStyleId(ClassIds.resolveId(styleId, 55));
        this.labels[2].setStyleId(ClassIds.resolveId(styleId, 56));
        if (this.nextLabels != null) {
            for (int i = 0; i < 3; ++i) {
                // Each copy takes its original's style so the text looks the same during a slide.
                this.nextLabels[i].setStyleId(this.labels[i].getStyleId());
            }
        }
    }

    @Override
    public boolean needsCustomLayout() {
        return true;
    }
}
