/*
 * Swaps the visible BrowserView2 page inside a scroll layout, using either the inherited
 * transition or, for action 6, a fade that feeds a value running from 0 to 1 into the previous
 * page's child alpha. transitionTo moves the current source into previousSource, attaches the new
 * main layer and moves focus. detachChild activates the new page, deactivates the old one and
 * notifies the BrowserController. restoreChild raises the BaseApp suspend count and detachChild
 * lowers it.
 */
package unnamed;

public final class ScreenTransition extends ScrollLayout
{
    private BrowserView2 currentSource;
    private BrowserView2 previousSource;
    /**
     * Set only by action 6; while it is true, both transition hooks take the fade path.
     */
    private boolean fadeEnabled;

    private void applyVolume(final float opacity) {
        this.previousSource.setChildrenAlpha(false, opacity);
    }
    
    @Override
    protected Animation2 createTransition(final int prevSlot, final int newSlot, final long duration, final Container oldChild, final Container newChild) {
        Animation2 anim;
        if (this.fadeEnabled) {
            anim = new FloatAnimation(this, -9, 0.0f, 1.0f);
            anim.setDuration(duration);
        }
        else {
            anim = super.createTransition(prevSlot, newSlot, duration, oldChild, newChild);
        }
        return anim;
    }
    
    @Override
    protected void restoreChild(final int slot, final int newIndex) {
        super.restoreChild(slot, newIndex);
        BaseApp.getInstance().incrementSuspend();
    }
    
    @Override
    protected void applyTransitionValue(final Animation2 anim, final Object value, final int prevSlot, final int newSlot, final Container oldChild, final Container newChild) {
        if (this.fadeEnabled) {
            // The first entry, running from 0.0 to 1.0, becomes the alpha of previousSource's
            // children.
            final float volume = ((float[])value)[0];
            this.applyVolume(volume);
        }
        else {
            super.applyTransitionValue(anim, value, prevSlot, newSlot, oldChild, newChild);
        }
    }
    
    public void transitionTo(final BrowserView2 newSource, final int reload, int action) {
        // Actions 0 to 3 give type 1 with the action number as direction, and action 4 gives type
        // 2 with direction 0. Action 6 and every other value give type 0 with direction -1, and
        // action 6 also enables the fade.
        int type = 2;
        int direction;
        switch (action) {
            case 0: {
                type = 1;
                direction = 0;
                break;
            }
            case 1: {
                type = 1;
                direction = 1;
                break;
            }
            case 2: {
                type = 1;
                direction = 2;
                break;
            }
            case 3: {
                type = 1;
                direction = 3;
                break;
            }
            case 4: {
                direction = 0;
                break;
            }
            case 6: {
                this.fadeEnabled = true;
                direction = -1;
                type = 0;
                break;
            }
            default: {
                direction = -1;
                type = 0;
                break;
            }
        }
        this.previousSource = this.currentSource;
        this.currentSource = newSource;
        final GroupItem groupItem = newSource.getMainLayer();
        this.attachChild(groupItem, type, direction, 250L);
        if (this.root != null) {
            this.root.requestFocus((Focusable)this.getPrimaryChild());
        }
        newSource.refreshLayers();
        boolean followFeed = newSource.isVisible2();
        // Follow mode is used when the new source reports isVisible2 or when reload is 1.
        if (reload == 1) {
            followFeed = true;
        }
        newSource.selectDefaultNode(followFeed);
        final AppFrame root = this.getRoot();
        if (root != null) {
            final GroupItem topLayer = newSource.getTopLayer();
            final GroupItem bottomLayer = newSource.getBottomLayer();
            final GroupItem baseLayer = newSource.getBaseLayer();
            final Focusable focus = root.getFocus();
            // Focus moves to the parent when it is missing, is not a Container, or lies outside
            // all four layers of the new source.
            if (focus == null || !(focus instanceof Container) || (!((Container)focus).isDescendantOf(groupItem) && !((Container)focus).isDescendantOf(baseLayer) && !((Container)focus).isDescendantOf(topLayer) && !((Container)focus).isDescendantOf(bottomLayer))) {
                root.requestFocus((Focusable)this.parent);
            }
        }
    }
    
    @Override
    protected void detachChild(final int index, final int slot) {
        // The host and the old page are read before super.detachChild runs and before
        // previousSource is cleared, so the calls below still get the old page.
        final BrowserController ctrl = this.getHost();
        final BrowserView2 prev = this.previousSource;
        super.detachChild(index, slot);
        BaseApp.getInstance().decrementSuspend();
        this.previousSource = null;
        Exception err = null;
        // Only a failure to activate the new page reaches setError, and only after deactivation
        // and onTransitionFinished have been tried; failures in those two are dropped.
        try {
            this.currentSource.setActive(true);
        }
        catch (Exception ex) {
            err = ex;
        }
        if (prev != null) {
            try {
                prev.setActive(false);
            }
            catch (Exception ex4) {}
        }
        if (ctrl != null) {
            try {
                ctrl.onTransitionFinished(prev, this.currentSource);
            }
            catch (Exception ex2) {}
        }
        if (err != null && ctrl != null) {
            final Exception copy = err;
            ctrl.setError(copy);
        }
    }
    
    public BrowserController getHost() {
        final Container newParent = this.getParentContainer();
        // A parent that is not a BrowserView gives null, and detachChild then skips both
        // controller calls.
        return (newParent instanceof BrowserView) ? ((BrowserView)newParent).countStartSlots() : null;
    }
}
