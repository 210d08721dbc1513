/*
 * Abstract base for a container that draws a label in a font and takes its width, mode and padding
 * from its style. Each setter acts only when the value changes: setFont calls the subclass hook
 * onFontChange and then markDirty, setWidth and setPadding invalidate, and setMode reports the old
 * and new values to onModeChanged. applyStyle runs the parent's styling first and then pushes the
 * style's values through these setters. Subclasses supply the label text and the prefix match.
 */
package unnamed;

public abstract class Label extends Container implements Steppable {
    protected Font font;
    protected int width4;
    protected byte mode;
    protected byte padding3;

    public Label() {
        font = Font.getDefaultFont();
    }

    public abstract boolean matchesPrefix(String prefix);

    public abstract String getLabel();

    protected String getDisplayedLabel() {
        return this.getLabel();
    }

    @Override
    public boolean advance() {
        return true;
    }

    protected abstract void onFontChange();

    public final Font getFont() {
        return this.font;
    }

    public final int getWidth2() {
        return this.width4;
    }

    public final int getMode() {
        return this.mode;
    }

    protected void onModeChanged(int oldMode, int newMode) {}

    public final void setFont(Font font) {
        // Compares by identity, so only a different Font object triggers onFontChange and a
        // repaint.
        if (this.font != font) {
            this.font = font;
            this.onFontChange();
            this.markDirty();
        }
    }

    public final void setWidth(int width) {
        if (this.width4 != width) {
            this.width4 = width;
            this.invalidate();
        }
    }

    public final void setMode(int mode) {
        if (this.mode != mode) {
            byte oldMode = this.mode;
            // The field keeps only the low byte: setMode(300) stores 44, while onModeChanged still
            // receives 300.
            this.mode = (byte) mode;
            this.onModeChanged(oldMode, mode);
        }
    }

    public final void setPadding(int padding) {
        if (this.padding3 != padding) {
            this.padding3 = (byte) padding;
            this.invalidate();
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        this.setWidth(style.getIntAt(6, true));
        this.setFont(style.getFontSpec());
        this.setPadding(style.getOpacityValue());
        // Mode comes from the property built by makeStyleKey(100, 0) through inherited lookup;
        // when no value is found, the current mode is kept.
        int styleKey = CssProperties.makeStyleKey(100, 0);
        CssValue value = style.lookupInherited(styleKey);
        if (value != null) {
            this.setMode(value.intValue());
        }
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void refresh() {}
}
