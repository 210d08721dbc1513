/*
 * Sortable list of playlist entries read by index, with a name for each index.
 */
package unnamed;

public interface EntryList extends Sortable {
    PlaylistEntry getEntry(int i);

    boolean addEntry(PlaylistEntry playlistEntry);

    String getEntryName(int i);
}
