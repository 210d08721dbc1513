/*
 * Lays out a title bar: an icon at the left, a vertical stack of up to three text rows (title, the
 * inherited goto button, subtitle), and urlLabel at the right when hasSecondary holds. onLayout
 * measures every child and sums the rows. onBoundsChanged reads those measurements back, gives the
 * rows the width left between the icon and urlLabel, and aligns the stack vertically by the
 * alignment byte set from the style. Title and subtitle strings are kept here for matchKey and are
 * pushed to their views only when the reference changes.
 */
package unnamed;

public class TitleBar extends GotoWidget {

    protected String title;
    protected String subtitle;
    protected StyleMap titleStyle;
    protected StyleMap subtitleStyle;
    protected StyleMap iconStyle;
    /**
     * 0 centres a single row, 2 aligns the stack to the bottom and 3 centres any stack; other
     * values keep the stack at the top.
     */
    protected byte alignment = 0;
    protected PairTable titleTheme = createLevelSet();
    protected PairTable subtitleTheme = createLevelSet();

    protected LabelView titleView = new LabelView();
    protected LabelView subtitleView;

    public TitleBar() {
        titleView.setMode(1);
        addChild(titleView);

        subtitleView = new LabelView();
        subtitleView.setMode(1);
        addChild(subtitleView);
    }

    @Override
    protected void onSizeChanged(int state, int changed) {
        super.onSizeChanged(state, changed);
        titleView.setWidth(titleTheme.get(state, true));
        subtitleView.setWidth(subtitleTheme.get(state, true));
        urlLabel.setDrawable(secondaryItems.getImage(state, true));
    }

    public void setTitleStyle(Font titleStyle) {
        titleView.setFont(titleStyle);
    }

    @Override
    protected void onBoundsChanged(Rect2 b) {
        int iconWidth = titleLabel.getLayoutLeft();
        int iconHeight = titleLabel.getLayoutTop();
        int titleWidth = titleView.getLayoutLeft();
        int titleHeight = titleView.getLayoutTop();
        int gotoWidth = gotoButton.getLayoutLeft();
        int gotoHeight = gotoButton.getLayoutTop();
        boolean hasGoto = gotoWidth > 0;
        int subtitleWidth = subtitleView.getLayoutLeft();
        int subtitleHeight = subtitleView.getLayoutTop();
        boolean hasSubtitle = subtitleWidth > 0;
        boolean hasTitle = titleWidth > 0;
        boolean secondary = hasSecondary();
        int urlWidth;
        if (secondary) {
            urlWidth = urlLabel.getLayoutLeft();
        } else {
            urlWidth = 0;
        }
        int urlHeight;
        if (secondary) {
            urlHeight = urlLabel.getLayoutTop();
        } else {
            urlHeight = 0;
        }
        boolean hasIcon = iconWidth > 0;
        // Rows start after the icon plus a 6 px gap and stop 6 px before urlLabel: with left 0,
        // width 300, an icon 24 wide and urlLabel 40 wide, textX is 30 and textWidth is 300 - 40 -
        // 6 - 30 = 224, never negative.
        int textX = b.left + iconWidth;
        if (iconWidth > 0) {
            textX += 6;
        }
        int urlGap = urlWidth > 0 ? 0 + 6 : 0;
        int textWidth = Math.max(b.width - urlWidth - urlGap - (textX - b.left), 0);
        int top = b.top;

        // offsets of the text rows and their total height
        int gotoOffset;
        int totalHeight;
        int rows;
        int subtitleOffset;
        // Rows stack in the order title, goto, subtitle; gotoOffset is the title height and
        // subtitleOffset adds the goto height, with each absent row counting as zero.
        if (hasTitle) {
            gotoOffset = titleHeight + 0;
            totalHeight = gotoOffset;
            rows = 0 + 1;
            subtitleOffset = gotoOffset;
        } else {
            rows = 0;
            subtitleOffset = 0;
            gotoOffset = 0;
            totalHeight = 0;
        }
        if (hasGoto) {
            rows++;
            totalHeight += gotoHeight;
            subtitleOffset += gotoHeight;
        }
        if (hasSubtitle) {
            rows++;
            totalHeight += subtitleHeight;
        }

        // Alignment 0 centres only a single row: height 60 and a row of 20 move it down by 20.
        // Alignment 2 puts the stack at the bottom and 3 centres it, while a stack taller than the
        // bounds stays at the top.
        if (alignment == 0 && rows == 1 && b.height > totalHeight) {
            top += (b.height - totalHeight) / 2;
        } else {
            switch (alignment) {
                case 2:
                    if (b.height > totalHeight) {
                        top += b.height - totalHeight;
                    }
                    break;
                case 3:
                    if (b.height > totalHeight) {
                        top += (b.height - totalHeight) / 2;
                    }
                    break;
                default:
                    break;
            }
        }

        int titleY = top + 0;
        int gotoY = gotoOffset + top;
        int subtitleY = subtitleOffset + top;

        int titleBoxWidth;
        int titleX;
        if (hasTitle) {
            titleBoxWidth = textWidth;
            titleX = textX;
        } else {
            titleHeight = 0;
            titleY = 0;
            titleX = 0;
            titleBoxWidth = 0;
        }
        titleView.applyBounds(titleX, titleY, titleBoxWidth, titleHeight);

        int gotoX;
        int gotoBoxWidth;
        if (hasGoto) {
            gotoX = textX;
            gotoBoxWidth = textWidth;
        } else {
            gotoBoxWidth = 0;
            gotoY = 0;
            gotoX = 0;
            gotoHeight = 0;
        }
        gotoButton.applyBounds(gotoX, gotoY, gotoBoxWidth, gotoHeight);

        // An absent subtitle collapses to an empty box; this reuses textX and textWidth, so they
        // must not be needed after this point.
        if (!hasSubtitle) {
            subtitleY = 0;
            textX = 0;
            subtitleHeight = 0;
            textWidth = 0;
        }
        subtitleView.applyBounds(textX, subtitleY, textWidth, subtitleHeight);

        int iconX = 0;
        int iconY;
        if (hasIcon) {
            // An icon is vertically centred in the bounds.
            iconY = (b.height - iconHeight) / 2 + b.top;
            // the icon is centred when it is the only content
            if (!hasTitle && !hasGoto && !hasSubtitle) {
                iconX = (b.width - iconWidth) / 2 + b.left;
            } else {
                iconX = b.left;
            }
        } else {
            iconHeight = 0;
            iconWidth = 0;
            iconY = 0;
        }
        titleLabel.applyBounds(iconX, iconY, iconWidth, iconHeight);

        int urlY;
        int urlX;
        if (secondary) {
            // urlLabel is right-aligned, vertically centred, and laid out only when hasSecondary
            // holds.
            urlY = (b.height - urlHeight) / 2 + b.top;
            urlX = b.left + b.width - urlWidth;
        } else {
            urlX = 0;
            urlHeight = 0;
            urlWidth = 0;
            urlY = 0;
        }
        urlLabel.applyBounds(urlX, urlY, urlWidth, urlHeight);
    }

