/*
 * CoverFlow variant with a play-pause control on the left and a playlist view on the right,
 * listening to the cached video player while attached. Player events 600 and 606 become a
 * PlaybackStateTask posted to the main thread, which locks or unlocks input. Binding an item
 * copies the name and url of its PlaylistEntry2 into the playlist view and hands its StyleSource
 * to the play-pause control. getExtraWidth measures the controls and labels, layoutContent places
 * them, and both controls are hidden during animations of type -2.
 */
package unnamed;

public final class JukeboxWidget extends CoverFlow implements EventListener {
    protected PlayPauseControl playPause;
    protected ItemView playlistView;
    private String leftText;
    private String rightText;

    public JukeboxWidget() {
        this.rightLabel.setPadding(0);
        this.leftLabel.setPadding(0);
        this.playPause = getResourceManager().createChoiceGroup();
        addChild(this.playPause);
        this.playlistView = new ItemView(1);
        addChild(this.playlistView);
        // Sets the action string that onItemClick and onItemLongClick recognise below.
        setUrl("jukebox.default");
        setTarget(this);
    }

    @Override
    protected final void onSizeChanged(int mask, int flags) {
        super.onSizeChanged(mask, flags);
        // Only background changes (reason 1) are copied to the play-pause control.
        if ((flags & 1) != 0) {
            this.playPause.setBackgroundFlag(hasBackground());
        }
    }

    @Override
    public final void onEvent(int event, Flag status, Object args, Object result) {
        boolean visible;
        // 600 always passes true, and 606 passes whether the player mode is 1; other events are
        // ignored. The result is applied on the main thread.
        if (event == 600) {
            visible = true;
        } else if (event != 606) {
            return;
        } else {
            visible = ((VideoPlayer) result).getMode() == 1;
        }
        BaseApp.getInstance().runOnMain(new PlaybackStateTask(this, visible));
    }

    public final void setLabels(String left, String right) {
        this.leftText = left;
        this.rightText = right;
    }

    public final void loadPlaylist(String handle, ItemListener target) {
        this.playlistView.setName(handle);
        this.playlistView.setListener(target);
    }

    @Override
    public void onAnimationStart(Animation2 motion) {
        // The controls are hidden before the superclass starts a type -2 animation and shown again
        // only after it ends.
        if (motion.getType() == -2) {
            this.playPause.setHiddenState(true);
            this.playlistView.setHiddenState(true);
        }
        super.onAnimationStart(motion);
    }

    @Override
    public void onAnimationEnd(Animation2 motion, boolean z) {
        super.onAnimationEnd(motion, z);
        if (motion.getType() == -2) {
            this.playPause.setHiddenState(false);
            this.playlistView.setHiddenState(false);
        }
    }

    @Override
    public boolean onItemClick(String action, ListItem source) {
        // Reference comparison with the constructor's action; a matching click is routed to the
        // control as a play-pause action, with no origin.
        if (action == "jukebox.default") {
            return BaseApp.getInstance().routeAction("com.altarel.browser.ipl.playpause", this.playPause, source, null);
        }
        return super.onItemClick(action, source);
    }

    @Override
    protected final void layoutContent(Rect2 bounds) {
        // Play-pause sits at the left edge and the playlist view at the right; the remaining
        // bounds are shared by two children, starting at the left label.
        int x = placeVertical(this.playPause, bounds, 0);
        bounds.inset(0, placeVertical(this.playlistView, bounds, bounds.getRight() - this.playlistView.getLayoutLeft()), 0, x);
        distributeCross(bounds, 48, indexOfChild(this.leftLabel), 2);
    }

    @Override
    public boolean onItemLongClick(String action, ListItem source) {
        if (action == "jukebox.default") {
            // The widget's own action is always reported as available.
            source.setSelected(true);
            return true;
        }
        return super.onItemLongClick(action, source);
    }

    @Override
    protected final void onItemBound(Item item) {
        super.onItemBound(item);
        // Bound items must be PlaylistEntry2 with a StyleSource in data; anything else throws
        // ClassCastException.
        PlaylistEntry2 entry = (PlaylistEntry2) item;
        updatePlaylistName(entry.name);
        this.playlistView.setTag((Object) entry.url);
        // Playback is reset before the new source is set and the default route runs on the
        // control.
        this.playPause.resetPlayback();
        // A source with no media URL (its name) is passed on as no source.
        StyleSource source = (StyleSource) item.data;
        StyleSource current = source.getName() == null ? null : source;
        this.playPause.setUserData(current);
        BaseApp.getInstance().routeDefault(this.playPause, this.playPause, null);
        this.playPause.setBackgroundFlag(hasBackground());
    }

    @Override
    public final void onStyleIdChanged(int id) {
        super.onStyleIdChanged(id);
        // Child style ids are derived from this widget's id.
        this.playPause.setStyleId(ClassIds.resolveId(id, 61));
        this.playlistView.setStyleId(ClassIds.resolveId(id, 95));
    }

    public final void updatePlaylistName(String handle) {
        // An equal title is not set again; two nulls count as equal.
        if (!MiscUtil.equalsNullSafe(handle, this.playlistView.getPrimaryText())) {
            this.playlistView.setTitle(handle);
        }
    }

    @Override
    protected final int getExtraWidth(int availWidth) {
        // Play-pause is measured first with unbounded height. The playlist is measured only when
        // it has text; otherwise it is sized to zero.
        this.playPause.setBounds(0, availWidth, 0, Integer.MAX_VALUE);
        int width = this.playPause.getLayoutLeft();
        int maxHeight = this.playPause.getLayoutTop();
        if (MiscUtil.isNotEmpty(recycleCards())) {
            this.playlistView.setBounds(0, shrinkBy(availWidth, width), 0, Integer.MAX_VALUE);
        } else {
            this.playlistView.setBounds(0, 0, 0, 0);
        }
        int width2 = this.playlistView.getLayoutLeft();
        int height = this.playlistView.getLayoutTop();
        // The labels share the width both controls leave. The result is the larger of the stacked
        // label heights and the taller control. Example: labels 12 and 14 with controls 20 and 24
        // give 26.
        int availWidth2 = shrinkBy(availWidth, width + width2);
        int totalHeight = 0;
        if (!this.leftLabel.isHidden()) {
            this.leftLabel.setBounds(0, availWidth2, 0, Integer.MAX_VALUE);
            totalHeight = 0 + this.leftLabel.getLayoutTop();
        }
        if (!this.rightLabel.isHidden()) {
            this.rightLabel.setBounds(0, availWidth2, 0, Integer.MAX_VALUE);
            totalHeight += this.rightLabel.getLayoutTop();
        }
        return Math.max(totalHeight, Math.max(maxHeight, height));
    }

    @Override
    protected final void onDetached() {
        // Reads cached object 6 before attaching; onAttached releases it, so the two calls must
        // stay paired.
        VideoPlayer player = (VideoPlayer) MemoryCache.getCached(6);
        player.removeListener(this);
        // Input stays locked after detaching whenever the player mode is not 0.
        setInputLocked(player.getMode() != 0);
        super.onDetached();
    }

    @Override
    protected final void onAttached() {
        MemoryCache.release(6);
        ((VideoPlayer) MemoryCache.getCached(6)).addListener(this);
        super.onAttached();
    }

    public final String recycleCards() {
        // Primary text of the playlist view; getExtraWidth sizes that view only when this text is
        // non-empty.
        return this.playlistView.getPrimaryText();
    }
}
