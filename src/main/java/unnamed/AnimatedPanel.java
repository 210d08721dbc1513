/*
 * Hosts one SpriteAnimation inside a dialog and passes the dialog's lifecycle on to it. Showing
 * starts the animation's timer and hiding stops it. Style changes pass a derived style id to the
 * animation, and applyStyle chooses the animation mode from a style flag. Layout leaves measuring
 * and placement to the animation.
 */
package unnamed;

/**
 * Dialog whose only content is one SpriteAnimation, created in createAnimation. Layout and style hooks
 * assume it already exists.
 */
public final class AnimatedPanel extends AlertDialog2 {
    protected SpriteAnimation animation;
    private boolean animated = false;
    
    public AnimatedPanel() {
        super(0);
    }
    
    public AnimatedPanel(int flags) {
        super(flags);
    }
    
    @Override
    protected void onLayout(Rect2 rect) {
        animation.setLayoutRect(rect);
    }
    
    @Override
    protected void clampAndStore(int width, int height, int depth, int anchor) {
        // Measures the animation with the given height and an unbounded last argument, then takes
        // the animation's measured values as this panel's own layout origin.
        animation.setBounds(0, height, 0, Integer.MAX_VALUE);
        final int w = animation.getLayoutLeft();
        final int h = animation.getLayoutTop();
        setLayoutOrigin(w, h);
    }
    
    @Override
    public void onStyleIdChanged(final int styleId) {
        super.onStyleIdChanged(styleId);
        // The child style id is derived from this dialog's id with slot 64, so the animation
        // follows the dialog's style.
        animation.setStyleId(ClassIds.resolveId(styleId, 64));
    }
    
    @Override
    protected void onShow() {
        super.onShow();
        animation.startTimer();
    }
    
    @Override
    protected void onHide() {
        super.onHide();
        animation.stopTimer();
    }
    
    @Override
    protected void applyStyle() {
        super.applyStyle();
        animated = style.getFlag(102, false);
        // Style flag 102 set gives mode 0, a single image revealed by progress; clear gives mode
        // 1, timer-driven frames.
        animation.setMode(animated ? 0 : 1);
    }
    
    @Override
    protected void initViews() {
        animation = new SpriteAnimation();
        animation.setStyleId(48);
        addChild(animation);
    }
}
