package unnamed;

/**
 * Decides whether a link target is accepted for a browser controller.
 */
public interface ResourceFilter {
    /**
     * Returns true when the controller should accept the target.
     */
    boolean accept(BrowserController controller, LinkTarget target);
}
