package unnamed;

/**
 * Filter panel listener
 *
 */
public interface FilterPanelListener {

    /**
     * Callback to notify the listener that an action was performed.
     *
     * @param panel Filter panel
     * @param index Action value
     */
    public void onFilterApplied(AppFrame panel, int index);
}
