package unnamed;

/** Thrown on errors encountered during JSON parsing. */
public final class JsonException extends Exception {
    /**
     * The parser throws this with no message; its type alone signals failure.
     */
    public JsonException() {
    }

    public JsonException(String message) {
        super(message);
    }
}
