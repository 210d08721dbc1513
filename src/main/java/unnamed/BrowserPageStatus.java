package unnamed;

/**
 * A state that reports whether the browser's current page is primed.
 */
public final class BrowserPageStatus extends ContentFrame {
    /**
     * Used to get the browser's current page.
     * 
     * @return the current page, or <code>null</code>
     */
    private BrowserView2 showNext() {
        // The owner must be a BrowserView or null, or the cast fails.
        BrowserView r = (BrowserView) getContent();
        return (null != r) ? r.getPage() : null;
    }
    
    /**
     * Returns 1 if the state is finished or the page is primed.
     * 
     * @return 1 if finished or the page is primed; otherwise, 0
     */
    @Override
    public int getLayerType() {
        // A finished state reports 1 even when there is no page. With no owner or no page, the
        // status is 0.
        if (isTransient()) {
            return 1;
        } else {
            // return 1 (true) if the page is 
            // available and primed
            BrowserView2 page = showNext();
            return (null == page) 
                ? 0 : page.isPrimed() 
                    ? 1 : 0;
        }
    }
}
