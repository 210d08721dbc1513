/*
 * Single-method callback that receives one BrowserView2 page.
 */
package unnamed;

public interface ResultCallback2 {
    void accept(BrowserView2 page);
}
