/*
 * Declares a Sortable source of media items and layouts: counting, indexed or keyed lookup,
 * signatures over a group, enabled and selection queries, and adding or replacing items.
 */
package unnamed;

public interface NativeMenuSource extends Sortable {
    public int getCount();

    long getSignature(ObjectList group, boolean flags, boolean order);

    long getKey(MediaItem2 r);

    Icon getItem(int n);

    MediaItem2 getMediaItem(int n, boolean forceAll);

    BaseLayout getLayout(int loadFailed, long details);

    BaseLayout getLayout(String gl10);

    MediaItem2 getMediaItemAt(int n);

    boolean hasName(String s);

    int[] getIndices();

    boolean isEnabledAt(int stateSource);

    int[] getSelectedIndices();

    MediaItem2 getEntry(int anonymousTransactionId);

    MediaItem2 addItem(MediaItem2 item);

    MediaItem2 replaceItem(MediaItem2 item);
}
