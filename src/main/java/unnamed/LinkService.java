/*
 * Sortable service that submits links and runs stats and count queries, delivering their results
 * to a ResultCallback; event listeners can be registered and removed.
 */
package unnamed;

public interface LinkService extends Sortable {
    void submitLink(String str, String str2, String str3, String str4, String str5, ResultCallback resultCallback);

    void queryStats(String str, ResultCallback resultCallback);

    void registerListener(EventListener eventListener);

    boolean isConnected();

    void queryCount(String str, ResultCallback resultCallback);

    void unregisterListener(EventListener eventListener);
}
