package unnamed;

/**
 * Represents a listener for menu item changes.
 *
 */
public interface MenuItemListener {

    /**
     * Called when the descriptor item's text label has changed.
     *
     * @param item
     *            the descriptor whose item had changed.
     * @param label
     *            the new label text.
     * @param index
     *            the label index whose value had changed.
     */
    void onLabelChanged(MenuItemModel item, String label, int index);

    /**
     * Called when the descriptor item's tip has changed.
     *
     * @param dat
     *            the descriptor whose item had changed.
     * @param tip
     *            the descriptor's new value.
     */
    void onTipChanged(MenuItemModel dat, Paint2 tip);

    /**
     * Called when the descriptor item's icon has changed.
     *
     * @param item
     *            the descriptor whose item had changed.
     * @param request
     *            the image load request packaging the icon's new value.
     * @param iconId
     *            the icon identifier whose value had changed.
     */
    void onIconChanged(MenuItemModel item, ImageRequest request,
            int iconId);

    /**
     * Called when the descriptor is checked (or un-checked, per the new
     * setting).
     *
     * @param item
     *            the descriptor whose item had changed.
     * @param checked
     *            the new checked status.
     */
    void onCheckedChanged(MenuItemModel item, boolean checked);

    /**
     * Called when the descriptor item's long tip had changed.
     *
     * @param dat
     *            the descriptor whose item had changed.
     * @param tip
     *            the descriptor's new value.
     */
    void onLongTipChanged(MenuItemModel dat, Paint2 tip);

}
