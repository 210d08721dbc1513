/*
 * Receives a media string with optional details and reports whether it took it.
 */
package unnamed;

public interface IntentCallback {
    boolean onIntent(String media, String title, String artist, Object url);
}
