package unnamed;

/**
 * Stand-in for the carrier's sign-in token source (the carrier's token service is not to be had,
 * and nothing in the tree produces a token): it holds no token, so callers send no token header.
 */
public final class TokenProvider {
    private static final TokenProvider instance = new TokenProvider();

    private TokenProvider() {
    }

    public static TokenProvider getInstance() {
        return instance;
    }

    /**
     * Always null, since no token is held; reset asks for a fresh one, which is not to be had either.
     */
    public String getToken(boolean reset) {
        return null;
    }

    /**
     * Would fetch a fresh token; there is none to fetch.
     */
    public void refresh() {
    }
}
