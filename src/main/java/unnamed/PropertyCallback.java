package unnamed;

/** Callback consumed by {@link PropertyParser#parse}. */
public interface PropertyCallback {
   /** Receives one {@code (name, value)} property pair from the stream. */
   void onProperty(String name, String value);
}
