/*
 * Source of media links: resolves inputs to connections and registers callbacks.
 */
package unnamed;

public interface IntentHandler {
    Connection resolve(Object input) throws UnsupportedProtocolException;
    int matchLevel(IntentCallback intentCallback);
    boolean register(IntentCallback intentCallback);
}
