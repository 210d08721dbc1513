/*
 * Base for int hash tables: a power-of-two int array with its index mask, entry count and a resize
 * threshold at three quarters of the length, while hash() mixes a key into a slot index.
 */
package unnamed;

public abstract class AbstractIntHashTable {
  protected int[] table;
  protected int count;
  protected int mask;
  protected int threshold;

  protected AbstractIntHashTable() {
    this(3, 0);
  }

  protected AbstractIntHashTable(int expectedCapacity) {
    // The helper returns a mask, not a size: capacity 10 gives 160/12 = 13, which is filled to 15,
    // so the table gets 16 slots.
    this(roundUpToPowerOfTwo(expectedCapacity), 0);
  }

  private AbstractIntHashTable(int mask, int compactness) {
    this.mask = mask;
    int number = mask + 1;
    threshold = (number * 12 >>> 4);
    table = new int[number];
    count = 0;
  }

  // Scales by 16/12 and fills in all bits below the highest set bit.
  private static int roundUpToPowerOfTwo(int i) {
    i = (i << 4) / 12;

    i |= (i >> 1);
    i |= (i >> 2);
    i |= (i >> 4);
    i |= (i >> 8);
    return (i | (i >> 16));
  }

  public final int size() {
    return count;
  }

  public final boolean isEmpty() {
    return count == 0;
  }

  protected final int hash(int i) {
    i = ~i + (i << 15);
    i = i ^ (i >>> 12);
    i = i + (i << 2);
    i = i ^ (i >>> 4);
    i *= 2057;
    return (i ^ (i >>> 16)) & mask;
  }
}
