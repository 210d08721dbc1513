/*
 * Maps numeric slot ids to service instances for AppServiceBase, and adds trimming and size
 * reporting for slots it manages itself. Ids not listed in the switch yield null.
 */
package unnamed;

public final class TypeFactory extends AppServiceBase {
  /**
   * Creates the service for the given id.
   */
  @Override
  protected Sortable create(final int id, final boolean create) {
    Sortable service = null;
    switch (id) {
      case 0:
        service = new TaskScheduler();
        break;
      case 1:
        service = new RequestManager();
        break;
      case 2:
        service = new MediaLibrary();
        break;
      case 3:
        service = new HttpCache();
        break;
      case 5:
        service = new InPagePlayerControls();
        break;
      case 6: // the player the slot-5 controls own
        // Slot 6 gives back the player owned by the slot-5 controls instead of a new object, so it
        // depends on getCached(5) returning an InPagePlayerControls.
        service = ((InPagePlayerControls) getCached(5)).getPlayer();
        break;
      case 10:
        service = createDefault();
        break;
      case 22:
        service = new ContactQuery();
        break;
      case 23:
        service = NoOpIntentHandler.create();
        break;
      case 25:
        service = NetworkMonitor.create();
        break;
      case 26:
        service = new MediaSessionManager();
        break;
      case 27:
        service = new FacebookLinkService();
        break;
    }
    return service;
  }

  @Override
  public void trimAll(boolean heavy) {
    // Slots 1 and 3 are released before the superclass trims the rest, passing the same heavy
    // flag.
    releaseSlot(1, heavy);
    releaseSlot(3, heavy);
    super.trimAll(heavy);
  }

  @Override
  protected long computeSize() {
    long size = 0L;
    // Only the slot-3 service counts toward the size; the cast needs that cached service to be a
    // FileStore, or a ClassCastException is thrown.
    size += ((FileStore) getCached(3)).getSize();
    return size;
  }
}