    @Override
    public boolean matchKey(String text, int flags) {
        // This tries the superclass first, then the stored title, then the subtitle, each
        // case-insensitively through MiscUtil.
        return super.matchKey(text, flags) ? true : MiscUtil.indexOfIgnoreCase(text, title, flags) != -1 ? true : MiscUtil.indexOfIgnoreCase(text, subtitle, flags) != -1;
    }

    public final void setAlignment(int alignment) {
        // The alignment is stored as a byte, and a relayout is requested only when it changes.
        if (this.alignment != alignment) {
            this.alignment = (byte) alignment;
            markDirty();
        }
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        titleLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int iconWidth = titleLabel.getLayoutLeft();
        int iconHeight = titleLabel.getLayoutTop();
        urlLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int urlWidth = urlLabel.getLayoutLeft();
        int urlHeight = urlLabel.getLayoutTop();
        titleView.setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
        int titleWidth = titleView.getLayoutLeft();
        int titleHeight = titleView.getLayoutTop();
        gotoButton.setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
        int gotoWidth = gotoButton.getLayoutLeft();
        int gotoHeight = gotoButton.getLayoutTop();
        subtitleView.setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
        int subtitleWidth = subtitleView.getLayoutLeft();
        int subtitleHeight = subtitleView.getLayoutTop();

        int sideWidth;
        if (iconWidth > 0) {
            // The side width adds the icon and urlLabel, each with a 6 px gap, so an icon of 24
            // and a urlLabel of 40 give 76. The height is the taller of those side items and the
            // summed rows.
            sideWidth = iconWidth + 0 + 6;
        } else {
            sideWidth = 0;
            iconHeight = 0;
        }
        if (urlWidth > 0) {
            sideWidth = sideWidth + urlWidth + 6;
            iconHeight = Math.max(iconHeight, urlHeight);
        }
        int textHeight = titleHeight + 0 + gotoHeight + subtitleHeight;
        setLayoutOrigin(sideWidth + Math.max(Math.max(titleWidth, gotoWidth), subtitleWidth), Math.max(iconHeight, textHeight));
    }

    public void setSubtitleStyle(Font font) {
        subtitleView.setFont(font);
    }

    @Override
    protected void onLevelChanged(int level) {
        // The null checks let this run before the view fields are assigned.
        if (titleView != null) {
            titleView.setMode(level);
        }
        if (gotoButton != null) {
            gotoButton.setMode(level);
        }
        if (subtitleView != null) {
            subtitleView.setMode(level);
        }
        // Level 9 moves focus to the first row that accepts it: title, then goto, then subtitle;
        // nothing happens without a root.
        if (level == 9 && root != null && !root.requestFocus(titleView) && !root.requestFocus(gotoButton)) {
            root.requestFocus(subtitleView);
        }
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        titleStyle = createStyle(style, styleId, 97);
        subtitleStyle = createStyle(style, styleId, 55);
        iconStyle = createStyle(style, styleId, 56);
    }

    public void setTitleText(String title) {
        // The text is compared by reference, so an equal but distinct string is still pushed to
        // the view.
        if (this.title != title) {
            this.title = title;
            titleView.matchesPrefix(this.title);
        }
    }

    public void setSubtitleText(String text) {
        if (subtitle != text) {
            subtitle = text;
            subtitleView.matchesPrefix(text);
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setTitleStyle(titleStyle.getFontSpec());
        titleStyle.applyTo(titleTheme);
        titleView.setWidth(titleTheme.get(getFlags(), true));
        titleView.setPadding(titleStyle.getZIndex());
        // The subtitle row takes its font, width table and padding from iconStyle; subtitleStyle
        // is only handed out by getDataSource.
        setSubtitleStyle(iconStyle.getFontSpec());
        iconStyle.applyTo(subtitleTheme);
        subtitleView.setWidth(subtitleTheme.get(getFlags(), true));
        subtitleView.setPadding(iconStyle.getZIndex());
        // The alignment comes from the style, so setAlignment's change check avoids a relayout
        // when it is unchanged.
        setAlignment(style.getIntAt(84, false));
    }

    @Override
    protected StyleMap getDataSource() {
        return subtitleStyle;
    }
}
