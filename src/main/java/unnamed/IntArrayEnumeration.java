/*
 * Walks an IntHashSet's table in slot order, returning each value that isn't emptyValue; index is
 * where scanning resumes and lastIndex is the slot last returned.
 */
package unnamed;

import java.util.NoSuchElementException;

final class IntArrayEnumeration extends IntEnumeration {
  final IntHashSet owner;
  private int index = 0;
  private int lastIndex = -1;

  IntArrayEnumeration(IntHashSet owner) {
    this.owner = owner;
  }

  @Override
  public int nextInt() {
    for (; index < owner.table.length; ++index) {
      if (owner.table[index] != owner.emptyValue) {
        // The post-increment lets the next call resume after this slot.
        return owner.table[lastIndex = index++];
      }
    }

    throw new NoSuchElementException();
  }

  @Override
  public void reset() {
    index = 0;
    lastIndex = -1;
  }

  @Override
  public boolean hasMoreElements() {
    for (; index < owner.table.length; ++index) {
      if (owner.table[index] != owner.emptyValue) {
        return true;
      }
    }

    return false;
  }
}
