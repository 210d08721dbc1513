/*
 * Pairs an HttpCacheEntry with a long timestamp; both are fixed at construction, with no setters.
 */
package unnamed;

final class TimestampedEntry {

  private long timestamp;
  private HttpCacheEntry entry;

  
  public TimestampedEntry(long ts, HttpCacheEntry e) {
    this.timestamp = ts;
    this.entry = e;
  }
  
  public long getTimestamp() {
    return this.timestamp;
  }
  
  public HttpCacheEntry getEntry() {
    return this.entry;
  }
}
