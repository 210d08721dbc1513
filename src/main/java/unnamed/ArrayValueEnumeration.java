/*
 * Enumerates the non-null entries of an array in index order. Both methods move the shared index
 * past nulls, so hasMoreElements may be called any number of times before nextElement without
 * changing which element comes next.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ArrayValueEnumeration implements Enumeration {
  private int index = 0;

  private final Object[] array;

  ArrayValueEnumeration(Object[] array) {
    this.array = array;
  }

  @Override
  public boolean hasMoreElements() {
    while(this.index < this.array.length) {
      if (this.array[this.index] != null) {
        return true;
      }
      else {
        this.index++;
      }
    }
    return false;
  }

  @Override
  public Object nextElement() {
    while (this.index < this.array.length) {
      if (this.array[this.index] != null) {
        return this.array[this.index++];
      }
      else {
        this.index++;
      }
    }
    throw new NoSuchElementException();
  }
}
