package unnamed;

public final class NoOpIntentHandler implements IntentHandler, ChangeListener {
    NoOpIntentHandler() {
    }

    /**
     * Falls back to the no-op handler when ExternalIntentHandler cannot be built.
     */
    public static ChangeListener create() {
        ChangeListener handler;
        try {
            handler = new ExternalIntentHandler();
        } catch (Exception e) {
            handler = new NoOpIntentHandler();
        }
        return handler;
    }

    @Override
    public int matchLevel(IntentCallback intentCallback) {
        // -1 tells callers that this handler never matches.
        return -1;
    }

    @Override
    public Connection resolve(Object obj) throws UnsupportedProtocolException {
        throw new UnsupportedProtocolException();
    }

    @Override
    public void onAppStateChanged(boolean background) {
    }

    @Override
    public boolean register(IntentCallback listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        return false;
    }
}
