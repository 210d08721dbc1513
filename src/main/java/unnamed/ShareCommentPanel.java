/*
 * Lays out the header of the share comment dialog: a title row on top, an icon below it at the
 * left or right edge, and caption, body and footer text boxes stacked beside the icon, with
 * optional extra content under them. The icon image comes from an ImageRequest that reports back
 * to this panel. drawChildren starts loading it on demand and draws it once its state is 2, at the
 * position onBoundsChanged stored in imageX and imageY. Style ids set through onStyleIdChanged
 * reach every child, and applyStyle then sizes the caption and footer from the resulting styles.
 */
package unnamed;

public final class ShareCommentPanel extends TitleBar implements ImageListener2
{
    protected WrappedTextView captionBox;
    protected ImageRequest    imageLoader;
    protected Container         content2;
    protected WrappedTextView bodyBox;
    protected WrappedTextView footerBox;

    /**
     * Created in onStyleIdChanged; applyStyle reads it, so a style id must be set before
     * applyStyle runs.
     */
    private StyleMap          styleMap;
    private String            hint;
    /**
     * Image origin, computed in onBoundsChanged from the icon slot plus its inner offset and read
     * by drawChildren.
     */
    private int               imageX;
    private int               imageY;
    private int styleId2 = -1;
    
    private PairTable levelSet = createLevelSet();

    
    /**
     * Starts a load when the request is still in state 0 and reports true only for state 2, so the
     * first draw triggers loading and later draws show the result.
     */
    private boolean isImageLoaded()
    {
        if (imageLoader == null)
        {
            return false;
        }

        if (imageLoader.getState() == 0)
        {
            imageLoader.startLoad();
        }

        return imageLoader.getState() == 2;
    }

    protected void onSizeChanged(int width, int height)
    {
        super.onSizeChanged(width, height);
        captionBox.setWidth(levelForFlags(width));
        bodyBox.setWidth(subtitleTheme.get(width, true));
        footerBox.setWidth(levelSet.get(width, true));
    }

    protected void drawChildren(Canvas2 g, Rect2 area, int x, int y, int w, int h)
    {
        super.drawChildren(g, area, x, y, w, h);

        if (isImageLoaded())
        {
            ImageRequest image = titleLabel.getDrawable();

            // Draws at the icon's stored position, using the size of the titleLabel drawable.
            this.imageLoader.drawAligned(
                g, imageX, imageY, image.getWidth(), image.getHeight(), 17);

        }
    }

    public void onLoaded(ImageRequest img)
    {
        // Replaces the request with the loaded one and repaints the whole panel so the image
        // appears.
        this.imageLoader = img;
        invalidateArea(getLocalBounds());
    }

    public void onFailed(ImageRequest img, Throwable e)
    {
        // Detaches the listener and drops the request, so isImageLoaded returns false and no image
        // is drawn.
        img.setListener(null);
        imageLoader = null;
    }

    public ShareCommentPanel()
    {
        captionBox = new WrappedTextView();
        captionBox.setPadding(0);
        addChild(captionBox);
        
        bodyBox = new WrappedTextView();
        bodyBox.setPadding(0);
        addChild(bodyBox);
        
        footerBox = new WrappedTextView();
        footerBox.setPadding(0);
        addChild(footerBox);
    }

    protected void onBoundsChanged(Rect2 area)
    {
        int x = area.left;
        int y = area.top;
        int right = area.getRight();
        int cw;

        int dir = style.getOrientation();
        int tth = titleView.getLayoutTop();

        titleView.applyBounds(x, y, area.getWidth(), tth);

        y += tth;

        cw = titleLabel.getLayoutLeft();
        tth = titleLabel.getLayoutTop();

        // direction 2 puts the icon at the right edge
        int iconX;
        // With orientation 2 the icon sits at the right edge and the text starts at the area's
        // left; otherwise the icon is at the left and the text is shifted by its width.
        if (dir == 2)
        {
            iconX = right - cw;
        }
        else
        {
            iconX = x;
        }

        titleLabel.applyBounds(iconX, y, cw, tth);
        
        Rect2 r = titleLabel.getLocalBounds();
        // The label's local bounds add its inner offset to the slot position.
        imageX = iconX + r.getLeftBound();
        imageY = y + r.getTopBound();

        int width;
        if (dir != 2)
        {
            x += cw;
        }
        
        // Text width is the area width minus the icon width, clamped at 0.
        width = Math.max(area.getWidth() - titleLabel.getLayoutLeft(), 0);
        
        tth = captionBox.getLayoutTop();
        captionBox.applyBounds(x, y, width, tth);
        
        y += tth;
        tth = bodyBox.getLayoutTop();
        bodyBox.applyBounds(x, y, width, tth);
        
        y += tth;
        tth = footerBox.getLayoutTop();
        footerBox.applyBounds(x, y, width, tth);
        
        y += tth;  

        if (content2 != null)
        {
            tth = content2.getLayoutTop();
            content2.applyBounds(x, y, width, tth);
        }
    }

