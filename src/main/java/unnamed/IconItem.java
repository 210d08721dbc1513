/*
 * Shows one of five style-supplied icons by index; applyStyle refills slots 1–4 and re-shows the
 * chosen one.
 */
package unnamed;

public final class IconItem extends Indicator {
    private int selectedIndex;
    private ImageRequest[] icons = new ImageRequest[]{null, null, null, null, null};

    public IconItem(int index) {
        selectIcon(index);
    }

    public final void selectIcon(int index) {
        // Indices outside 0–4 and the current index are ignored; applyStyle never fills slot 0, so
        // index 0 shows null.
        if (this.selectedIndex != index && index <= 4 && index >= 0) {
            this.selectedIndex = index;
            this.setDrawable(this.icons[index]);
        }

    }

    @Override
    protected final void applyStyle() {
        super.applyStyle();
        this.icons[1] = style.getImageRequest(85);
        this.icons[2] = style.getImageRequest(86);
        this.icons[3] = style.getImageRequest(87);
        this.icons[4] = style.getImageRequest(88);
        this.setDrawable(this.icons[this.selectedIndex]);
    }
}
