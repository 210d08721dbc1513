package unnamed;

public final class ClipBrowserView extends Command {
    private RecordStoreProvider pageState;
    private String baseUrl;
    private int width3;
    private int height3;
    private String clipInfo;
    private String loadedUrl;

    private void updateClipSource(ItemBase2 feedback, StyleSource source) {
        String fallback;
        int guestId;
        int reason;
        fallback = baseUrl;
        // 140 is the default image size when none was configured
        guestId = width3 > 0 ? width3 : 140;
        reason = height3 > 0 ? height3 : 140;
        String source2 = feedback.getLabel();
        if (MiscUtil.isNotEmpty(source2)) {
            if (feedback.getCode() > 0) {
                guestId = feedback.getCode();
            }

            if (feedback.getLevel() > 0) {
                reason = feedback.getLevel();
            }

            fallback = source2;
        }

        if (source instanceof AlbumItem) {
            AlbumItem album = (AlbumItem)source;
            String label = album.getDescription();
            if (MiscUtil.isNotEmpty(label)) {
                fallback = label;
                if (album.getCoverHeight() > 0) {
                    guestId = album.getCoverHeight();
                }

                if (album.getCoverWidth() > 0) {
                    reason = album.getCoverWidth();
                    fallback = label;
                }
            }
        }

        if (fallback != null && !fallback.equals(loadedUrl)) {
            ImageRequest req = ImageRequest.fromUrl(fallback, reason, guestId, 1, 1);
            loadedUrl = fallback;
            loadImage(req);
        }

    }

    @Override
    protected boolean isClipReady() {
        ItemBase2 feedback = getClip();
        return super.isClipReady() && (feedback == null || feedback.isEditable());
    }

    @Override
    public ObjectList2 getAttributes() {
        ObjectList2 attributes = super.getAttributes();
        StyleSource source = getStyleSource();
        if (source instanceof AlbumItem) {
            ObjectList list = ((AlbumItem)source).getListeners();
            if (list != null) {
                ObjectList custom = new ObjectList();
                custom.addAll(list);
                if (attributes != null) {
                    custom.addAll(attributes);
                }

                attributes = custom;
            }
        }

        return attributes;
    }

    public final ItemBase2 getClip() {
        return content instanceof ItemBase2 ? (ItemBase2)content : null;
    }

    @Override
    protected void handleEvent(int event, Object data, Object extra) {
        switch(event) {
        case 1202:
            BrowserController contentObject = getBrowser();
            if (contentObject != null) {
                contentObject.openUrl(clipInfo);
            }
            break;
        case 1301:
            if (data == content) {
                int state = navigator.getState(2);
                if (state != -1 && state != 1) {
                    break;
                }

                invalidate(2);
            }
            break;
        case 1302:
        case 1303:
            Object[] args = (Object[])data;
            if (content == args[0]) {
                int value = ((Integer)args[1]).intValue();
                if (event == 1302) {
                    position = Math.max(0, position - value);
                } else if (position != value) {
                    position = value;
                    refreshClip(true, false);
                    onPositionChanged();
                }
            }
            break;
        default:
            super.handleEvent(event, data, extra);
        }

    }

    @Override
    public void onEventString(int event, String data) {
    }

    public final void setClip(ItemBase2 element) {
        content = element;
        position = 0;
        resetView();
        refreshClip(false, false);
    }

    protected final void refreshClip(boolean forceUpdate, boolean enableAnim) {
        ItemBase2 feedback = getClip();
        String description = feedback.getDescription();
        String tip = feedback.getTip();
        String hint = feedback.getHint();
        String footer = feedback.getFooter();
        ImageRequest icon = feedback.getIcon();
        StyleSource source = getStyleSource();
        if (source instanceof AlbumItem) {
            AlbumItem album = (AlbumItem)source;
            String coverDescription = album.getTitle();
            String coverTip = album.getSubtitle();
            if (MiscUtil.isNotEmpty(coverDescription)) {
                description = coverDescription;
            }

            if (MiscUtil.isNotEmpty(coverTip)) {
                tip = coverTip;
            }

            ImageRequest coverIcon = album.getCover();
            String coverFooter = album.getLabel();
            if (coverIcon != null) {
                icon = coverIcon;
            }

            if (MiscUtil.isNotEmpty(coverFooter)) {
                footer = coverFooter;
            }

            if (MiscUtil.isNotEmpty(album.getExtra())) {
                commandRegistry.register("com.altarel.browser.mci.clipInfo", this);
            }
        }

        if (forceUpdate) {
            animateUpdate(enableAnim);
        }

        infoLabels.setText(0, description);
        infoLabels.setText(1, tip);
        infoLabels.setText(2, hint);
        setCollapsed(!MiscUtil.isNotEmpty(footer) && icon == null);
        updateClipSource(feedback, source);
    }

