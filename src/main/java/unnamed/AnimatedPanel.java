package unnamed;

/**
 * Dialog whose only content is one Animation2, created in createAnimation. Layout and style hooks
 * assume it already exists.
 */
public final class AnimatedPanel extends AlertDialog2 {
    protected Animation2 animation;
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
        // Measured with an effectively unbounded height.
        animation.setBounds(0, height, 0, Integer.MAX_VALUE);
        final int w = animation.getLayoutLeft();
        final int h = animation.getLayoutTop();
        setMeasuredSize(w, h);
    }
    
    @Override
    public void onStyleIdChanged(final int styleId) {
        super.onStyleIdChanged(styleId);
        animation.setStyleId(ClassIds.resolveId(styleId, 64));
    }
    
    @Override
    protected void startAnimation() {
        animation.startTimer();
    }
    
    @Override
    protected void stopAnimation() {
        animation.stopTimer();
    }
    
    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Style key 102 set selects mode 0 (progress image); unset selects frame cycling.
        animated = style.getBoolean(102, false);
        animation.setMode(animated ? 0 : 1);
    }
    
    @Override
    protected void createAnimation() {
        animation = new Animation2();
        // This fixed id holds until onStyleIdChanged derives one with offset 64.
        animation.setStyleId(48);
        addChild(animation);
    }
}
