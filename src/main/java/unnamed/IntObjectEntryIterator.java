/*
 * Walks an IntObjectMap slot by slot and returns the key of each slot whose value is non-null;
 * currentValue then gives the value for the key last returned. It reads the map's arrays on every
 * call instead of keeping them.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntObjectEntryIterator 
  extends IntEnumeration {
  final IntObjectMap owner;

  private int position = 0;

  private int lastIndex = -1;

  IntObjectEntryIterator(IntObjectMap map) {
    this.owner = map;
  }

  @Override
  public int nextInt() {
    Object[] values = this.owner.values;
    for (int length = values.length; this.position < length; ++this.position) {
      if (values[this.position] != null) {
        int index;
        this.lastIndex = index = this.position++;
        return this.owner.table[index];
      }
    }
    throw new NoSuchElementException();
  }

  @Override
  public void reset() {
    this.position = 0;
    this.lastIndex = -1;
  }

  public Object currentValue() {
    // Throws before the first nextInt and after reset.
    if (lastIndex < 0) {
      throw new IllegalStateException();
    }
    return this.owner.values[this.lastIndex];
  }

  @Override
  public boolean hasMoreElements() {
    Object[] values = this.owner.values;
    for (int length = values.length; this.position < length; ++this.position) {
      if (values[this.position] != null) {
        return true;
      }
    }
    return false;
  }
}