    @Override
    protected boolean canHandleEvent(int event, Object data) {
        return data == pageState || data == playerControls || super.canHandleEvent(event, data);
    }

    @Override
    public boolean onItemClick(String cid, ListItem sender) {
        boolean handled;
        if (cid == "com.altarel.browser.mci.clipInfo") {
            StyleSource contentObject = getStyleSource();
            if (contentObject instanceof AlbumItem) {
                String clipInfoUrl = ((AlbumItem) contentObject).getExtra();
                if (MiscUtil.isNotEmpty(clipInfoUrl)) {
                    getBrowser().openUrl(clipInfoUrl);
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else {
            handled = super.onItemClick(cid, sender);
        }

        return handled;
    }

    @Override
    protected int resolveNavState(boolean triggerLoad, boolean forward) {
        ItemBase2 feedback = getClip();
        StyleSource source = getStyleSource();
        byte state;
        if (feedback != null && source != null) {
            byte direction;
            if (position <= 0 || !feedback.isSelectable() || !source.isInherited()) {
                if (memoryInfo.getFreeMemory() >= 2000000L) {
                    return forward && (previousState == 3 || previousState == 1) ? '\u0003' : (previousState == 0 ? 4 : -1);
                }

                direction = (byte)(forward ? 1 : -1);
            } else {
                direction = (byte)(forward ? 3 : 4);
            }

            state = TrackpadController.combineState(direction, previousState);
        } else {
            state = -1;
        }

        return state;
    }

    public final void setHeight(int height) {
        height3 = height;
    }

    @Override
    public boolean onItemLongClick(String cid, ListItem sender) {
        boolean handled;
        if (cid == "com.altarel.browser.mci.clipInfo") {
            StyleSource contentObject = getStyleSource();
            handled = contentObject instanceof AlbumItem ? MiscUtil.isNotEmpty(((AlbumItem) contentObject).getExtra()) : false;
        } else {
            handled = super.onItemLongClick(cid, sender);
        }

        return handled;
    }

    @Override
    protected int computeDirection(boolean query, boolean forward) {
        ItemBase2 clip = getClip();
        StyleSource source = getStyleSource();
        return clip != null && source != null ? TrackpadController.combineState(position >= clip.getCount() - 1 && clip.getNextPage() == null || !clip.isEnabled() || !source.isDefault() ? (forward ? (byte) 1 : (byte) -1) : (forward ? (byte) 3 : (byte) 4), nextState) : -1;
    }

    public final void setBaseUrl(String url) {
        baseUrl = url;
    }

    public final void setClipInfo(String url) {
        clipInfo = url;
    }

    @Override
    protected void goPrevious(boolean force) {
        boolean allowed = force ? (canNavigate() ? (playerControls.canSkipBack(true) && !isBusy() ? true : false) : true) : true;
        if (allowed && position > 0) {
            --position;
            refreshClip(true, true);
            invalidate(2147483647);
        }

    }

    public final void setWidth(int width) {
        width3 = width;
    }

    @Override
    protected void goNext(boolean force) {
        boolean allowed = force ? (canNavigate() ? (playerControls.canSkipForward(true) && !isBusy() ? true : false) : true) : true;
        if (allowed) {
            int count = content.getCount();
            if (position < count - 1) {
                ++position;
                refreshClip(true, false);
                invalidate(2147483647);
            }

            if (position >= count - 2) {
                RecordStoreProvider contentObject = pageState;
                ItemBase2 recordId = getClip();
            }
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        RecordStoreProvider contentObject = pageState;
        MediaPlayerControls recordId = playerControls;
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        RecordStoreProvider contentObject = pageState;
        MediaPlayerControls recordId = playerControls;
    }

    @Override
    protected final boolean canNavigate() {
        return pageState.removeRecord(getClip());
    }

    @Override
    protected final void syncNavState() {
        RecordStoreProvider contentObject = pageState;
        ItemBase2 recordId = getClip();
        int current = position;
    }

    @Override
    protected boolean isContentComplete() {
        boolean completeFlag;
        if (!(content instanceof ItemBase2) || ((ItemBase2) content).isVisible()) {
            StyleSource clip = getStyleSource();
            completeFlag = clip instanceof AlbumItem ? ((AlbumItem) clip).isEnabled() : true;
        } else {
            completeFlag = false;
        }

        return completeFlag;
    }

    public ClipBrowserView() {
        pageState = (RecordStoreProvider) MemoryCache.getCached(13);
    }
}
