package unnamed;

/**
 * Decides whether an input event is accepted for a browser view.
 */
public interface ActionFilter {
    boolean accept(BrowserView view, InputEvent event);
}
