/*
 * Item data for the jukebox; onItemBound reads name and url.
 */
package unnamed;

public final class PlaylistEntry2 extends Item {
    public String name;
    public String subtitle;
    public String url;
}
