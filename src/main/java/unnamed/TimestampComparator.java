/*
 * Orders TimestampedEntry objects by ascending timestamp; other types throw ClassCastException.
 */
package unnamed;

final class TimestampComparator implements ObjectComparator {

  
  @Override
  public int compare(Object a, Object b) {
    TimestampedEntry a1 = (TimestampedEntry) a;
    TimestampedEntry b1 = (TimestampedEntry) b;
    long c = a1.getTimestamp();
    long d = b1.getTimestamp();
    // Compares instead of subtracting, so large gaps between longs cannot overflow.
    return c < d ? -1 : (c > d ? 1 : 0);
  }
}