    /**
     * Matches the prefix case-insensitively against the base class, then title, caption, body and
     * hint text in that order.
     */
    public boolean matchKey(String prefix, int target)
    {
        if (super.matchKey(prefix, target))
            return true;

        if (MiscUtil.indexOfIgnoreCase(prefix, titleView.getLabel(), target) != -1)
            return true;
        if (MiscUtil.indexOfIgnoreCase(prefix, captionBox.getLabel(), target) != -1)
            return true;
        if (MiscUtil.indexOfIgnoreCase(prefix, bodyBox.getLabel(), target) != -1)
            return true;
        return MiscUtil.indexOfIgnoreCase(prefix, hint, target) != -1;
    }

    protected PopupMenu transformContent(PopupMenu local)
    {
        return local;
    }

    protected void onLayout(int width, int height, int limit2, int limit3)
    {
        titleView.setBounds(0, limit2, 0, limit3);
        int tw = titleView.getLayoutLeft();
        int th = titleView.getLayoutTop();

        titleLabel.setBounds(0, limit2, 0, limit3);
        int cw = titleLabel.getLayoutLeft();
        int h2 = titleLabel.getLayoutTop();

        int h3  = 0;
        
        if (content2 != null)
        {
            // Content is measured without limits, and only its width is used.
            content2.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            h3 = content2.getLayoutLeft();
        }

        // Width is the larger of the title width and the content width plus icon width.
        int left = Math.max(tw, h3 + cw);
        int lowerTop = shrinkBy(limit2, cw);

        int captionTop = th + h2;
        // Each text box gets the height left after the boxes above it, e.g. limit 100, title 20
        // and caption 30 leave 50 for the body.
        int captionLimit = shrinkBy(limit3, th);
        captionBox.setBounds(0, lowerTop, 0, captionLimit);
        int bodyLimit = shrinkBy(captionLimit, captionBox.getLayoutTop());

        bodyBox.setBounds(0, lowerTop, 0, bodyLimit);
        int footerLimit = shrinkBy(bodyLimit, bodyBox.getLayoutTop());
        
        footerBox.setBounds(0, lowerTop, 0, footerLimit);
        
        // Reported height is the title height plus the icon height.
        setLayoutOrigin(left, captionTop);
    }

    public void setSubtitleStyle(Font mightSet)
    {
        this.bodyBox.setFont(mightSet);
    }

    public void setContent(Container content)
    {
        // Setting the same content again does nothing, so it is not removed and re-added.
        if (this.content2 == content)
        {
            return;
        }

        if (this.content2 != null)
        {
            this.content2.removeFromParent();
        }

        this.content2 = content;

        if (this.content2 != null)
        {
            addChild(this.content2);

            // Content is restyled only once a positive styleId2 has been given.
            if (styleId2 > 0)
            {
                onStyleIdChanged(this.getStyleId());
            }
        }
    }

    public void setCaptionText(String text)
    {
        this.captionBox.matchesPrefix(text);
    }
    
    public void setCaptionFont(Font font)
    {
        this.captionBox.setFont(font);
    }

    public void onStyleIdChanged(int styleId)
    {
        super.onStyleIdChanged(styleId);

        // styleMap feeds levelSet in applyStyle, which sets the footer width.
        styleMap = createStyle(style, styleId, 111);
        footerBox.setStyleId(ClassIds.resolveId(styleId, 111));
        
        titleView.setStyleId(ClassIds.resolveId(styleId, 97));
        captionBox.setStyleId(ClassIds.resolveId(styleId, 55));
        bodyBox.setStyleId(ClassIds.resolveId(styleId, 56));
        titleLabel.setStyleId(ClassIds.resolveId(styleId, 112));
        
        if (this.content2 != null && this.styleId2 > 0)
        {
            this.content2.setStyleId(ClassIds.resolveId(styleId, styleId2));
        }
    }

    public void setStyleId2(int styleId2)
    {
        this.styleId2 = styleId2;
        
        if (this.content2 != null)
        {
            onStyleIdChanged(this.getStyleId());
        }
    }

    public void setImageLoader(ImageRequest img)
    {
        // The old request's listener is cleared so a stale load cannot call onLoaded on this
        // panel.
        if (this.imageLoader != null)
        {
            this.imageLoader.setListener(null);
        }

        if (img != null)
        {
            img.setListener(this);
            this.imageLoader = img;
        }
        else
        {
            this.imageLoader = null;
        }
    }
    
    public void setSubtitleText(String text)
    {
        this.bodyBox.matchesPrefix(text);
    }

    public String getTitle4()
    {
        return this.captionBox.getLabel();
    }

    public void setHint(String text)
    {
        this.hint = text;
    }
    
    public void setFooterText(String text)
    {
        this.footerBox.matchesPrefix(text);
    }


    protected void applyStyle()
    {
        super.applyStyle();
        
        captionBox.setWidth(levelForFlags(getFlags()));
        // Copies styleMap into levelSet before the footer width is read from it.
        styleMap.applyTo(levelSet);
        
        footerBox.setWidth(levelSet.get(getFlags(), true));
    }
    

}
