/*
 * Marker type that joins the input and output connection contracts into one.
 */
package unnamed;

public interface DuplexConnection extends InputConnection2, OutputConnection {

}
