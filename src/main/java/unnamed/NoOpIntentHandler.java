/*
 * IntentHandler that accepts nothing, plus a factory that prefers ExternalIntentHandler and falls
 * back to this class if constructing it throws an Exception.
 */
package unnamed;

public final class NoOpIntentHandler implements IntentHandler, Sortable {
    NoOpIntentHandler() {
    }

    public static Sortable create() {
        Sortable handler;
        try {
            handler = new ExternalIntentHandler();
        } catch (Exception e) {
            handler = new NoOpIntentHandler();
        }
        return handler;
    }

    @Override
    public int matchLevel(IntentCallback intentCallback) {
        // -1 ranks below the 0 and 1 that ExternalIntentHandler returns.
        return -1;
    }

    @Override
    public Connection resolve(Object obj) throws UnsupportedProtocolException {
        throw new UnsupportedProtocolException();
    }

    @Override
    public void onSortChanged(boolean background) {
    }

    @Override
    public boolean register(IntentCallback listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        // Null still throws, as in ExternalIntentHandler, but nothing is registered.
        return false;
    }
}
