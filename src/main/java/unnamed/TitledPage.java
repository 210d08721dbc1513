/*
 * A focusable page that stacks a title label over a subtitle label and also exposes the title as
 * the "title" property.
 */
package unnamed;

public final class TitledPage extends Panel {

    private WrappedTextView titleLabel = new WrappedTextView();
    private WrappedTextView subtitleLabel;

    public TitledPage() {
        titleLabel.setMode(0);
        titleLabel.setGravity(4);
        addChild(titleLabel);

        subtitleLabel = new WrappedTextView();
        subtitleLabel.setMode(0);
        subtitleLabel.setGravity(4);
        addChild(subtitleLabel);

        setFocusable(true);
    }

    public String getTitle() {
        return titleLabel.getLabel();
    }

    @Override
    protected void onBoundsChanged(Rect2 b) {
        distributeCross(b, 48, 0, 2);
    }

    @Override
    public Object getProperty(String key) {
        // Only the "title" key is answered here, from the title label's text; other keys go to the
        // superclass.
        return "title".equals(key) ? getTitle() : super.getProperty(key);
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        titleLabel.setBounds(0, maxWidth, 0, maxHeight);
        int titleWidth = titleLabel.getLayoutLeft();
        int titleHeight = titleLabel.getLayoutTop();

        // The subtitle gets only the height shrinkBy leaves after the title; the page is as wide
        // as the wider label and as tall as both together.
        subtitleLabel.setBounds(0, maxWidth, 0, shrinkBy(maxHeight, titleHeight));
        int subtitleWidth = subtitleLabel.getLayoutLeft();
        int subtitleHeight = subtitleLabel.getLayoutTop();
        setLayoutOrigin(Math.max(titleWidth, subtitleWidth), titleHeight + subtitleHeight);
    }

    public void setTitle(String s) {
        titleLabel.matchesPrefix(s);
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        // Each label's style id is resolved from the page's id, using 55 for the title and 56 for
        // the subtitle.
        titleLabel.setStyleId(ClassIds.resolveId(styleId, 55));
        subtitleLabel.setStyleId(ClassIds.resolveId(styleId, 56));
    }

    public void setSubtitle(String s) {
        subtitleLabel.matchesPrefix(s);
    }
}
